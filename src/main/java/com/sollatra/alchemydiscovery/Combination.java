/*
 * Holds one recipe: the ingredient ids that combine and the result ids they yield. Results are
 * kept both as an ordered list and as a set, so membership tests do not scan the list.
 */
package com.sollatra.alchemydiscovery;

import java.util.ArrayList;
import java.util.HashSet;

public class Combination {
	// list of elements needed to make result
	private ArrayList<Integer> ingredientIds;
	// resulting elements
	private ArrayList<Integer> resultIds;
	// set of resulting elements
	private HashSet<Integer> resultSet;

	/**
	 * Ingredient and result lists keep the array order and any duplicates, while the set holds
	 * each result id once; for example, results {5, 5, 7} give the list [5, 5, 7] and the set {5,
	 * 7}.
	 */
	public Combination(int[] ingredientCodes, int[] resultCodes) {
		// convert array to list
		ingredientIds = new ArrayList<Integer>();
		resultIds = new ArrayList<Integer>();
		resultSet = new HashSet<Integer>();
		for (int i : ingredientCodes) {
			ingredientIds.add(Integer.valueOf(i));
		}

		for (int i : resultCodes) {
			resultIds.add(Integer.valueOf(i));
			if (!resultSet.contains(Integer.valueOf(i))) {
				resultSet.add(i);
			}
		}
	}

	/**
	 * Returns the internal list itself, so a caller's changes to it change this recipe.
	 */
	public ArrayList<Integer> getIngredientIds() {
		return ingredientIds;
	}

	public ArrayList<Integer> getResultIds() {
		return resultIds;
	}

	public HashSet<Integer> getResultSet() {
		return resultSet;
	}
}
