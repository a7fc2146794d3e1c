/*
 * Drives the real MainActivity, started through Host, to check how field items are sized and
 * hit-tested and how touches move, copy and save them. Touches go straight to the activity's
 * onTouchEvent, and the field is read back as "id@x,y" strings.
 */
package com.sollatra.alchemydiscovery;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The play field's items: their size and touch area, and what taps and drops do to them. */
@RunWith(RobolectricTestRunner.class)
public class FieldRulesTest {

    private static PlacedItem item(int id, MainActivity a, int x, int y) {
        return new PlacedItem(DiscoveryManager.getElementMap().get(id), a, x, y);
    }

    private static void touch(MainActivity a, int action, int x, int y) {
        a.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void tap(MainActivity a, int x, int y) {
        touch(a, MotionEvent.ACTION_DOWN, x, y);
        touch(a, MotionEvent.ACTION_UP, x, y);
    }

    private static String field(List<PlacedItem> items) {
        StringBuilder out = new StringBuilder();
        for (PlacedItem p : items) out.append(p.getItem().getId()).append('@').append(p.getPosX()).append(',').append(p.getPosY()).append(' ');
        return out.toString().trim();
    }

    @Test
    @Config(qualifiers = "xxhdpi") // max_item_size 40dp = 120 px
    public void itemFitsMaxSizeTimesItsScaleAndIsTouchedInsideItsEdge() throws Exception {
        MainActivity a = Host.launch();
        assertEquals(108, item(7, a, 0, 0).getWidth()); // Wind 0.9
        // At 3 px per dp the item is 120 × 1.6 = 192 px, and its touch area runs from 110 to 282
        // across and from 210 to 382 down.
        PlacedItem cow = item(98, a, 100, 200);         // Cow 1.6: 192 px, touch area inset 10 px
        assertEquals(192, cow.getWidth());
        assertEquals(192, cow.getHeight());
        assertTrue(cow.containsPoint(110, 210));
        assertTrue(cow.containsPoint(282, 382));
        assertFalse(cow.containsPoint(105, 300));
        assertFalse(cow.containsPoint(200, 387));
        // After the move the touch area runs from 410 to 582 across and from 10 to 182 down, so
        // the old point is outside it.
        cow.moveTo(400, 0);
        assertEquals(400, cow.getPosX());
        assertFalse(cow.containsPoint(110, 210));
        assertTrue(cow.containsPoint(410, 10));
        assertFalse(cow.containsPoint(405, 10));
        // Fire at 575 starts inside the cow's touch area, which ends at 582; at 585 it lies only
        // under the drawn edge, which reaches 592.
        assertTrue(cow.overlaps(item(1, a, 575, 150)));
        assertFalse(cow.overlaps(item(1, a, 585, 150))); // under the drawn edge only
    }

    @Test
    public void savedFieldComesBackWithoutUnknownIds() throws Exception {
        // Each entry is x-y-id and entries are separated by pipes; the entry with the unknown id
        // is dropped when the field comes back.
        new PreferenceStore(RuntimeEnvironment.getApplication()).setActivityViews("100-300-1|150-300-99999|200-300-7");
        MainActivity a = Host.launch();
        assertEquals("1@100,300 7@200,300", field(((MainActivityView) a.findViewById(R.id.main_activity_view)).getItemViews()));
    }

    @Test
    public void quickTapsOnTwoItemsCopyNeither() throws Exception {
        MainActivity a = Host.launch(); // Fire at 116,191, Water at 168,191
        tap(a, 120, 195);
        tap(a, 170, 195);
        // Only the four starting items remain, so neither tap made a copy.
        assertEquals(4, ((MainActivityView) a.findViewById(R.id.main_activity_view)).getItemViews().size());
    }

    @Test
    public void itemLeftPastTheLeftEdgeComesBackOnTheNextStart() throws Exception {
        MainActivity a = Host.launch();
        touch(a, MotionEvent.ACTION_DOWN, 120, 195);
        // Fire moves by the drag: 116 − 120 = −4.
        touch(a, MotionEvent.ACTION_UP, 0, 195);  // Fire half off the left edge
        Thread.sleep(300); // the app reads the real clock: no double tap
        touch(a, MotionEvent.ACTION_DOWN, 170, 195);
        touch(a, MotionEvent.ACTION_UP, 170, 20); // Water into the header: the field is saved
        String before = field(((MainActivityView) a.findViewById(R.id.main_activity_view)).getItemViews());
        assertEquals("3@116,243 4@168,243 1@-4,191", before);
        // Launching again clears the static state but keeps the preferences, so the new activity
        // rebuilds the field from what was saved.
        MainActivity again = Host.launch();
        assertEquals(before, field(((MainActivityView) again.findViewById(R.id.main_activity_view)).getItemViews()));
    }
}
