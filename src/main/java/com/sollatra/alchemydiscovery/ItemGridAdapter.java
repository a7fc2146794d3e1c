/*
 * Backs a grid of alchemy elements: the full list is built once, with discovered elements first,
 * then unlocked undiscovered ones, then locked ones, each group sorted by NameComparator. A text
 * filter narrows this to the visible list, which the count, item and view methods all index by
 * position. Each cell shows an image chosen by discovery and lock state, the localized name, and a
 * green background when the search screen reports the element selected.
 */
package com.sollatra.alchemydiscovery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class ItemGridAdapter extends BaseAdapter
{
	private ArrayList<Element> allItems;
	private ArrayList<Element> visibleItems;
	private ItemInfoListActivity itemInfoActivity;
	private SearchActivity searchActivity;
	private PreferenceStore pointsStore;
	private CoinManager coinManager;
	
	/**
	 * When both activities are given, the points store comes from itemInfoActivity while
	 * getActivity prefers searchActivity.
	 */
	public ItemGridAdapter(SearchActivity searchActivity, ItemInfoListActivity itemInfoActivity) {
		if (searchActivity != null)
			pointsStore = new PreferenceStore(searchActivity);
		if (itemInfoActivity != null)
			pointsStore = new PreferenceStore(itemInfoActivity);
		
		this.searchActivity = searchActivity;
		this.itemInfoActivity = itemInfoActivity;
		
		// Must follow the field assignments above, because buildItemList and filterItems reach the
		// context through getActivity.
		allItems = buildItemList();
		
		visibleItems = filterItems(null);
		coinManager = new CoinManager();
	}
	
	/**
	 * Only the search screen can highlight, so the item info screen never does.
	 */
	private Boolean isHighlighted(int id) {
		if (searchActivity == null)
			return false;
		
		return searchActivity.isSelected(id);		
	}
	
	/**
	 * Each element's group decides its rank before its name does, so a discovered element precedes
	 * every undiscovered one whatever their names.
	 */
	private ArrayList<Element> buildItemList() {
		ArrayList<Element> items = new ArrayList<Element>();
		
		ArrayList<Element> known = DiscoveryManager.getDiscoveredElements(getActivity()); 
		ArrayList<Element> unlockedUndiscovered = DiscoveryManager.listAvailableElements(getActivity(), false, pointsStore);
		ArrayList<Element> lockedUndiscovered = DiscoveryManager.listAvailableElements(getActivity(), true, pointsStore);
		NameComparator nc = new NameComparator(getActivity());
		
		// sort each list, then copy to items (as precedence)
		Collections.sort(known, nc);
		Collections.sort(unlockedUndiscovered, nc);
		Collections.sort(lockedUndiscovered, nc);
		
		for (Element e : known) 
			items.add(e);
		for (Element e : unlockedUndiscovered)
			items.add(e);
		for (Element e : lockedUndiscovered)
			items.add(e);
		
		return items;
	}
	
	private Activity getActivity() {
		if (searchActivity != null)
			return searchActivity;
		return itemInfoActivity;
	}
	
	/**
	 * Blank or null text returns allItems itself, not a copy; otherwise the match is a
	 * case-insensitive substring of the localized name, so " Fire " matches a name such as
	 * "Campfire".
	 */
	private ArrayList<Element> filterItems(String text) {
		// if no text, return all items
		if (text == null || text.trim().length() == 0) return allItems;
		
		ArrayList<Element> list = new ArrayList<Element>();
		String filterText = text.trim().toLowerCase();
		
		for (Element item : allItems) {
			String name = LocaleNames.getItemName(item.getId(), getActivity());
			if (!name.toLowerCase().contains(filterText))
				continue;

			list.add(item);
		}
		return list;
	}
	
	public void applyFilter(String text) {
		visibleItems = filterItems(text);
	}

	@Override
	public int getCount() {
		return visibleItems.size();
	}

	@Override
	public Object getItem(int position) {
		return visibleItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return visibleItems.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inf = getActivity().getLayoutInflater();
		LinearLayout cell = null;
		
		if (convertView == null) {
			cell = (LinearLayout) inf.inflate(R.layout.grid_cell_layout, null);
		} else {
			cell = (LinearLayout) convertView;
		}
		
		Element e = visibleItems.get(position);
			
		// highlight
		int bgColor = 0;
		if (isHighlighted(e.getId()))
			bgColor = Color.parseColor("#00CC00");
		cell.setBackgroundColor(bgColor);
		
		String imageKey;
		// A discovered element uses its lowercased name as the image key; otherwise the lock check
		// picks the locked or the not-discovered image.
		if (DiscoveryManager.getDiscoveredMap(getActivity()).containsKey(e.getId()))
			imageKey = e.getName().toLowerCase();
		else if (coinManager.isLockedFor(e, pointsStore))
			imageKey = UiHelper.getLockedKey();
		else
			imageKey = UiHelper.getNotDiscoveredKey();
			
		Bitmap bm = UiHelper.decodeNamedResource(
				imageKey, 
				getActivity().getPackageName(), 
				getActivity().getResources());				
		
		ImageView image = (ImageView) cell.findViewById(R.id.imageGridItem);
		TextView textView = (TextView) cell.findViewById(R.id.tvGridItem);

		// Releases the bitmap the recycled cell showed before the new one is set.
		UiHelper.recycleImage(image);
		image.setImageBitmap(bm);
		textView.setText(LocaleNames.getItemName(e.getId(), getActivity()));
		
        // The dimension resource is returned in pixels and truncated to int for the cell height.
        AbsListView.LayoutParams p = new AbsListView.LayoutParams (
                AbsListView.LayoutParams.MATCH_PARENT, (int)getActivity().getResources().getDimension(R.dimen.grid_cell_height));
        cell.setLayoutParams(p);
		return cell;
	}
}
