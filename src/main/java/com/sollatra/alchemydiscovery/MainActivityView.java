/*
 * Holds the items placed on the play surface, lets the player drag them by touch, and saves their
 * positions. pressAt, dragTo and releaseAt form one gesture: pressAt hit-tests from the top of the
 * stack and picks an item up, dragTo moves it by the stored grab offset, and releaseAt either
 * discards it over the header or hands every overlapping item to the activity for combining. List
 * order is also drawing order, so the last item is drawn on top. setMainActivity must run before
 * any other call, because layout, loading, saving and captions all go through the activity.
 */
package com.sollatra.alchemydiscovery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

public class MainActivityView extends SurfaceView implements SurfaceHolder.Callback
{
    /**
     * Index size-1 is the topmost item, both for drawing and for hit testing; a picked-up item is
     * moved to the end.
     */
    private ArrayList<PlacedItem> items = new ArrayList<PlacedItem>();
    /**
     * Index of the item being dragged, or -1 when nothing is held; dragTo and releaseAt do nothing
     * while it is -1.
     */
    private int selectedIndex = -1;
    /**
     * Distance from the item's top-left corner to the touch point at pickup, so the item keeps its
     * position under the finger instead of jumping.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    /**
     * Set when a double tap clones an item, so the release that ends that tap neither moves the
     * original nor combines anything.
     */
    private Boolean skipNextDrop = false;
    private long lastTapTime;
    /**
     * Item hit by the previous press, or null for empty space; together with lastTapTime it
     * decides whether a press is a double tap.
     */
    private PlacedItem lastSelectedItem;
    private MainActivity activity;
    /**
     * Largest gap in milliseconds between two presses that still counts as a double tap.
     */
    private static int DOUBLE_TAP_MS = 260;
    
    public MainActivityView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }
    
    /**
     * Reads the format written by saveItems: entries joined by '|', each one 'x-y-id'. Entries
     * whose id is not in the element map are dropped. A malformed entry stops parsing, and the
     * items read before it are returned.
     */
    private ArrayList<PlacedItem> parseItems(String itemsStr)
    {
	ArrayList<PlacedItem> items = new ArrayList<PlacedItem>();
	
	try
	{
	    int posX = 0;
	    int posY = 0;
	    int id = 0;
            String []splitPositions = itemsStr.split("\\|");
            for(String pos : splitPositions)
            {
        	// Splits only on a hyphen that follows a digit, so a negative coordinate survives:
        	// '10--5-3' gives '10', '-5' and '3'.
        	String[] parts = pos.split("(?<=\\d)-");
        	posX = Integer.parseInt(parts[0]);
        	posY = Integer.parseInt(parts[1]);
        	id = Integer.parseInt(parts[2]);
                
        	if (DiscoveryManager.getElementMap().containsKey(id))
        	{
        	    items.add(new PlacedItem(DiscoveryManager.getElementMap().get(id), activity, posX, posY));
        	}
            }
	}
        catch(Exception e)
        {
        }
	
	return items;
    }
    
    /**
     * Records the grab offset and moves the item to the end of the list, so it is drawn on top and
     * found first by the next hit test.
     */
    private void pickUpItem(int foundIndex, int x, int y)
    {
	// Indicate the selection.
	
	PlacedItem item = items.get(foundIndex);
	
	// Calculate drag offset.
	dragOffsetX = x - item.getPosX();
	dragOffsetY = y - item.getPosY();

	// Move the dragged item to the end of the array
	items.add(item);
	// Removing by index after the append works because appending never shifts elements below
	// foundIndex; selectedIndex then points at the appended entry.
	items.remove(foundIndex);
	selectedIndex = items.size() - 1;	
    }
    
    /**
     * Adds a new starting group centred on the point and saves the whole layout at once.
     */
    private void spawnItemsAt(Integer x, Integer y)
    {
	ArrayList<PlacedItem> newItems = createStartingGroup(x, y);
	for (PlacedItem item : newItems)
	{
	    items.add(item);
	}
	saveItems();
    }
    
    /**
     * Arranges exactly four items in a 2x2 grid around (x, y). Each cell uses the largest width
     * and height, and the right column and bottom row start separator pixels past the centre. With
     * w = h = 64, separator 8 and centre (200, 300), the items land at (136, 236), (208, 236),
     * (136, 308) and (208, 308). Fewer than four items throws IndexOutOfBoundsException.
     */
    private void layoutGroup(ArrayList<PlacedItem> views, int x, int y)
    {
	int separator = (int) activity.getResources().getDimension(R.dimen.base_items_separator_size);
	//get max size
	int w = 0;
	int h = 0;
	for (PlacedItem v : views)
	{
	    if (v.getWidth() > w)
	    {
		w = v.getWidth();
	    }
	    if (v.getHeight() > h)
	    {
		h = v.getHeight();
	    }
	}
	
	PlacedItem v = views.get(0);
	v.moveTo(x - w, y - h);
	
	v = views.get(1);
	v.moveTo(x + separator, y - h);

	v = views.get(2);
	v.moveTo(x - w, y + separator);

	v = views.get(3);
	v.moveTo(x + separator, y + separator);
    }
    
    /**
     * Stretches the whole background bitmap over the canvas, ignoring its aspect ratio.
     */
    private void drawBackground(Canvas c)
    {
	
	Rect src = new Rect();
	Bitmap b = UiHelper.getPageBackgroundBitmap(activity);

	// source rect
	src.left = 0;
	src.top = 0;
	src.right = b.getWidth();
	src.bottom = b.getHeight();
	
	// target rect
	Rect dest = new Rect();
	dest.left = 0;
	dest.top = 0;
	dest.right = c.getWidth();
	dest.bottom = c.getHeight();

	c.drawBitmap(b, src, dest, null);	
	
    }
    
    /**
     * Builds one item each for element ids 1 to 4, then lays them out around the given point.
     */
    private ArrayList<PlacedItem> createStartingGroup(int x1, int y1)
    {
	// Center the group.
	ArrayList<PlacedItem> res = new ArrayList<PlacedItem>();
	res.add(new PlacedItem(DiscoveryManager.getElementMap().get(1), activity, x1, y1));
	res.add(new PlacedItem(DiscoveryManager.getElementMap().get(2), activity, x1, y1));
	res.add(new PlacedItem(DiscoveryManager.getElementMap().get(3), activity, x1, y1));
	res.add(new PlacedItem(DiscoveryManager.getElementMap().get(4), activity, x1, y1));
	
	layoutGroup(res, x1, y1);
	return res;
    }
    
    /**
     * Recycles each item and empties the list, so none of them is drawn afterwards.
     */
    public void recycleItems()
    {
	for (PlacedItem item : items)
	{
	    item.recycle();
	}
	items.clear();
    }

    /**
     * Starts from a new empty list, then fills it from the saved layout or the starting group.
     */
    public void initItems(int offset)
    {
        items = new ArrayList<PlacedItem>();
        loadItems(offset);
    }
    
    /**
     * Picks up the topmost item under the point and shows its name, then checks for a double tap.
     * Two presses within DOUBLE_TAP_MS on the same item, or both on empty space, count as one. A
     * double tap on empty space spawns a starting group centred on the point. A double tap on an
     * item adds a copy whose top-left corner sits at the original's centre.
     */
    public void pressAt(int x, int y)
    {
    	long timestamp = System.currentTimeMillis();
    	// New selected index.
        selectedIndex = -1;
        // Scans from the end so that, where items overlap, the one drawn on top wins.
        for (int i = items.size() - 1; i >= 0; i--)
        {
	    PlacedItem item = items.get(i);
	    if (item.containsPoint(x, y))
	    {
		// found selected item
		pickUpItem(i, x, y);
		break;
	    }     
    	}
    	
    	if (selectedIndex >= 0)
    	{
    	    String caption = LocaleNames.getItemName(items.get(selectedIndex).getItem().getId(), activity);
	    activity.setItemCaption(caption);
    	}

        PlacedItem selectedItem = selectedIndex >= 0 ? items.get(selectedIndex) : null;
        if (((timestamp - lastTapTime) < DOUBLE_TAP_MS) && (lastSelectedItem == selectedItem))
        { 
            if (selectedIndex < 0)
            {
        	// create default group with specified center pos
        	spawnItemsAt(x, y);
            }
            else
            {
        	// double tap the same selected items - spawn a clone of the selected item
            	PlacedItem item = items.get(selectedIndex);
            	PlacedItem newItem = new PlacedItem(item.getItem(), activity, item.getPosX() + item.getWidth()/2, item.getPosY() + item.getHeight()/2);
            	items.add(newItem);
            	// The original stays selected; this flag makes the next release skip moving and
            	// combining.
            	skipNextDrop = true;
            }
        }        
        
        // The timer restarts on every press, so each further quick press on the same target counts
        // as another double tap.
        lastTapTime = timestamp;
    	lastSelectedItem = selectedItem;
    }
    
    /**
     * Draws the background first, then the items in list order, so later items cover earlier ones.
     */
    public void drawItems(Canvas canvas)
    {
	drawBackground(canvas);
	
        for (PlacedItem item: items)
        {
            item.draw(canvas);
        }
    }

    /**
     * Appends the item at the origin and picks it up with a zero grab offset, so a following
     * dragTo puts its top-left corner at the touch point.
     */
    public void addItem(PlacedItem newItem)
    {
	items.add(newItem);
	newItem.moveTo(0, 0);
	pickUpItem(items.size() - 1, 0, 0);
	
	String caption = LocaleNames.getItemName(items.get(items.size() - 1).getItem().getId(), activity);
	activity.setItemCaption(caption);
    }
    
    // return true when dropped at inventory
    public Boolean releaseAt(int x, int y)
    {
	// The caption is cleared on every release, even when nothing is held.
	activity.setItemCaption("");
	if (selectedIndex < 0) return false;
	
    	// Consumes the flag set by a cloning double tap; the held item keeps its position.
    	if (skipNextDrop)
    	{
    	    // skip this release
    	    skipNextDrop = false;
    	    selectedIndex = -1;
    	    return true;
    	}

	// move item to specified position
	PlacedItem selected = items.get(selectedIndex);
	selected.moveTo(x - dragOffsetX, y - dragOffsetY);
	
	int headerSize = (int) activity.getResources().getDimension(R.dimen.header_height);
	
	// An item whose top edge ends at or above the header height is recycled and removed instead of
	// being placed.
	if (selected.getPosY() <= headerSize)
	{
	    // move to inventory
            // reset pressed item before destroy
            selectedIndex = -1;
            // destroy item
            selected.recycle();
            items.remove(selected);
            
            return true;
	}
	    
	// Collect the items overlapping the dropped one
	ArrayList<PlacedItem> selectedItems = new ArrayList<PlacedItem>();
	// Collects, in list order, every item for which overlaps returns true against the dropped one,
	// and passes them to combineItems.
	for (int i=0; i < items.size(); i++)
	{
	    PlacedItem intersectItem = items.get(i);

	    if (selected.overlaps(intersectItem))
	    {
		selectedItems.add(intersectItem);
	    }
	}
	
	activity.combineItems(selectedItems);

	// reset pressed
	selectedIndex = -1;
	
	return false;
    }
    
    /**
     * Writes every item as 'x-y-id', with '|' between entries and none after the last, in the
     * format parseItems reads back.
     */
    public void saveItems()
    {
        StringBuilder savedStr = new StringBuilder();
        for(PlacedItem item: items)
        {
            if(savedStr.length() > 0)
            {
                savedStr.append("|");
            }
            savedStr.append(Integer.toString(item.getPosX()) + "-" + Integer.toString(item.getPosY()) + "-" + Integer.toString(item.getItem().getId()));
        }

        PreferenceStore pref = new PreferenceStore(activity);
        pref.setActivityViews(savedStr.toString());
    }
    
    
    /**
     * Centres a new starting group in the part of the screen to the right of offset. It uses that
     * group when nothing is saved, and the parsed items otherwise. For a 1080-pixel-wide display
     * and offset 200, x = 880 / 2 + 200 = 640. Loaded items are appended without being saved.
     */
    public void loadItems(int offset)
    {
        ArrayList<PlacedItem> loadedItems;
        String savedStr = new PreferenceStore(activity).getActivityViews();
            
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        int x = (metrics.widthPixels - offset) / 2 + offset;
        int y = metrics.heightPixels / 2;
                        
        if (savedStr == null)
        {
            loadedItems = createStartingGroup(x, y);
        }
	else
	{
	    // parse string
	    loadedItems = parseItems(savedStr);
	}
            
        for (PlacedItem created : loadedItems)
        {
            items.add(created);
        }
    }
    
    
    /**
     * Applies the grab offset, so the item follows the finger from wherever it was grabbed.
     */
    public void dragTo(int x, int y)
    {
	if (selectedIndex < 0)
	{
	    return;
	}
	
	PlacedItem selectedItem = items.get(selectedIndex);
	selectedItem.moveTo(x - dragOffsetX, y - dragOffsetY);
    }
    
    /**
     * Returns the live list itself, so changes the caller makes affect drawing and saving.
     */
    public ArrayList<PlacedItem> getItemViews() {
        return items;
    }
    
    public void setMainActivity(MainActivity activity) 
    {
	this.activity = activity;
    }
    
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
	// Requests a redraw through the activity as soon as the surface exists.
	activity.redrawGameView();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
    }
}
