/*
 * Lists elements in a searchable grid and opens ItemInfoActivity for a tapped element unless
 * CoinManager reports it locked. Each edit to the search box hands the full text to the adapter's
 * filter and refreshes the grid. Ads load only while items are not unlocked, and the page
 * background is set in onStart.
 */
package com.sollatra.alchemydiscovery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class ItemInfoListActivity extends Activity {
    /**
     * Used only for isLockedFor checks when a grid cell is tapped.
     */
    private CoinManager itemFilter;

    public ItemInfoListActivity() {
        super();
        itemFilter = new CoinManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleNames.applyLocale(getBaseContext());

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Keeps the keyboard hidden on entry, even though the search box is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.item_info_list_activity);

        final GridView gridView = (GridView) findViewById(R.id.item_info_list_grid_item_info_list);
        final AutoCompleteTextView view = (AutoCompleteTextView) findViewById(R.id.item_info_list_search_pattern);
        final ItemGridAdapter adapter = new ItemGridAdapter(null, this);
        final ImageButton backButton = (ImageButton) findViewById(R.id.item_info_list_back);

        UiHelper.applyScreenMargins(this, (LinearLayout) this.findViewById(R.id.item_info_list_content_layout));

        gridView.setAdapter(adapter);

        final PreferenceStore preferences = new PreferenceStore(this);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Element e = (Element) gridView.getItemAtPosition(position);

                // Taps on locked elements are ignored here, with no redirect to the store.
                if (itemFilter.isLockedFor(e, preferences)) return;

                Intent intent = new Intent(ItemInfoListActivity.this, ItemInfoActivity.class);

                // ItemInfoActivity reads this extra and needs it to be present.
                intent.putExtra("item_id", e.getId());
                ItemInfoListActivity.this.startActivity(intent);
            }
        });

        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // The full current text, not just the changed span, is passed each time, and
                // notifyDataSetChanged redraws the grid with the result.
                adapter.applyFilter(view.getText().toString());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        AdView mAdView = (AdView) findViewById(R.id.item_info_list_ad_view);

        if (!preferences.isItemsUnlocked()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Set in onStart rather than onCreate, so it runs again each time the screen becomes
        // visible, such as after returning from an element's page.
        UiHelper.applyPageBackground(this, findViewById(R.id.item_info_list_root));
    }

}
