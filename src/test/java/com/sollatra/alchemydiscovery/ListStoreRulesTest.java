/*
 * Tests two rules in Robolectric: the items list filters by the localized name, and the store
 * handles a billing service that cannot be bound. Each test first calls Host.freshProcess(), then
 * checks what the screens show and what PreferenceStore holds. The filter test sets German names
 * before it builds the list. The store test makes the billing bind action unbindable before it
 * starts StoreActivity.
 */
package com.sollatra.alchemydiscovery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The items list's name filter and the store's answers when the billing service is missing. */
@RunWith(RobolectricTestRunner.class)
public class ListStoreRulesTest {
    private Application app;

    @Before
    public void setUp() {
        // Runs before each test and before the application is read, so each test starts from
        // Host's fresh-process state and not from the last test's preferences.
        Host.freshProcess();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void listFilterMatchesPartsOfLocalizedNamesInAnyCase() {
        new PreferenceStore(app).setLocalization("de");
        ItemInfoListActivity list = Robolectric.buildActivity(ItemInfoListActivity.class).setup().get();
        GridView grid = list.findViewById(R.id.item_info_list_grid_item_info_list);
        TextView search = list.findViewById(R.id.item_info_list_search_pattern);
        assertEquals(12, grid.getAdapter().getCount()); // 4 known, 8 makeable
        // Spaces around the pattern and upper case still match, so the pattern is trimmed and
        // matched without regard to case.
        search.setText(" LUFT ");
        assertEquals(2, grid.getAdapter().getCount()); // Luft, Heiße Luft
        // The second of the two matches has id 6, which shows the filtered adapter keeps its own
        // order.
        assertEquals(6, ((Element) grid.getAdapter().getItem(1)).getId());
        // The English name gives no match, because only the German names chosen above are
        // searched.
        search.setText("Air");
        assertEquals(0, grid.getAdapter().getCount());
        // A pattern of only spaces trims to nothing and brings back all 12 entries.
        search.setText("  ");
        assertEquals(12, grid.getAdapter().getCount());
    }

    @Test
    public void storeWithoutBillingServiceShowsItsErrors() {
        // Robolectric then fails any bindService call for this action, so StoreActivity runs with
        // no billing connection.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        // Lets work posted during setup run before the first click.
        Host.idle();
        store.findViewById(R.id.btnBuyCoins1).performClick();
        assertEquals("Error restoring coins", ShadowToast.getTextOfLatestToast());
        store.findViewById(R.id.btnRestoreBoughtItems).performClick();
        assertEquals("Error restore bought elements.", ShadowToast.getTextOfLatestToast());
        store.findViewById(R.id.btnBuyExtraItems).performClick();
        assertEquals("Error purchase extra items set", ShadowToast.getTextOfLatestToast());
        // After three failures the processing overlay is not left shown.
        assertNotEquals(View.VISIBLE, store.findViewById(R.id.processingPlace).getVisibility());
        // The failures changed no stored state: coins stay at the starting 500 and the extra set
        // stays locked.
        assertEquals(500, new PreferenceStore(app).getGameCoins());
        assertFalse(new PreferenceStore(app).isItemsUnlocked());
    }
}
