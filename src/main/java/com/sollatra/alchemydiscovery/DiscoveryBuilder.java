/*
 * Builds the element list shown for one category. Candidates are the category's ingredient ids,
 * taken in the sorted order from DiscoveryManager.getSortedElements. They are split into
 * discovered, reachable and unlocked, and reachable and locked, then concatenated in that order.
 * An element is reachable when some recipe that produces it has every ingredient already
 * discovered. Lock state comes from CoinManager.isLockedFor with the given store.
 */
package com.sollatra.alchemydiscovery;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class DiscoveryBuilder {

	/**
	 * Undiscovered elements with no ready recipe are left out entirely; for example, a category
	 * holding discovered A, reachable unlocked B and unreachable C yields [A, B].
	 */
	public static ArrayList<Element> getDiscoveryList(int categoryId, Context context, PreferenceStore store) {

		ArrayList<Element> combinedList = new ArrayList<Element>();

		ArrayList<Element> possibleList = getPossibleElements(categoryId, context);
		ArrayList<Element> filteredList = filterDiscovered(possibleList, context);
		// Both filters take possibleList rather than filteredList, because each one skips
		// discovered elements on its own.
		ArrayList<Element> filteredListUnlocked = filterByCondition(possibleList, context, false, store);
		ArrayList<Element> filteredListLocked = filterByCondition(possibleList, context, true, store);

		for (Element el : filteredList) {
			combinedList.add(el);
		}

		for (Element el : filteredListUnlocked) {
			combinedList.add(el);
		}

		for (Element el : filteredListLocked) {
			combinedList.add(el);
		}

		return combinedList;
	}

	private static ArrayList<Element> filterDiscovered(ArrayList<Element> appendedElements, Context context) {

		ArrayList<Element> filteredList = new ArrayList<Element>();

		for (Element el : appendedElements) {
			if (DiscoveryManager.getDiscoveredMap(context).containsKey(el.getId())) {
				filteredList.add(el);
			}
		}

		return filteredList;
	}

	/**
	 * locked is the wanted locked state: true keeps locked elements, false keeps unlocked
	 * ones. Only undiscovered elements with a recipe whose ingredients are all discovered pass.
	 */
	public static ArrayList<Element> filterByCondition(ArrayList<Element> appendedElements, Context context, boolean locked,
			PreferenceStore store) {

		ArrayList<Element> filteredList = new ArrayList<Element>();
		HashMap<Integer, Element> discoveredMap = DiscoveryManager.getDiscoveredMap(context);
		CoinManager coinManager = new CoinManager();

		for (Element el : appendedElements) {

			// skip the discovered items
			if (discoveredMap.containsKey(el.getId())) {
				continue;
			}

			// skip elements that cannot be made yet
			if (!DiscoveryBuilder.isReachable(el.getId(), context)) {
				continue;
			}

			boolean isLocked = coinManager.isLockedFor(el, store);
			if (isLocked == locked) {
				// Adds a new Element built from the id, name and image name of el, not el itself.
				filteredList.add(new Element(el.getId(), el.getName(), el.getImageName()));
			}
		}

		return filteredList;
	}

	/**
	 * Returns false for an id with no entry in the combination map, otherwise true as soon as one
	 * producing recipe passes isRecipeReady; DiscoveryManager.hasKnownIngredient uses this to
	 * decide whether a category is shown.
	 */
	public static boolean isUnlockable(int elementId, Context context) {

		HashMap<Integer, CombinationGroup> reactionMap = DiscoveryManager.getCombinationMap();

		if (!reactionMap.containsKey(Integer.valueOf(elementId))) {
			return false;
		}

		CombinationGroup group = reactionMap.get(Integer.valueOf(elementId));

		for (Combination combination : group.getProducedBy()) {
			if (isRecipeReady(combination, elementId, context)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Same test as isRecipeReady, but it scans the result list instead of the result set. A recipe
	 * with no ingredients passes the first loop, so it counts as ready whenever it yields the
	 * element.
	 */
	private static boolean hasReadyRecipe(int elementId, Combination combination, Context context) {
		for (Integer ingredientId : combination.getIngredientIds()) {
			if (!DiscoveryManager.getDiscoveredMap(context).containsKey(ingredientId)) {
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

	// all ingredients are discovered and the combination yields the element
	private static boolean isRecipeReady(Combination combination, int elementId, Context context) {
		for (Integer ingredientId : combination.getIngredientIds()) {
			if (!DiscoveryManager.getDiscoveredMap(context).containsKey(ingredientId)) {
				return false;
			}
		}
		return combination.getResultSet().contains(elementId);
	}

	/**
	 * Keeps the order of the sorted element list and tests membership against the category's id
	 * set from getIngredientMap.
	 */
	private static ArrayList<Element> getPossibleElements(int categoryId, Context context) {

		ArrayList<Element> list = new ArrayList<Element>();
		List<Element> availableElements = DiscoveryManager.getSortedElements(context);
		HashMap<Integer, HashSet<Integer>> ingredientMap = DiscoveryManager.getIngredientMap();

		for (Element element : availableElements) {
			if (ingredientMap.get(Integer.valueOf(categoryId)).contains(element.getId())) {
				list.add(element);
			}
		}

		return list;
	}

	/**
	 * Same rule as isUnlockable, reached through hasReadyRecipe.
	 */
	private static boolean isReachable(int elementId, Context context) {

		HashMap<Integer, CombinationGroup> reactionMap = DiscoveryManager.getCombinationMap();

		if (!reactionMap.containsKey(elementId)) {
			return false;
		}

		for (Combination combination : reactionMap.get(elementId).getProducedBy()) {
			if (hasReadyRecipe(elementId, combination, context)) {
				return true;
			}
		}

		return false;
	}
}
