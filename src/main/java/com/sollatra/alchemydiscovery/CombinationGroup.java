/*
 * For one element, collects the recipes that take it as an ingredient and the recipes that produce
 * it; DiscoveryManager.buildCombinationGroup fills both lists.
 */
package com.sollatra.alchemydiscovery;

import java.util.ArrayList;

public class CombinationGroup {
	private ArrayList<Combination> usedIn;
	private ArrayList<Combination> producedBy;

	public CombinationGroup() {
		usedIn = new ArrayList<Combination>();
		producedBy = new ArrayList<Combination>();
	}

	public ArrayList<Combination> getUsedIn() {
		return usedIn;
	}

	/**
	 * Appends without checking for duplicates.
	 */
	public void addUsedIn(Combination c) {
		usedIn.add(c);
	}

	public ArrayList<Combination> getProducedBy() {
		return producedBy;
	}

	public void addProducedBy(Combination c) {
		producedBy.add(c);
	}
}
