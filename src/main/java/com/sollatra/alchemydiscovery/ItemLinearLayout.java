/*
 * A grid cell view tied to one element, handling double taps and presses. bind must be called
 * before any touch or press, because both handlers read the bound item. A double tap opens the
 * element's page, or the store when the element is locked, and a press hands a discovered element
 * to the adapter for dragging.
 */
package com.sollatra.alchemydiscovery;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ItemLinearLayout extends LinearLayout {
    private Element item;
    private ItemAdapter itemListener;
    private Context context;
    private long lastTouchTime;
    private PreferenceStore settings;
    private CoinManager unlockChecker;

    public ItemLinearLayout(Context context) {
        super(context);

        init(context);
    }

    public ItemLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * Both constructors share this, so cells inflated from XML and cells made in code get the same
     * lock checker and preferences.
     */
    private void init(Context context) {
        unlockChecker = new CoinManager();
        settings = new PreferenceStore(context);
        this.context = context;
    }

    public void bind(Element item, ItemAdapter itemListener) {
        this.item = item;
        this.itemListener = itemListener;
    }

    public Element getItem() {
        return item;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        long time = System.currentTimeMillis();
        int action = ev.getAction();

        // A double tap clears the recorded time, so with taps at 0, 200 and 400 ms only the tap at
        // 200 opens.
        if (action == MotionEvent.ACTION_DOWN) {
            // A second touch within 440 ms counts as a double tap
            if ((time - lastTouchTime) < 440) {
                // Discovered elements open their info page. Undiscovered ones open the store when
                // CoinManager says they are locked, and otherwise their info page too.
                if (DiscoveryManager.getDiscoveredMap(context).containsKey(item.getId())) {
                    Intent intent = new Intent(getContext(), ItemInfoActivity.class);
                    intent.putExtra("item_id", item.getId());
                    getContext().startActivity(intent);
                } else if (unlockChecker.isLockedFor(item, settings)) {
                    getContext().startActivity(new Intent(getContext(), StoreActivity.class));
                } else {
                    Intent intent = new Intent(getContext(), ItemInfoActivity.class);
                    intent.putExtra("item_id", item.getId());
                    getContext().startActivity(intent);
                }
                lastTouchTime = 0;
            } else
                lastTouchTime = time;
        }

        // The event is passed on in every case, so the default touch handling still runs even
        // after a double tap.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // Releases, where pressed is false, are ignored, so only the start of a press can begin a
        // drag.
        if (!pressed) return;

        // A press starts dragging the item through the adapter only when the item is discovered.
        if (DiscoveryManager.getDiscoveredMap(context).containsKey(item.getId()))
            itemListener.startDragItem(item, this);
    }
}
