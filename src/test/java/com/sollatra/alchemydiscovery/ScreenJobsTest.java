/*
 * Drives each secondary screen from the main screen. open clicks a button, checks the intent that
 * was started and builds that activity from the intent, so its extras arrive. The intent is kept
 * in started, so results can be sent back to MainActivity with receiveResult. View helpers turn
 * grids, recipe rows and dialogs into strings and resource names. Store tests reach billing
 * through Host.billing or give StoreActivity fake result intents.
 */
package com.sollatra.alchemydiscovery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 7 to 11: item info, items list, search, settings and store, each reached from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
    private final PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
    /**
     * The last intent that open started, which later receiveResult calls use for the reply.
     */
    private Intent started;

    private <T extends Activity> T open(Activity from, int button, Class<T> cls) {
        // Button 0 means the caller has already started the activity, as info does with a grid
        // tap.
        if (button != 0) from.findViewById(button).performClick();
        Host.idle();
        started = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, started).setup().get();
        Host.idle();
        return a;
    }

    /**
     * Looks up a view id in an Activity or in a View such as a dialog's decor view.
     */
    private static View find(Object v, int id) {
        return v instanceof Activity ? ((Activity) v).findViewById(id) : ((View) v).findViewById(id);
    }

    private static int vis(Object v, int id) {
        return find(v, id).getVisibility();
    }

    private static String text(Object v, int id) {
        return ((TextView) find(v, id)).getText().toString();
    }

    private static int image(View v) {
        return shadowOf(((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap()).getCreatedFromResId();
    }

    /** What a recipe shows: "fire + water = steam ". */
    private static String shown(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof ImageView) return v.getResources().getResourceEntryName(image(v)) + " ";
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += shown(((ViewGroup) v).getChildAt(i));
        return s;
    }

    private static List<String> names(GridView grid, int textId) {
        List<String> out = new ArrayList<String>();
        // Builds each row with getView and a null convertView, so positions that are not on screen
        // are read too.
        for (int i = 0; i < grid.getCount(); i++) out.add(text(grid.getAdapter().getView(i, null, grid), textId));
        return out;
    }

    private static int bg(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static View tap(GridView grid, int pos) {
        // Child views exist only for visible rows, so the position is made relative to the first
        // visible one.
        View v = grid.getChildAt(pos - grid.getFirstVisiblePosition());
        grid.performItemClick(v, pos, grid.getItemIdAtPosition(pos));
        return v;
    }

    private ItemInfoActivity info(ItemInfoListActivity list, String name) {
        GridView grid = list.findViewById(R.id.item_info_list_grid_item_info_list);
        // The position comes from the displayed name, and a name that is not present gives -1.
        tap(grid, names(grid, R.id.tvGridItem).indexOf(name));
        return open(list, 0, ItemInfoActivity.class);
    }

    private static AlertDialog dialogAfter(Activity a, int button) {
        a.findViewById(button).performClick();
        Host.idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void itemInfoShowsRecipesAndUnlocksOneForCoins() throws Exception {
        // The discovered ids are given without 1 to 4, and 300 coins buys one recipe at 220.
        prefs.setDiscoveredItems("5,9");
        prefs.setGameCoins(300);
        MainActivity main = Host.launch();
        ItemInfoListActivity list = open(main, R.id.btn_show_items_info_list, ItemInfoListActivity.class);
        ItemInfoActivity steam = info(list, "Steam");
        assertEquals("Steam", text(steam, R.id.item_info_item_caption));
        assertEquals(R.drawable.steam, image(find(steam, R.id.item_info_item_image)));
        assertEquals("Elements", text(steam, R.id.item_info_category_caption));
        assertEquals(R.drawable.category_elements, image(find(steam, R.id.item_info_category_image)));
        // The final recipe shows how Steam is made, and the first-items recipe shows what Steam
        // makes.
        assertEquals("fire + water = steam ", shown(find(steam, R.id.item_info_final_items_recipe)));
        assertEquals("steam + air = storm_cloud ", shown(find(steam, R.id.item_info_first_items_recipe)));
        assertEquals(View.GONE, vis(steam, R.id.item_info_unlock_recipe_content));

        ItemInfoActivity rain = info(list, "Rain");
        // An unknown recipe shows two not_discovered images, and nothing is listed for what Rain
        // makes.
        assertEquals("not_discovered + not_discovered ", shown(find(rain, R.id.item_info_final_items_recipe)));
        assertEquals(View.GONE, vis(rain, R.id.item_info_first_items_info));
        AlertDialog d = dialogAfter(rain, R.id.item_info_unlock_recipe);
        View dv = d.getWindow().getDecorView();
        assertEquals("Coins : 300 Price : 220", text(dv, R.id.unlock_recipe_total_coins) + " " + text(dv, R.id.unlock_recipe_price));
        assertTrue(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        // 300 - 220 leaves 80 coins, and the unlocked recipe is saved as "10".
        assertEquals(80, prefs.getGameCoins());
        assertEquals("10", prefs.getUnlockedRecipes());
        assertEquals("storm_cloud + water ", shown(find(rain, R.id.item_info_final_items_recipe)));
        assertEquals(View.GONE, vis(rain, R.id.item_info_unlock_recipe_content));
        rain.findViewById(R.id.item_info_back).performClick();
        assertTrue(rain.isFinishing());

        d = dialogAfter(info(list, "Hot air"), R.id.item_info_unlock_recipe);
        // Hot air also costs more than the 80 coins left, so the buy button is disabled.
        assertFalse(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void itemsListFiltersByNameAndOpensUnlockedElements() throws Exception {
        prefs.setDiscoveredItems("69");
        MainActivity main = Host.launch();
        ItemInfoListActivity list = open(main, R.id.btn_show_items_info_list, ItemInfoListActivity.class);
        GridView grid = list.findViewById(R.id.item_info_list_grid_item_info_list);
        assertEquals(Arrays.asList("Fire", "Water", "Air", "Earth", "Fish", "Amphibians", "Clay", "Hot air",
                "Hydrothermal field", "Lake", "Mountain", "Shark", "Steam", "Sun", "Wind", "Flying fish"),
                names(grid, R.id.tvGridItem));
        // Position 15, Flying fish, shows the locked image because the extra set is not bought.
        assertEquals(R.drawable.locked, image(find(grid.getAdapter().getView(15, null, grid), R.id.imageGridItem)));
        ((TextView) list.findViewById(R.id.item_info_list_search_pattern)).setText("SH");
        Host.idle();
        assertEquals(Arrays.asList("Fish", "Shark", "Flying fish"), names(grid, R.id.tvGridItem));
        // Tapping the locked Flying fish opens nothing. Tapping Shark opens its info with id 84.
        tap(grid, 2);
        assertNull(shadowOf(list).getNextStartedActivity());
        tap(grid, 1);
        assertEquals(84, shadowOf(list).getNextStartedActivity().getIntExtra("item_id", 0));
        // The ad is shown because the set is not bought.
        assertEquals(View.VISIBLE, vis(list, R.id.item_info_list_ad_view));
        list.findViewById(R.id.item_info_list_back).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void searchSelectsDiscoveredElementsAndPlacesThemOnTheField() throws Exception {
        MainActivity main = Host.launch();
        SearchActivity search = open(main, R.id.btn_goto_search, SearchActivity.class);
        GridView grid = search.findViewById(R.id.gridItemList);
        int green = Color.parseColor("#00CC00");
        // A tap selects Fire and paints its tile green.
        assertEquals(green, bg(tap(grid, 0)));
        tap(grid, 1);
        // A second tap on the same tile removes the selection and makes the tile transparent
        // again.
        assertEquals(Color.TRANSPARENT, bg(tap(grid, 1)));
        // Tapping the undiscovered Clay leaves item 20 unselected.
        assertEquals("Clay", text(tap(grid, 4), R.id.tvGridItem));
        assertFalse(search.isSelected(20));
        ((TextView) search.findViewById(R.id.tvSearchPattern)).setText("AIR");
        Host.idle();
        assertEquals(Arrays.asList("Air", "Hot air"), names(grid, R.id.tvGridItem));
        // After filtering, Air is selected while Fire stays selected from before the filter.
        assertEquals(green, bg(tap(grid, 0)));
        search.findViewById(R.id.btnAddItems).performClick();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent data = shadowOf(search).getResultIntent();
        int[] ids = data.getIntArrayExtra(SearchActivity.EXTRA_ITEM_IDS);
        // Sorted because the ids are not compared in any fixed order.
        Arrays.sort(ids);
        assertArrayEquals(new int[] {1, 3}, ids);

        shadowOf(main).receiveResult(started, Activity.RESULT_OK, data);
        ArrayList<PlacedItem> field = ((MainActivityView) main.findViewById(R.id.main_activity_view)).getItemViews();
        assertEquals(6, field.size());
        PlacedItem fire = field.get(4), air = field.get(5);
        assertEquals("Fire Air", fire.getItem().getName() + " " + air.getItem().getName());
        // The results are added after the four existing items: Fire at (120, 126), and Air on the
        // same row 10 px past Fire's right edge.
        assertEquals(Arrays.asList(120, 126, 130 + fire.getWidth(), 126), Arrays.asList(fire.getPosX(), fire.getPosY(), air.getPosX(), air.getPosY()));

        search = open(main, R.id.btn_goto_search, SearchActivity.class);
        search.findViewById(R.id.search_back).performClick();
        assertTrue(search.isFinishing());
        // Back returns RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
    }

    @Test
    public void settingsStoreChoicesAndResetStartsOver() throws Exception {
        prefs.setDiscoveredItems("5,9");
        prefs.setGameCoins(900);
        prefs.setActivityViews("200-200-5");
        MainActivity main = Host.launch();
        ConfigurationActivity config = open(main, R.id.btn_goto_configuration, ConfigurationActivity.class);
        Spinner spinner = config.findViewById(R.id.configuration_activity_localization_spinner);
        View deutsch = spinner.getAdapter().getView(1, null, spinner);
        assertEquals("Deutsch", text(deutsch, R.id.textView));
        assertEquals(R.drawable.flag_de, image(find(deutsch, R.id.imageView)));
        // Choosing Deutsch saves "de" at once, and names resolve in German from then on.
        spinner.setSelection(1);
        Host.idle();
        assertEquals("de", prefs.getLocalization());
        assertEquals("Feuer Elemente", LocaleNames.getItemName(1, config) + " " + LocaleNames.getCategoryName(1, config));
        config.findViewById(R.id.configuration_activity_only_new_recipes).performClick();
        config.findViewById(R.id.configuration_activity_sound_enabled).performClick();
        assertTrue(prefs.isNewRecipes());
        assertFalse(prefs.isSoundEnabled());
        config.findViewById(R.id.configuration_column_remove).performClick();
        for (int i = 0; i < 3; i++) config.findViewById(R.id.configuration_column_add).performClick();
        // One removal and three additions leave the column count at 3, and it is saved.
        assertEquals("3", text(config, R.id.configuration_column_count_number));
        assertEquals(3, prefs.getItemColumns());
        assertEquals(config.getString(R.string.alchem_discovery_guide),
                shadowOf(dialogAfter(config, R.id.configuration_activity_game_guide)).getTitle());
        assertEquals(config.getString(R.string.about), shadowOf(dialogAfter(config, R.id.configuration_activity_about)).getTitle());
        config.findViewById(R.id.configuration_back).performClick();
        assertTrue(config.isFinishing());
        // When the main screen gets the reply, it applies the new column count and language to its
        // grid.
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
        Host.idle();
        assertEquals(3, main.itemsGrid.getNumColumns());
        assertEquals("Feuer", names(main.itemsGrid, R.id.main_activity_categories_list_item_text).get(0));

        config = open(main, R.id.btn_goto_configuration, ConfigurationActivity.class);
        assertEquals("Fortschritt zurücksetzen", text(config, R.id.configuration_activity_clear_progress));
        // Confirming the reset dialog starts progress over.
        dialogAfter(config, R.id.configuration_activity_clear_progress).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        config.finish();
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
        Host.idle();
        // On return the main screen shows the four basic items, 500 coins and 4 of 178 again, and
        // the grid shows the starting elements in German.
        assertEquals(4, ((MainActivityView) main.findViewById(R.id.main_activity_view)).getItemViews().size());
        assertEquals("500", text(main, R.id.main_game_coins));
        assertEquals("4 / 178", text(main, R.id.main_game_status));
        assertEquals(Arrays.asList("Feuer", "Wasser", "Luft", "Erde", "Dampf", "Heiße Luft", "Sonne", "Wind"),
                names(main.itemsGrid, R.id.main_activity_categories_list_item_text));
    }

    private StoreActivity store(MainActivity main) {
        StoreActivity store = open(main, R.id.btn_goto_store, StoreActivity.class);
        // Every store test starts from the default 500 coins.
        assertEquals("Coins 500", text(store, R.id.store_total_coins));
        return store;
    }

    private static Intent paid(String product) throws Exception {
        // Builds the reply of a successful billing flow: RESPONSE_CODE 0 and purchase data in JSON
        // for the given product.
        JSONObject p = new JSONObject().put("orderId", "o1").put("packageName", "com.sollatra.alchemydiscovery")
                .put("productId", product).put("purchaseTime", 1).put("purchaseState", 0).put("purchaseToken", "t1");
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", p.toString());
    }

    @Test
    public void storeAppliesRecordedPurchases() throws Exception {
        MainActivity main = Host.launch();
        // Purchases recorded before the store opens are found through the service.
        Host.billing.recordPurchase("purchase_coins_2");
        Host.billing.recordPurchase("purchase_extra_items_set");
        StoreActivity store = store(main);
        store.findViewById(R.id.btnBuyCoins2).performClick();
        // A recorded coin pack adds 3000 coins (500 to 3500) without starting a purchase flow.
        assertEquals("Coins 3500", text(store, R.id.store_total_coins));
        store.findViewById(R.id.btnRestoreBoughtItems).performClick();
        assertTrue(prefs.isItemsUnlocked());
        assertEquals(View.VISIBLE, vis(store, R.id.extra_elements_set_is_bought));
        assertNull(shadowOf(store).getLastIntentSenderRequest());
        // Of the two recorded purchases, one is still listed after the store has applied them.
        assertEquals(1, Host.billing.getPurchases(3, "", "", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
        store.findViewById(R.id.store_back).performClick();
        assertTrue(store.isFinishing());
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
        // The main screen shows the new total after the store closes.
        assertEquals("3500", text(main, R.id.main_game_coins));
    }

    @Test
    public void storePurchaseFlowAppliesOnlyAPaidResult() throws Exception {
        StoreActivity store = store(Host.launch());
        store.findViewById(R.id.btnBuyCoins1).performClick();
        // Buying coins with nothing recorded starts the billing flow and shows the processing
        // overlay.
        IntentSenderRequest flow = shadowOf(store).getLastIntentSenderRequest();
        assertEquals(View.VISIBLE, vis(store, R.id.processingPlace));
        // A cancelled flow shows no toast and hides the overlay.
        shadowOf(store).callOnActivityResult(flow.requestCode, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, vis(store, R.id.processingPlace));
        // An error code shows a toast with that code and changes no coins.
        shadowOf(store).callOnActivityResult(flow.requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));
        assertEquals("Error response code for buying product. Code=6", ShadowToast.getTextOfLatestToast());
        assertEquals(500, prefs.getGameCoins());
        // A paid reply adds 1000 coins.
        shadowOf(store).callOnActivityResult(flow.requestCode, Activity.RESULT_OK, paid("purchase_coins_1"));
        assertEquals("Coins 1500", text(store, R.id.store_total_coins));
    }

    @Test
    public void storeSellsTheExtraSetWhichUnlocksItsElementsAndDropsAds() throws Exception {
        prefs.setDiscoveredItems("69");
        MainActivity main = Host.launch();
        StoreActivity store = store(main);
        store.findViewById(R.id.btnRestoreBoughtItems).performClick();
        // Restoring with nothing bought shows this toast.
        assertEquals("Bought elements not found.", ShadowToast.getTextOfLatestToast());
        store.findViewById(R.id.btnBuyExtraItems).performClick();
        shadowOf(store).callOnActivityResult(shadowOf(store).getLastIntentSenderRequest().requestCode,
                Activity.RESULT_OK, paid("purchase_extra_items_set"));
        assertEquals(View.VISIBLE, vis(store, R.id.extra_elements_set_is_bought));
        // GONE is 8, INVISIBLE is 4 and VISIBLE is 0, so 8 & 8 = 8 only when both buttons are
        // GONE, and anything else gives 0.
        assertEquals(View.GONE, vis(store, R.id.btnBuyExtraItems) & vis(store, R.id.btnRestoreBoughtItems));
        store.finish();
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);

        ItemInfoListActivity list = open(main, R.id.btn_show_items_info_list, ItemInfoListActivity.class);
        // Owning the set hides the ads on the list, info and search screens.
        assertEquals(View.GONE, vis(list, R.id.item_info_list_ad_view));
        assertEquals(View.GONE, vis(info(list, "Flying fish"), R.id.item_info_ad_view));
        assertEquals(View.GONE, vis(open(main, R.id.btn_goto_search, SearchActivity.class), R.id.search_ad_view));
    }
}
