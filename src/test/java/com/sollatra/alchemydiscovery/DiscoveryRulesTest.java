/*
 * Checks the discovery rules with Robolectric against the real tables: recipe matching, the order
 * of discovered elements, hints, a category's grid, points, progress reset and localized names.
 * Each test starts from freshProcess, so static caches left by an earlier test play no part, and
 * each works through a PreferenceStore on the test application. Helpers turn id lists into
 * elements and element lists back into comma-separated ids, so the expected orders read as plain
 * strings.
 */
package com.sollatra.alchemydiscovery;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under combining, the grid, item info and the settings, on the game's own data. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryRulesTest {
    private Context context;
    private PreferenceStore store;
    private final CoinManager coins = new CoinManager();

    @Before
    public void setUp() {
        // Must run before anything reads DiscoveryManager, because its caches are static and would
        // keep the state of the last test.
        Host.freshProcess();
        context = RuntimeEnvironment.getApplication();
        store = new PreferenceStore(context);
    }

    /**
     * Looks each id up in DiscoveryManager's element map, so an unknown id puts null in the list.
     */
    private static ArrayList<Element> els(int... ids) {
        ArrayList<Element> list = new ArrayList<Element>();
        for (int id : ids) list.add(DiscoveryManager.getElementMap().get(id));
        return list;
    }

    private static String ids(List<Element> list) {
        StringBuilder out = new StringBuilder();
        // The comma goes before every id but the first, so two elements give "1,2".
        for (Element e : list) out.append(out.length() > 0 ? "," : "").append(e.getId());
        return out.toString();
    }

    /** The first recipe that makes the element. */
    private static Combination recipe(int resultId) {
        // Takes the first of the recipes listed as producing the element.
        return DiscoveryManager.getCombinationMap().get(resultId).getProducedBy().get(0);
    }

    private boolean fits(int resultId, boolean setBought, int... ids) {
        return DiscoveryManager.isCombinationSatisfied(recipe(resultId), els(ids), setBought, coins);
    }

    @Test
    public void recipeMatchesItsIngredientsAsAMultisetAndLockedResultsWaitForTheSet() {
        assertTrue(fits(7, false, 3, 3));       // Air+Air=Wind
        assertFalse(fits(7, false, 3, 1));      // one Air is not two
        assertTrue(fits(5, false, 2, 1));       // Fire+Water=Steam in any order
        assertFalse(fits(5, false, 1, 2, 3));
        assertFalse(fits(27, false, 4, 2));     // Earth+Water+Stone_tools=Well
        assertFalse(fits(1001, false, 72, 72)); // Reptiles+Reptiles=Dinosaurs, extra set
        assertTrue(fits(1001, true, 72, 72));
    }

    @Test
    public void discoveredElementsStartWithTheFourThenKeepTheStoredOrder() {
        // Spaces around ids are trimmed and the unknown 99999 is dropped. The repeated 5 and the
        // starting 3 each appear once, and 1 to 4 always lead.
        store.setDiscoveredItems(" 9,5 ,3,99999,5, 7");
        assertEquals("1,2,3,4,9,5,7", ids(DiscoveryManager.getDiscoveredElements(context)));
        assertFalse(DiscoveryManager.getDiscoveredMap(context).containsKey(99999));
        // Writing back stores the cleaned order, so reading the store gives the same seven ids.
        DiscoveryManager.saveDiscoveredOrder(context);
        assertEquals("1,2,3,4,9,5,7", store.getDiscoveredItems());
    }

    @Test
    public void hintIsTheFirstShownCategoryOfEveryElement() {
        // Steam is only in Elements. Dinosaurs is in Animals and the hidden Extra and gets
        // Animals, and Moldavite gets Landscape.
        assertEquals(1, DiscoveryManager.findHint(5).getId());
        assertEquals(5, DiscoveryManager.findHint(1001).getId());
        assertEquals(2, DiscoveryManager.findHint(1014).getId());
        for (Element e : AlchemyRecipes.getElements()) {
            assertFalse(e.getName(), DiscoveryManager.findHint(e.getId()).isHidden());
        }
        assertNull(DiscoveryManager.findHint(99999));
    }

    @Test
    public void gridListsDiscoveredThenMakeableThenLocked() {
        // Fire, Water, Air, Earth; Hot air, Steam, Sun, Wind; Storm cloud (not makeable) absent
        assertEquals("1,2,3,4,6,5,8,7", ids(DiscoveryBuilder.getDiscoveryList(1, context, store)));
        // The store is changed before the caches are cleared, so the lookups that follow see only
        // Reptiles besides the four starting elements.
        store.setDiscoveredItems("72");
        DiscoveryManager.clearCaches();
        // Reptiles; Bird, Sea snake; Dinosaurs locked
        assertEquals("72,76,75,1001", ids(DiscoveryBuilder.getDiscoveryList(5, context, store)));
        store.setItemsUnlocked();
        // Once the set is bought, Dinosaurs no longer goes last and takes its place by name,
        // between Bird and Sea snake.
        assertEquals("72,76,1001,75", ids(DiscoveryBuilder.getDiscoveryList(5, context, store)));
    }

    @Test
    public void coinsArePaidOnlyForNewResults() {
        // Three ingredients pay 15 on a fresh store whose balance starts at 500, which gives 515.
        assertEquals(15, coins.payForDiscovery(recipe(23), context)); // Water+Fire+Earth
        assertEquals(515, store.getGameCoins());
        store.setDiscoveredItems("5,112");
        store.setUnlockedRecipes("7");
        DiscoveryManager.clearCaches();
        assertEquals(0, coins.payForDiscovery(recipe(5), context));  // Steam known
        assertEquals(0, coins.payForDiscovery(recipe(7), context));  // Wind's recipe bought
        assertEquals(10, coins.payForDiscovery(recipe(112), context)); // Plank known, Sawdust new
        // This is 515 plus the 10 just paid; the two refused calls added nothing.
        assertEquals(525, store.getGameCoins());
        assertEquals(330, coins.getCost(recipe(23)));
        assertEquals(220, coins.getCost(recipe(5)));
        assertTrue(coins.isLockedItem(els(1001).get(0), false));
        assertFalse(coins.isLockedItem(els(1001).get(0), true));
        assertFalse(coins.isLockedItem(els(164).get(0), false));
        coins.grantLargeBonus(context);
        coins.grantSmallBonus(context);
        assertEquals(2025, store.getGameCoins());
    }

    @Test
    public void resetProgressKeepsTheSettings() {
        store.setItemColumns(3);
        store.setSoundEnabled(false);
        store.setLocalization("de");
        store.setShowGuideDialog(false);
        store.setItemsUnlocked();
        store.setGameCoins(900);
        store.setDiscoveredItems("5");
        store.setActivityViews("10-200-5");
        store.setUnlockedRecipes("7");
        store.setSelectedCategory(4);
        // Progress goes back to the start: 500 coins and no stored discoveries, field, recipes or
        // category. The settings set above stay as they were.
        store.resetProgress();
        assertEquals(500, store.getGameCoins());
        assertNull(store.getDiscoveredItems());
        assertNull(store.getActivityViews());
        assertNull(store.getUnlockedRecipes());
        assertEquals(-1, store.getSelectedCategory());
        assertEquals(3, store.getItemColumns());
        assertFalse(store.isSoundEnabled());
        assertEquals("de", store.getLocalization());
        assertFalse(store.isShowGuideDialog());
        assertTrue(store.isItemsUnlocked());
    }

    @Test
    public void namesFollowTheStoredLanguageAndSortStartingElementsFirst() {
        ArrayList<Element> list = els(7, 5, 3, 8, 6, 1);
        // The code is trimmed and lowercased before use, so "  DE " selects the German names.
        store.setLocalization("  DE ");
        assertEquals("Feuer", LocaleNames.getItemName(1, context));
        assertEquals("Tiere", LocaleNames.getCategoryName(5, context));
        // The starting elements 1 to 4 come first, and each group is sorted by its name in the
        // current language.
        Collections.sort(list, new NameComparator(context));
        assertEquals("1,3,5,6,8,7", ids(list)); // Feuer, Luft; Dampf, Heiße Luft, Sonne, Wind
        store.setLocalization(null);
        Collections.sort(list, new NameComparator(context));
        assertEquals("1,3,6,5,8,7", ids(list)); // Fire, Air; Hot air, Steam, Sun, Wind
        // With an unknown code, elements fall back to their raw name with underscores, and
        // categories fall back to their table name.
        store.setLocalization("fr");
        assertEquals("Hot_air", LocaleNames.getItemName(6, context));
        assertEquals("Animals", LocaleNames.getCategoryName(5, context));
    }
}
