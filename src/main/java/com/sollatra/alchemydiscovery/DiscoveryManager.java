/*
 * Central static store of recipe data and player progress. Recipe data from AlchemyRecipes is
 * turned into lazily built, process-wide maps: element by id, category by id, category id to its
 * ingredient-id set, element id to its CombinationGroup, and ingredient to a hint category.
 * Progress lives in discoveredList and discoveredMap, filled on first access with the four
 * starting elements plus the ids saved in PreferenceStore. knownIds holds recipe ids read from the
 * store. A cache is rebuilt only after clearCaches, clearElementList or saveDiscoveredOrder sets
 * it back to null.
 */
package com.sollatra.alchemydiscovery;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class DiscoveryManager {

	/**
	 * Category id mapped to the set of element ids in that group, filled by getIngredientMap.
	 */
	private static HashMap<Integer, HashSet<Integer>> ingredientMap;
	private static HashMap<Integer, CombinationGroup> combinationMap;
	private static HashMap<Integer, Category> categoryMap;
	private static HashMap<Integer, Element> elementMap;
	/**
	 * Always created, filled and cleared together with discoveredList; the list keeps discovery
	 * order and the map serves id lookups.
	 */
	private static HashMap<Integer, Element> discoveredMap;
	private static ArrayList<Element> discoveredList;
	/**
	 * Ingredient id mapped to the first non-hidden category that lists it, built by findHint.
	 */
	private static HashMap<Integer, Category> ingredientCategoryMap;

	private static List<Element> sortedElements;
	private static HashSet<Integer> knownIds;
	private static Boolean resetFlag = false;
	private static Boolean hintsEnabled = false;

	/**
	 * Builds the hint map on its first call and returns null for an id that is in no non-hidden
	 * group. When an ingredient appears in several groups, the first non-hidden category in
	 * getCategories order wins; for example, an id in hidden category 2 and in visible categories
	 * 5 and 7 maps to 5.
	 */
	public static Category findHint(int elementId) {

		if (ingredientCategoryMap == null) {
			ingredientCategoryMap = new HashMap<Integer, Category>();
			ArrayList<Category> categories = AlchemyRecipes.getCategories();
			HashMap<Integer, ArrayList<Integer>> groups = AlchemyRecipes.getGroups();

			for (Category category : categories) {
				// skip hidden categories
				if (category.isHidden()) {
					continue;
				}

				ArrayList<Integer> groupIngredients = groups.get(Integer.valueOf(category.getId()));
				for (Integer ingredient : groupIngredients) {
					if (!ingredientCategoryMap.containsKey(ingredient)) {
						ingredientCategoryMap.put(ingredient, category);
					}
				}
			}
		}

		Category result = null;

		if (ingredientCategoryMap.containsKey(elementId)) {
			result = ingredientCategoryMap.get(elementId);
		}

		return result;
	}

	public static Boolean getHintsEnabled() {
		return hintsEnabled;
	}

	/**
	 * Matches the selection against the ingredients as a multiset. The counts must be equal and no
	 * result may be locked. Each selected element then removes one matching id from a copy of the
	 * ingredient list, so the recipe's own list stays unchanged. For example, recipe [3, 3, 5]
	 * with selection [3, 5, 3] empties the copy and returns true; selection [3, 5, 5] leaves [3]
	 * and returns false.
	 */
	public static Boolean isCombinationSatisfied(Combination combination, ArrayList<Element> elementList, Boolean onlyFullCombinations,
			CoinManager coinManager) {

		if (combination.getIngredientIds().size() != elementList.size()) {
			return false;
		}

		for (Integer i : combination.getResultIds()) {
			if (coinManager.isLockedItem(getElementMap().get(i), onlyFullCombinations)) {
				return false;
			}
		}

		List<Integer> targetCombination = new ArrayList<Integer>();

		for (Integer targetId : combination.getIngredientIds()) {
			targetCombination.add(targetId);
		}

		for (Element e : elementList) {
			// The index advances only on a miss, and the break means each selected element
			// consumes at most one id.
			for (Integer i = 0; i < targetCombination.size();) {
				if (targetCombination.get(i).intValue() == e.getId()) {
					targetCombination.remove(i.intValue());
					break;
				}
				i += 1;
			}
		}

		return targetCombination.size() == 0;
	}

	/**
	 * Applies the same rule as DiscoveryBuilder.filterByCondition, but to every element from
	 * AlchemyRecipes.getElements in that order rather than to one category.
	 */
	public static ArrayList<Element> listAvailableElements(Context context, boolean isLocked, PreferenceStore store) {

		ArrayList<Element> filteredList = new ArrayList<Element>();
		ArrayList<Element> unsortedList = AlchemyRecipes.getElements();
		HashMap<Integer, Element> discoveredMap = DiscoveryManager.getDiscoveredMap(context);
		CoinManager coinManager = new CoinManager();

		for (Element element : unsortedList) {

			// skip discovered
			if (discoveredMap.containsKey(Integer.valueOf(element.getId()))) {
				continue;
			}

			// skip not discoverable
			if (!DiscoveryManager.isDiscoverable(element.getId(), context)) {
				continue;
			}

			// keep elements whose locked state matches
			boolean desiredState = isLocked;
			boolean currentState = coinManager.isLockedFor(element, store);

			if (currentState == desiredState) {
				filteredList.add(new Element(element.getId(), element.getName(), element.getImageName()));
			}
		}

		return filteredList;
	}

	/**
	 * Merges stored ids into the existing set and never clears it, so repeated calls only grow it.
	 * A null or empty stored value returns the current set unchanged, and a piece that is not an
	 * integer makes parseInt throw NumberFormatException.
	 */
	public static HashSet<Integer> loadKnownIds(Context context) {

		if (knownIds == null) {
			knownIds = new HashSet<Integer>();
		}

		PreferenceStore store = new PreferenceStore(context);
		String storeValue = store.getUnlockedRecipes();

		if (storeValue == null || storeValue.length() == 0) {
			return knownIds;
		}

		String[] serializedIds = storeValue.split(",");
		for (String s : serializedIds) {
			Integer i = Integer.parseInt(s);
			if (!knownIds.contains(i)) {
				knownIds.add(i);
			}
		}

		return knownIds;
	}

	/**
	 * Concatenates the usedIn lists of the given elements, so a recipe using two of them appears
	 * twice. Each element id must be a key of the combination map, or cg is null.
	 */
	public static List<Combination> collectCombinations(List<Element> sortedSet) {

		List<Combination> comboList = new ArrayList<Combination>();
		HashMap<Integer, CombinationGroup> dict = DiscoveryManager.getCombinationMap();

		for (Element i : sortedSet) {
			CombinationGroup cg = dict.get(Integer.valueOf(i.getId()));
			for (Combination c : cg.getUsedIn()) {
				comboList.add(c);
			}
		}

		return comboList;
	}

	public static void setHintsEnabled(Boolean value) {
		hintsEnabled = value;
	}

	/**
	 * A category counts as active when any id in its group is already discovered or has a
	 * producing recipe that is ready now.
	 */
	private static boolean hasKnownIngredient(Category category, Context context) {

		HashMap<Integer, ArrayList<Integer>> groups = AlchemyRecipes.getGroups();
		ArrayList<Integer> groupIngredients = groups.get(Integer.valueOf(category.getId()));

		for (Integer i : groupIngredients) {
			if (getDiscoveredMap(context).containsKey(i.intValue())) {
				return true;
			} else if (DiscoveryBuilder.isUnlockable(i, context)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Same rule as DiscoveryBuilder.isReachable, reached through canDiscoverWith.
	 */
	private static boolean isDiscoverable(int elementId, Context context) {

		HashMap<Integer, CombinationGroup> reactionMap = DiscoveryManager.getCombinationMap();

		if (!reactionMap.containsKey(elementId)) {
			return false;
		}

		CombinationGroup group = reactionMap.get(Integer.valueOf(elementId));

		for (Combination combination : group.getProducedBy()) {
			if (canDiscoverWith(elementId, combination, context)) {
				return true;
			}
		}

		return false;
	}

	private static boolean canDiscoverWith(int elementId, Combination combination, Context context) {

		for (Integer ingredientId : combination.getIngredientIds()) {
			if (!getDiscoveredMap(context).containsKey(ingredientId)) {
				return false;
			}
		}

		for (Integer resultId : combination.getResultIds()) {
			if (resultId == elementId) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Scans every reaction. Each break adds a recipe at most once per list even when it lists id
	 * twice, and a recipe that has id both as ingredient and result goes into both lists.
	 */
	private static CombinationGroup buildCombinationGroup(int id) {

		CombinationGroup cg = new CombinationGroup();
		List<Combination> comboList = AlchemyRecipes.getReactions();

		for (Combination c : comboList) {
			for (Integer ingredientId : c.getIngredientIds()) {
				if (id != ingredientId.intValue()) {
					continue;
				}
				cg.addUsedIn(c);
				break;
			}

			for (Integer resultId : c.getResultIds()) {
				if (id != resultId.intValue()) {
					continue;
				}
				cg.addProducedBy(c);
				break;
			}
		}

		return cg;
	}

	public static Boolean getResetFlag() {
		return resetFlag;
	}

	/**
	 * Reloads the set through loadKnownIds and writes it back comma-joined. HashSet iteration
	 * order is unspecified, so {4, 12} may be stored as "4,12" or "12,4".
	 */
	public static void saveKnownIds(Context context) {

		HashSet<Integer> idSet = DiscoveryManager.loadKnownIds(context);
		StringBuilder builder = new StringBuilder();

		for (Integer i : idSet) {
			if (builder.length() > 0) {
				builder.append(",");
			}
			builder.append(Integer.toString(i.intValue()));
		}

		PreferenceStore store = new PreferenceStore(context);
		store.setUnlockedRecipes(builder.toString());
	}

	public static void setResetFlag(Boolean value) {
		resetFlag = value;
	}

	/**
	 * Copies each group list into a HashSet for constant-time contains, which collapses duplicate
	 * ids.
	 */
	public static HashMap<Integer, HashSet<Integer>> getIngredientMap() {

		if (ingredientMap == null) {

			ingredientMap = new HashMap<Integer, HashSet<Integer>>();
			HashMap<Integer, ArrayList<Integer>> groups = AlchemyRecipes.getGroups();

			for (Integer groupId : groups.keySet()) {

				HashSet<Integer> set = new HashSet<Integer>();
				ArrayList<Integer> integerSet = groups.get(groupId);

				ingredientMap.put(groupId, set);

				for (Integer integer : integerSet) {
					ingredientMap.get(groupId).add(integer);
				}
			}
		}

		return ingredientMap;
	}

	/**
	 * Sorts the list returned by AlchemyRecipes.getElements in place and caches it, so the locale
	 * of the first caller's context fixes the order until clearElementList runs.
	 */
	public static List<Element> getSortedElements(Context context) {

		if (sortedElements != null) {
			return sortedElements;
		}

		sortedElements = AlchemyRecipes.getElements();
		NameComparator comparator = new NameComparator(context);
		Collections.sort(sortedElements, comparator);

		return sortedElements;
	}

	/**
	 * Starts with the four starting elements, then appends stored ids in their stored order. Ids
	 * already present, and ids not in the element map, are skipped; for example, a stored "12,
	 * 3,12" adds 12 once and skips 3 because it is a starter. trim lets spaces after the commas
	 * parse.
	 */
	public static ArrayList<Element> getDiscoveredElements(Context context) {

		if (discoveredList != null) {
			return discoveredList;
		}

		discoveredList = new ArrayList<Element>();
		discoveredMap = new HashMap<Integer, Element>();

		ArrayList<Element> startingElements = DiscoveryManager.getStartingElements();

		for (Element el : startingElements) {
			if (discoveredMap.containsKey(Integer.valueOf(el.getId()))) {
				continue;
			}
			discoveredList.add(el);
			discoveredMap.put(Integer.valueOf(el.getId()), el);
		}

		PreferenceStore store = new PreferenceStore(context);
		String itemListText = store.getDiscoveredItems();

		// Null means nothing has been saved yet, so only the starters are returned.
		if (itemListText == null) {
			return discoveredList;
		}

		String[] ids = itemListText.split(",");

		for (String s : ids) {

			Integer id = Integer.parseInt(s.trim());

			if (discoveredMap.containsKey(id) || !getElementMap().containsKey(id)) {
				continue;
			}

			Element e = getElementMap().get(id);
			discoveredList.add(e);
			discoveredMap.put(Integer.valueOf(e.getId()), e);
		}

		return discoveredList;
	}

	public static HashMap<Integer, Category> getCategoryMap() {

		if (categoryMap != null) {
			return categoryMap;
		}

		categoryMap = new HashMap<Integer, Category>();
		ArrayList<Category> list = AlchemyRecipes.getCategories();

		for (Category category : list) {
			if (categoryMap.containsKey(Integer.valueOf(category.getId()))) {
				continue;
			}
			categoryMap.put(Integer.valueOf(category.getId()), category);
		}

		return categoryMap;
	}

	public static HashMap<Integer, Element> getElementMap() {

		if (elementMap != null) {
			return elementMap;
		}

		elementMap = new HashMap<Integer, Element>();
		ArrayList<Element> list = AlchemyRecipes.getElements();

		for (Element element : list) {
			if (elementMap.containsKey(Integer.valueOf(element.getId()))) {
				continue;
			}
			elementMap.put(Integer.valueOf(element.getId()), element);
		}

		return elementMap;
	}

	/**
	 * Calls getDiscoveredElements for its side effect of loading both caches, then returns the
	 * shared map.
	 */
	public static HashMap<Integer, Element> getDiscoveredMap(Context context) {

		getDiscoveredElements(context);

		return discoveredMap;
	}

	/**
	 * Looks up ids 1 to 4 in the element map, and their order becomes the first four entries of
	 * the discovered list; an id missing from the map becomes a null entry.
	 */
	public static ArrayList<Element> getStartingElements() {

		Element element1 = getElementMap().get(Integer.valueOf(1));
		Element element2 = getElementMap().get(Integer.valueOf(2));
		Element element3 = getElementMap().get(Integer.valueOf(3));
		Element element4 = getElementMap().get(Integer.valueOf(4));

		ArrayList<Element> elements = new ArrayList<Element>();
		elements.addAll(Arrays.asList(element1, element2, element3, element4));

		return elements;
	}

	/**
	 * Writes the ids in discovery order, so starters plus 12 give "1,2,3,4,12". Both caches are
	 * then dropped so the next read reloads them from the store.
	 */
	public static void saveDiscoveredOrder(Context context) {

		PreferenceStore store = new PreferenceStore(context);
		StringBuilder builder = new StringBuilder();

		ArrayList<Element> elements = getDiscoveredElements(context);

		for (Element element : elements) {
			if (builder.length() > 0) {
				builder.append(",");
			}
			builder.append(Integer.toString(element.getId()));
		}

		String itemListText = builder.toString();

		store.setDiscoveredItems(itemListText);

		discoveredList = null;
		discoveredMap = null;
	}

	/**
	 * Keeps getCategories order; hidden categories are not filtered out here, only categories with
	 * no active ingredient.
	 */
	public static ArrayList<Category> listAvailableCategories(Context context) {

		ArrayList<Category> filteredList = new ArrayList<Category>();
		ArrayList<Category> categoriesList = AlchemyRecipes.getCategories();

		for (Category category : categoriesList) {

			// hide inactive categories
			if (!DiscoveryManager.hasKnownIngredient(category, context)) {
				continue;
			}

			filteredList.add(category);
		}

		return filteredList;
	}

	/**
	 * Resets progress state only; the recipe maps and sortedElements stay cached.
	 */
	public static void clearCaches() {
		discoveredList = null;
		discoveredMap = null;
		knownIds = null;
	}

	public static void clearElementList() {
		sortedElements = null;
	}

	/**
	 * Builds one group per element, and each group scans every reaction, so the first call costs
	 * elements times reactions.
	 */
	public static HashMap<Integer, CombinationGroup> getCombinationMap() {

		if (combinationMap != null) {
			return combinationMap;
		}

		combinationMap = new HashMap<Integer, CombinationGroup>();
		ArrayList<Element> list = AlchemyRecipes.getElements();

		for (Element element : list) {
			CombinationGroup cg = buildCombinationGroup(element.getId());
			combinationMap.put(element.getId(), cg);
		}

		return combinationMap;
	}

}
