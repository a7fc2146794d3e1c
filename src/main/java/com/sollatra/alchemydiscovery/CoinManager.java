/*
 * Works out and pays the game's points and decides which elements are locked. The balance is kept
 * in a PreferenceStore that is opened anew on each call. Rewards and bonuses all add to the stored
 * total through addPoints, and whether a combination brings something new is read from
 * DiscoveryManager.
 */
package com.sollatra.alchemydiscovery;

import android.content.Context;

/**
 * Handles game points: the cost of combinations, rewards for new discoveries,
 * bonuses, and whether locked items are available.
 */
public class CoinManager
{
	public CoinManager() {}
	
	/**
	 * Reads the stored total and writes the sum back, so each grant builds on the current balance.
	 */
	private void addPoints(PreferenceStore ps, int points) {
		ps.setGameCoins(ps.getGameCoins() + points);
	}
	
	/**
	 * Pays 5 points per ingredient, but only if some result is in neither the discovered map nor
	 * the known ids. For example, three ingredients give 15. Otherwise nothing is granted and 0 is
	 * returned.
	 */
	public int payForDiscovery(Combination c, Context context) {
    	// award points only when some result is neither discovered nor already known
    	Boolean hasDiscovery = false;
    	// Stops at the first new result, because the remaining results need not be checked.
    	for (int resultId : c.getResultIds()) {
    		if (DiscoveryManager.getDiscoveredMap(context).containsKey(resultId))
    			continue;
    		if (DiscoveryManager.loadKnownIds(context).contains(resultId))
    			continue;
    		hasDiscovery = true; 
    		break;
    	}
    	if (!hasDiscovery) return 0;
    	
        // Counts ingredients, not new results, so Wooden_log+Ancient_saw pays 10 even when Plank
        // is already known.
        int points = c.getIngredientIds().size() * 5;
    	addPoints(new PreferenceStore(context), points);

    	return points;
	}
	
	private final int costPerItem = 110;
	
	/**
	 * Price scales with ingredient count: three ingredients cost 330.
	 */
	public int getCost(Combination c) {
		// Two ingredients cost 220.
		return c.getIngredientIds().size() * costPerItem;
	}
	
	private final double discountRate = .05;
		
	/**
	 * A combination with no results counts as fully discovered.
	 */
	public Boolean isFullyDiscovered(Combination c, Context context) {
		Boolean fullyDiscovered = true;
		for (int id : c.getResultIds()) {			
			if (!DiscoveryManager.getDiscoveredMap(context).containsKey(id)) {
				fullyDiscovered = false;
				break;
			}
		}
		
		return fullyDiscovered;
	}
	
	public void grantPoints(Context c, int points) {
        addPoints(new PreferenceStore(c), points);
	}
	
	private final int bonusLarge = 1000;
	/**
	 * Adds 1000 on top of the current balance; the small bonus below adds 500, so both together
	 * take 525 to 2025.
	 */
	public void grantLargeBonus(Context c) {
        addPoints(new PreferenceStore(c), bonusLarge);
	}
	
	private final int bonusSmall = 500;
	public void grantSmallBonus(Context c) {
        addPoints(new PreferenceStore(c), bonusSmall);
	}
	
	public boolean isLockedFor(Element e, PreferenceStore ps) {
		return isLockedItem(e, ps.isItemsUnlocked().booleanValue());
	}
	
	/**
	 * Only type 2 elements lock, and only while items are not unlocked.
	 */
	public boolean isLockedItem(Element e, boolean itemsUnlocked) {
		return e.getType() == 2 && !itemsUnlocked;		
	}
	
	public boolean hasPoints(PreferenceStore ps) {
		return ps.isItemsUnlocked();		
	}
	
	public void resetState(PreferenceStore ps) {
		ps.setItemsUnlocked();
	}
}
