/*
 * Lists the languages from AlchemyRecipes for a chooser, with each row showing a flag picture and
 * the language name. Positions index directly into AlchemyRecipes.getLanguages(), and item ids are
 * the entries' own ids.
 */
package com.sollatra.alchemydiscovery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LocalizationAdapter extends BaseAdapter {
    private Activity activity;
    private BitmapFactory.Options options;

    public LocalizationAdapter(Activity activity) {
        this.activity = activity;
        // With inScaled off, flags decode at their stored pixel size instead of being scaled for
        // screen density.
        options = new BitmapFactory.Options();
        options.inScaled = false;
    }

    private Bitmap decodeFlag(int resource, BitmapFactory.Options options) {
        return BitmapFactory.decodeResource(activity.getResources(), resource, options);
    }

    @Override
    public int getCount() {
        return AlchemyRecipes.getLanguages().size();
    }

    @Override
    public Object getItem(int position) {
        return AlchemyRecipes.getLanguages().get(position);
    }

    @Override
    public long getItemId(int position) {
        return AlchemyRecipes.getLanguages().get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cast to localization entry
        LocaleEntry locale = (LocaleEntry)getItem(position);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // Reuses the recycled row when given, otherwise inflates the localization row layout.
        LinearLayout ll = (LinearLayout) ( convertView == null ? layoutInflater.inflate(R.layout.localization_layout, null) : convertView );
        ImageView img = (ImageView) ll.findViewById(R.id.imageView);
        TextView txt = (TextView) ll.findViewById(R.id.textView);
        // Draw locale 'flag'
        String flagName = "flag_" + locale.getCode();
        // The flag is found by name, e.g. code de looks up drawable flag_de; getIdentifier returns
        // 0 when no such drawable exists.
        int id = activity.getResources().getIdentifier(flagName, "drawable", activity.getPackageName());
        // Decode
        Bitmap bitmap = decodeFlag(id, options);
        img.setImageBitmap(bitmap);
        // Name
        txt.setText(locale.getName());
        return ll;
    }
}
