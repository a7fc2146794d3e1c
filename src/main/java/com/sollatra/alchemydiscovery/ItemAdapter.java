/*
 * Supplies the views for the elements of the current category, drawing each with its own picture,
 * a locked picture or a not-discovered picture. Items come from DiscoveryBuilder for categoryId
 * and are cached. setCategory and invalidateItems drop the cache, so the next count, item or view
 * call rebuilds it. startDragItem simply forwards to the owning MainActivity.
 */
package com.sollatra.alchemydiscovery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemAdapter extends BaseAdapter {
    private BitmapFactory.Options opt = new BitmapFactory.Options();
    /**
     * Starts at 0, the Java default, until setCategory changes it, and the first load uses that
     * value.
     */
    private int categoryId;
    private MainActivity activity;
    private ArrayList<Element> items;
    private CoinManager unlockChecker;
    private PreferenceStore prefs;

    public ItemAdapter(MainActivity activity) {
        opt.inScaled = false;
        this.activity = activity;
        this.prefs = new PreferenceStore(activity);
        this.unlockChecker = new CoinManager();
    }

    /**
     * Builds the list on the first call after a reset, then serves the same list so getCount,
     * getItem and getView agree on positions.
     */
    private ArrayList<Element> loadItems() {
        if (this.items != null) return this.items;
        this.items = DiscoveryBuilder.getDiscoveryList(categoryId, this.activity, prefs);
        return this.items;
    }

    public void invalidateItems() {
        this.items = null;
    }

    /**
     * Clears the cache only when the id changes or force is true; e.g. setCategory(3, false)
     * called twice in a row rebuilds once. Callers still need notifyDataSetChanged to redraw.
     */
    public void setCategory(int categoryId, Boolean force) {
        if ((this.categoryId != categoryId) || force) {
            this.categoryId = categoryId;
            this.items = null;
        }
    }

    public void startDragItem(Element forItem, View view) {
        this.activity.startDragItem(forItem, view);
    }

    @Override
    public int getCount() {
        return loadItems().size();
    }

    @Override
    public Object getItem(int i) {
        return loadItems().get(i);
    }

    @Override
    public long getItemId(int i) {
        return loadItems().get(i).getId();
    }

    @Override
    public View getView(final int i, final View view, ViewGroup viewGroup) {
        // Reuses the recycled row when one is passed in, otherwise inflates a new one.
        ItemLinearLayout row = (ItemLinearLayout) (view == null ? activity.getLayoutInflater().inflate(R.layout.main_activity_list_item, null) : view);
        ImageView imageViewIcon = (ImageView) row.findViewById(R.id.main_activity_categories_list_item_image);
        TextView textViewTitle = (TextView) row.findViewById(R.id.main_activity_categories_list_item_text);
        // Releases the image held by a reused row before a new bitmap is set on it.
        UiHelper.recycleImage(imageViewIcon);
        final Element item = loadItems().get(i);
        row.bind(item, this);
        String imageKey = item.getName().toLowerCase();
        String discoveredKey = imageKey;
        // Elements missing from the discovered map show the locked or the not-discovered picture,
        // with CoinManager choosing between them; discovered ones use their lowercased name as the
        // resource key.
        if (!DiscoveryManager.getDiscoveredMap(activity).containsKey(item.getId())) {
            if (unlockChecker.isLockedFor(item, prefs) == true) {
                discoveredKey = UiHelper.getLockedKey();
            }
            else {
                discoveredKey = UiHelper.getNotDiscoveredKey();
            }
        }
        Bitmap bitmap = UiHelper.decodeNamedResource(discoveredKey, activity.getPackageName(), activity.getResources());
        imageViewIcon.setImageBitmap(bitmap);
        // The title comes from the localized name tables and falls back to the element's own name.
        String name = LocaleNames.getItemName(item.getId(), activity);
        textViewTitle.setText(name);
        return row;
    }
}
