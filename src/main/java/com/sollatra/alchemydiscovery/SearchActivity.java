/*
 * Lets the player browse and filter the element grid, mark discovered elements, and return the
 * marked ids to the caller. A tap toggles an id in selectedIds and tints its cell. The add button
 * packs the ids into an int array under EXTRA_ITEM_IDS and finishes with RESULT_OK, while back
 * finishes without setting a result. A banner ad is loaded only while PreferenceStore does not
 * report the items as unlocked.
 */
package com.sollatra.alchemydiscovery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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

import java.util.HashMap;

public class SearchActivity extends Activity
{
    /**
     * Intent extra key for the int[] of chosen element ids.
     */
    public static String EXTRA_ITEM_IDS = "ITEM_IDS";

    /**
     * Used as a set of chosen ids; the stored values are never read.
     */
    private HashMap<Integer, Integer> selectedIds = new HashMap<Integer, Integer>();
    
    /**
     * Reports whether an element id is currently marked.
     */
    public boolean isSelected(int id) 
    {
	return selectedIds.containsKey(id);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	
        LocaleNames.applyLocale(getBaseContext());
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
	// set content view from layout
	setContentView(R.layout.search_activity);
	
	UiHelper.applyPageBackground(this, findViewById(R.id.search_root));
	final GridView gridView = (GridView) findViewById(R.id.gridItemList);
	final ImageButton addButton =  (ImageButton) findViewById(R.id.btnAddItems);
	final ImageButton backButton =  (ImageButton) findViewById(R.id.search_back);
	final AutoCompleteTextView filterText = (AutoCompleteTextView) findViewById(R.id.tvSearchPattern);
	
	final ItemGridAdapter adapter = new ItemGridAdapter(this, null);
	LinearLayout contentLayout = (LinearLayout) findViewById(R.id.search_content_layout); 
	UiHelper.applyScreenMargins(this, contentLayout);
	
	gridView.setAdapter(adapter);
	
	gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	{
	    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	    {
	        final Element se = (Element) gridView.getItemAtPosition(position);
	        // only discovered items can be selected
	        if (!DiscoveryManager.getDiscoveredMap(getBaseContext()).containsKey(se.getId())) return;
	        
                // A second tap on a marked element unmarks it and clears its tint.
                if (selectedIds.containsKey(se.getId()))
                {
                    selectedIds.remove(se.getId());
                    v.setBackgroundColor(Color.TRANSPARENT);
                }
                else
                {
                    selectedIds.put(se.getId(), 0);
                    v.setBackgroundColor(Color.parseColor("#00CC00"));
                }
	    }
	});
	
	
	backButton.setOnClickListener(new View.OnClickListener()
	{
	    public void onClick(View v) 
	    {
		finish();
	    }
	});
	
	addButton.setOnClickListener(new View.OnClickListener()
	{
	    public void onClick(View v)
	    {
                // The ids come out in HashMap key-set order, not in the order they were tapped.
                Object[] valuesArray = selectedIds.keySet().toArray();
                int[] ids = new int[valuesArray.length];
                for (int i=0;i<valuesArray.length;i++) ids[i] = (Integer) valuesArray[i]; 
                
		Intent i = new Intent();
		i.putExtra(EXTRA_ITEM_IDS, ids);
		
		setResult(RESULT_OK, i);
		finish();
	    }
	});
	
	filterText.addTextChangedListener(new TextWatcher()
	{
	    public void afterTextChanged(Editable s)
	    {
	    }

	    public void beforeTextChanged(CharSequence s, int start, int count,int after)
	    {
	    }

	    public void onTextChanged(CharSequence s, int start, int before,int count)
	    {
		// Re-filters on every change, using the full current text of the field.
		adapter.applyFilter(filterText.getText().toString());
		adapter.notifyDataSetChanged();
	    }});

    PreferenceStore store = new PreferenceStore(this);
    AdView adView;

	// init ads SDK
	MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
	
	adView = (AdView) findViewById(R.id.search_ad_view);
	// Once the items are unlocked the banner is hidden and no ad request is made.
	if (!store.isItemsUnlocked())
	{
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	}
	else
	{
	    // no banner once the items are unlocked
	    adView.setVisibility(View.GONE);
	}
    }
}
