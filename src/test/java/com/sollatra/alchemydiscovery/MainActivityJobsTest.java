/*
 * Plays the main screen through touch events sent to the decor view, then checks the placed items,
 * the grid, the coins, the stored preferences and the dialogs and activities that were started.
 * The helpers turn screen state into strings such as "Fire@116,191" so one assertEquals covers the
 * order and the positions together. touch idles the looper after every event, and drop also waits
 * on the real clock, because the app measures double taps with System.currentTimeMillis(). Each
 * test launches through Host and reads PreferenceStore again, so it checks what was saved as well
 * as what is shown.
 */
package com.sollatra.alchemydiscovery;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's jobs, played with touches on the screen. Grid tiles are 64 x 85 px below the
 * 96 px header, so the first tile's centre is (32, 138).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {

    /**
     * Builds a new store on each call so the values read are the ones saved at that moment.
     */
    private static PreferenceStore prefs() {
        return new PreferenceStore(RuntimeEnvironment.getApplication());
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<PlacedItem> items(MainActivity a) {
        return ((MainActivityView) a.findViewById(R.id.main_activity_view)).getItemViews();
    }

    /**
     * Lists the field items in the view's own order as "Name@x,y", so the order and the
     * coordinates are both compared.
     */
    private static String field(MainActivity a) {
        List<String> out = new ArrayList<String>();
        for (PlacedItem p : items(a)) {
            out.add(p.getItem().getName() + "@" + p.getPosX() + "," + p.getPosY());
        }
        return out.toString();
    }

    private static String names(MainActivity a) {
        // Removes the "@x,y" parts and keeps the names in field order.
        return field(a).replaceAll("@\\d+,\\d+", "");
    }

    /**
     * Reads the names from the grid adapter, not from the child views, so entries that are
     * scrolled off screen still count.
     */
    private static String grid(MainActivity a) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < a.itemsGrid.getAdapter().getCount(); i++) {
            out.add(((Element) a.itemsGrid.getAdapter().getItem(i)).getName());
        }
        return out.toString();
    }

    /** The drawable a grid tile or a category icon shows. */
    private static int image(View v) {
        // A grid tile is the ImageView itself, while a category bar entry holds its image in a
        // child view.
        ImageView view = v instanceof ImageView ? (ImageView) v : (ImageView) v.findViewById(R.id.main_activity_categories_list_item_image);
        // getCreatedFromResId gives the drawable resource the bitmap was decoded from, which is
        // compared with R.drawable ids.
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    private static String started(MainActivity a) {
        // Takes the next recorded started intent and removes it, so a second call sees the one
        // after it.
        return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
    }

    /** A finger on the screen at (x, y). */
    private static void touch(MainActivity a, int action, int x, int y) {
        // Down time, event time and meta state are all 0. Dispatching to the decor view sends the
        // event through the whole view tree, as a real touch would.
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        Host.idle();
    }

    /**
     * With times = 2 the two down/up pairs come close together in real time, so the app sees a
     * double tap.
     */
    private static void tap(MainActivity a, int x, int y, int times) {
        for (int i = 0; i < times; i++) {
            touch(a, ACTION_DOWN, x, y);
            touch(a, ACTION_UP, x, y);
        }
    }

    /**
     * Returns the first item with that name, or null, which would make the touch overload below
     * throw.
     */
    private static PlacedItem on(MainActivity a, String name) {
        for (PlacedItem p : items(a)) {
            if (p.getItem().getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    private static void touch(MainActivity a, int action, PlacedItem p) {
        // Touches the centre of the item, from its position and size.
        touch(a, action, p.getPosX() + p.getWidth() / 2, p.getPosY() + p.getHeight() / 2);
    }

    /**
     * A drag that starts 300 ms after the last touch, so two drops are no double tap. The app reads
     * System.currentTimeMillis(), the real clock here, so the test also waits for real.
     */
    private static void drop(MainActivity a, String from, String onto) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Thread.sleep(300);
        // There is no ACTION_MOVE between the press on one item and the release on the other.
        touch(a, ACTION_DOWN, on(a, from));
        touch(a, ACTION_UP, on(a, onto));
    }

    @Test
    public void startShowsFirstScreenAndGuideUntilOk() throws Exception {
        MainActivity a = Host.launch();
        // The activity window must be fullscreen.
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // On a first start the four basic items lie in a block with 52 px steps: x 116 and 168, y
        // 191 and 243.
        assertEquals("[Fire@116,191, Water@168,191, Air@116,243, Earth@168,243]", field(a));
        assertEquals("500", text(a, R.id.main_game_coins));
        // Discovered items over the total.
        assertEquals("4 / 178", text(a, R.id.main_game_status));
        assertEquals("Elements", text(a, R.id.main_activity_category_caption));
        RecyclerView bar = a.findViewById(R.id.main_activity_categories);
        assertEquals(2, bar.getAdapter().getItemCount());
        assertEquals(R.drawable.category_elements, image(bar.getChildAt(0)));
        assertEquals(R.drawable.category_landscape, image(bar.getChildAt(1)));
        // The grid lists eight elements while only four are discovered.
        assertEquals("[Fire, Water, Air, Earth, Hot_air, Steam, Sun, Wind]", grid(a));
        // A first start opens the guide dialog.
        assertEquals("How to play", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());

        // A second launch shows the guide again, because it has not been confirmed yet.
        Host.launch();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        ((AlertDialog) guide).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        // The OK button stores that the guide should no longer be shown.
        assertFalse(prefs().isShowGuideDialog());
        Host.launch();
        // After OK a new launch opens no new dialog: the latest one is still the old guide, now
        // hidden.
        assertSame(guide, ShadowDialog.getLatestDialog());
        assertFalse(guide.isShowing());
    }

    @Test
    public void droppingFireOnWaterMakesSteam() throws Exception {
        MainActivity a = Host.launch();
        drop(a, "Fire", "Water");
        // Fire and Water are gone, Steam is added at the end, and Air and Earth keep their places.
        assertEquals("[Air@116,243, Earth@168,243, Steam@188,211]", field(a));
        // A new discovery adds 10 coins.
        assertEquals("510", text(a, R.id.main_game_coins));
        assertEquals("5 / 178", text(a, R.id.main_game_status));
        // Discovered ids are kept as a comma list, and Steam's id 5 is added.
        assertEquals("1,2,3,4,5", prefs().getDiscoveredItems());
        // The field is saved as x-y-id entries joined by "|". For example "116-243-3" is Air at
        // (116, 243) and "188-211-5" is Steam.
        assertEquals("116-243-3|168-243-4|188-211-5", prefs().getActivityViews());
        // Steam joins the discovered part of the grid, and Storm_cloud, which Steam can now make,
        // is also listed.
        assertEquals("[Fire, Water, Air, Earth, Steam, Hot_air, Storm_cloud, Sun, Wind]", grid(a));
    }

    @Test
    public void coinsRiseFromOneItemAboveTheResult() throws Exception {
        MainActivity a = Host.launch();
        drop(a, "Fire", "Water");
        // Two seconds of looper time let the coins animation finish its rise.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView coins = a.findViewById(R.id.main_activity_coins_animation);
        assertEquals("+10", coins.getText().toString());
        int[] at = new int[2];
        coins.getLocationOnScreen(at);
        // Steam (48 px tall) at y 211: the text starts at 211 - 48 and rises 2 * 40 px.
        assertEquals(211 - 48 - 80, at[1]);
    }

    @Test
    public void combineRefusesNoMatchLockedAndKnownWhenOnlyNew() throws Exception {
        PreferenceStore p = prefs();
        // Item 69 is Fish, which the names assertion below shows. With only-new recipes on, a
        // known result is refused.
        p.setDiscoveredItems("1,2,3,4,5,69");
        p.setActivityViews("120-150-69|120-300-3|250-150-1|250-300-2");
        p.setNewRecipes(true);
        MainActivity a = Host.launch();
        // Air and Water have no recipe. Air and Fish need the locked set. Fire and Water give
        // Steam, which is already discovered.
        drop(a, "Air", "Water");
        drop(a, "Air", "Fish");
        drop(a, "Fire", "Water");
        assertEquals("[Fish, Water, Air, Fire]", names(a));
        assertEquals("500", text(a, R.id.main_game_coins));
        // None of the three drops saved a discovery.
        assertEquals("1,2,3,4,5,69", p.getDiscoveredItems());

        // Unlocking the set lets Air and Fish make Flying_fish (id 1013) for 10 coins.
        p.setItemsUnlocked();
        drop(a, "Air", "Fish");
        assertEquals("[Water, Fire, Flying_fish]", names(a));
        assertEquals("510", text(a, R.id.main_game_coins));
        assertEquals("1,2,3,4,5,69,1013", p.getDiscoveredItems());

        // With only-new recipes off, the known Steam is made again but pays no coins, so the total
        // stays 510.
        p.setNewRecipes(false);
        drop(a, "Fire", "Water");
        assertEquals("[Flying_fish, Steam]", names(a));
        assertEquals("510", text(a, R.id.main_game_coins));
    }

    @Test
    public void gridTileDraggedPastTheGridIsDroppedOnTheField() throws Exception {
        MainActivity a = Host.launch();
        View moving = a.findViewById(R.id.main_activity_moving_item);
        // The first tile's centre, as worked out in the class comment.
        touch(a, ACTION_DOWN, 32, 138);
        // After 200 ms of holding, the tile is pressed and the floating copy is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(a.itemsGrid.getChildAt(0).isPressed());
        assertEquals(View.VISIBLE, moving.getVisibility());
        // Moving past the grid puts Fire on the field as a fifth item and hides the floating copy.
        touch(a, ACTION_MOVE, 260, 400);
        assertEquals(5, items(a).size());
        assertEquals(View.GONE, moving.getVisibility());
        // The touch was 16 px right of the image's left edge (32 - 16) and 42 px below the tile's
        // top (138 - 96). So releasing at (260, 400) places Fire at (244, 358).
        touch(a, ACTION_UP, 260, 400);
        // Held 42 px below the tile's top, the image centred in the 64 px column.
        assertEquals("Fire@244,358", field(a).replaceAll(".*, |]", ""));
    }

    @Test
    public void fieldDoubleTapsHeaderDropClearAndReload() throws Exception {
        MainActivity a = Host.launch();
        // Pressing Earth and releasing it at (190, 100) takes Earth off the field.
        touch(a, ACTION_DOWN, on(a, "Earth"));
        touch(a, ACTION_UP, 190, 100);
        // A double tap on Fire at (132, 207) adds a copy 16 px right and 16 px down.
        tap(a, 132, 207, 2);
        // A double tap on an empty spot at (250, 400) adds the four basic items in a block whose
        // top-left is 44 px up and left: 206 and 258 across, 356 and 408 down.
        tap(a, 250, 400, 2);
        String expected = "[Water@168,191, Air@116,243, Fire@116,191, Fire@132,207, "
                + "Fire@206,356, Water@258,356, Air@206,408, Earth@258,408]";
        assertEquals(expected, field(a));
        // A new launch rebuilds the same field from the saved layout.
        assertEquals(expected, field(Host.launch()));

        a = Host.launch();
        // Clearing empties the field, and a relaunch shows that the empty field was saved.
        a.findViewById(R.id.btn_clear_items).performClick();
        assertEquals("[]", field(a));
        assertEquals("[]", field(Host.launch()));
    }

    @Test
    public void copyingAnItemLeavesNoItemHeldForGridTouches() throws Exception {
        MainActivity a = Host.launch();
        // The double tap copies an item. The later grid tap must not drop anything onto the field.
        tap(a, 132, 207, 2);
        String copied = field(a);
        tap(a, 32, 138, 1);
        assertEquals(copied, field(a));
    }

    @Test
    public void categoryTapSwitchesGridAndCaptionAndIsKept() throws Exception {
        MainActivity a = Host.launch();
        ((RecyclerView) a.findViewById(R.id.main_activity_categories)).getChildAt(1).performClick();
        assertEquals("Landscape", text(a, R.id.main_activity_category_caption));
        assertEquals("[Clay, Hydrothermal_field, Lake, Mountain]", grid(a));
        // Pausing and stopping the activity before the relaunch shows that the chosen category is
        // kept.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(a);
        a = Host.launch();
        assertEquals("Landscape", text(a, R.id.main_activity_category_caption));
        assertEquals("[Clay, Hydrothermal_field, Lake, Mountain]", grid(a));
    }

    @Test
    public void gridTilesOrderImagesAndDoubleTaps() throws Exception {
        PreferenceStore p = prefs();
        // Category 2 with three columns. Among these ids the discovered Landscape item shows
        // first, then the undiscovered ones, then the locked one.
        p.setDiscoveredItems("1,2,3,4,13,17,106");
        p.setSelectedCategory(2);
        p.setItemColumns(3);
        MainActivity a = Host.launch();
        assertEquals("[Mountain, Clay, Hydrothermal_field, Lake, Minerals, Ore, Moldavite]", grid(a));
        assertEquals(R.drawable.mountain, image(a.itemsGrid.getChildAt(0)));
        assertEquals(R.drawable.not_discovered, image(a.itemsGrid.getChildAt(1)));
        assertEquals(R.drawable.locked, image(a.itemsGrid.getChildAt(6)));

        // One tap opens nothing.
        tap(a, 32, 138, 1);
        assertNull(shadowOf(a).getNextStartedActivity());
        // Within the double-tap time of the last tap, this tap opens ItemInfoActivity for
        // Mountain, id 17.
        tap(a, 32, 138, 1);
        assertEquals(17, shadowOf(a).peekNextStartedActivity().getIntExtra("item_id", 0));
        assertEquals(".ItemInfoActivity", started(a));
        // Two rows down in three columns is position 6, the locked Moldavite, and a double tap
        // there opens the store.
        tap(a, 32, 138 + 2 * 85, 2);
        assertEquals(".StoreActivity", started(a));
    }

    @Test
    public void rewardedVideoGrantsCoinsAndAsksForTheNext() throws Exception {
        RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(RuntimeEnvironment.getApplication());
        int asked = ad.getRequestedAdUnits().size();
        MainActivity a = Host.launch();
        assertSame(a, ad.getRewardedVideoAdListener());
        // A launch registers the activity as the listener and asks for one ad.
        assertEquals(asked + 1, ad.getRequestedAdUnits().size());
        Instrumentation i = InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(a);
        i.callActivityOnResume(a);
        // Pausing and resuming does not ask for another ad.
        assertEquals(asked + 1, ad.getRequestedAdUnits().size());

        // The reward is added to the coins at once, but the toast waits until the ad is closed.
        a.onRewarded(new RewardItem(50));
        assertEquals("550", text(a, R.id.main_game_coins));
        assertNull(ShadowToast.getTextOfLatestToast());
        a.onRewardedVideoAdClosed();
        assertEquals("You received 50 coins!", ShadowToast.getTextOfLatestToast());
        // Closing the ad brought two more requests, asked + 3 in all.
        assertEquals(asked + 3, ad.getRequestedAdUnits().size());

        i.callActivityOnPause(a);
        // A reward date 360000 ms (six minutes) in the past makes the next resume ask for one more
        // ad.
        prefs().setRewardedVideoDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new Date().getTime() - 360000)));
        i.callActivityOnResume(a);
        assertEquals(asked + 4, ad.getRequestedAdUnits().size());
    }

    /** 59 discoveries, then Steam: the rate and the like dialog show, in that order. */
    private static MainActivity rateAndLikeAt60() throws Exception {
        // Ids 1 to 4 and 6 to 60 make 59 discoveries, so Steam (id 5) is the 60th.
        String ids = "1,2,3,4";
        for (int id = 6; id <= 60; id++) {
            ids += "," + id;
        }
        prefs().setDiscoveredItems(ids);
        // Turning off the guide leaves only the rate and like dialogs to count.
        prefs().setShowGuideDialog(false);
        MainActivity a = Host.launch();
        drop(a, "Fire", "Water");
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        return a;
    }

    private static void press(int dialog, int button) {
        ((AlertDialog) ShadowDialog.getShownDialogs().get(dialog)).getButton(button).performClick();
        Host.idle();
    }

    /** Another combination shows neither dialog again. */
    private static void assertStopped(MainActivity a) throws Exception {
        drop(a, "Steam", "Air");
        // Steam and Air make Storm_cloud, and Earth is left.
        assertEquals("[Earth, Storm_cloud]", names(a));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
    }

    @Test
    public void rateAndLikeOkGrantCoinsOpenLinksAndStop() throws Exception {
        MainActivity a = rateAndLikeAt60();
        press(0, AlertDialog.BUTTON_POSITIVE);
        // Rating adds 1000 coins to the 510 and opens the app's store listing.
        assertEquals("1510", text(a, R.id.main_game_coins));
        assertEquals("market://details?id=com.sollatra.alchemydiscovery", shadowOf(a).getNextStartedActivity().getDataString());
        press(1, AlertDialog.BUTTON_POSITIVE);
        // Liking adds 500 more and opens the page in a browser.
        assertEquals("2010", text(a, R.id.main_game_coins));
        assertEquals("https://www.facebook.com/example-page", shadowOf(a).getNextStartedActivity().getDataString());
        assertStopped(a);
    }

    @Test
    public void rateAndLikeCancelStopsThemToo() throws Exception {
        MainActivity a = rateAndLikeAt60();
        press(0, AlertDialog.BUTTON_NEGATIVE);
        press(1, AlertDialog.BUTTON_NEGATIVE);
        // Only the 10 coins for Steam were added, and no activity was started.
        assertEquals("510", text(a, R.id.main_game_coins));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertStopped(a);
    }

    @Test
    public void storeClickAndAdRequestGoToTheTracker() throws Exception {
        MainActivity a = Host.launch();
        List<?> hits = ((GameApplication) a.getApplication()).getTracker().getHits();
        // Launching sends exactly one hit, the rewarded video request.
        assertEquals("[{category=Advertising, action=Request for load rewarded video}]", hits.toString());
        a.findViewById(R.id.btn_goto_store).performClick();
        // The store button sends the second hit and opens StoreActivity.
        assertEquals("{category=ButtonClick, action=Goto store button click}", hits.get(1).toString());
        assertEquals(".StoreActivity", started(a));
    }
}
