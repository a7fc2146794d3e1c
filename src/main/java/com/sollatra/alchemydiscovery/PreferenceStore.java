/*
 * Reads and writes the game's settings and progress in one private SharedPreferences file. Every
 * setter opens an editor, writes one key and commits synchronously, ignoring the success flag that
 * commit returns. Getters supply a default when a key is missing. Progress lists such as
 * discovered items, unlocked recipes and activity views are stored as single strings that callers
 * build and parse.
 */
package com.sollatra.alchemydiscovery;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    private SharedPreferences prefs;
    private Context context;

    public PreferenceStore(Context context) {
        this.context = context;
        // The file name is fixed, so every instance reads and writes the same stored values.
        this.prefs = this.context.getSharedPreferences("alchemy_discovery_preferences", Context.MODE_PRIVATE);
    }

    /**
     * putString with null removes the key, so after a reset getGameCoins returns its default of
     * 500 again. Localization, sound, columns, the guide dialog and the other keys not written
     * here keep their values.
     */
    public void resetProgress() {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("game_coins", null);
        editor.putString("activity_views", null);
        editor.putString("discovered_items", null);
        editor.putString("unlocked_recipe_items", null);
        editor.putInt("selected_category_id", -1);
        editor.putBoolean("app_rated", false);
        // commit writes to storage before returning, so it blocks the calling thread.
        editor.commit();
    }

    public void setItemColumns(int colCount) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("item_columns", colCount);
        editor.commit();
    }

    public void setNewRecipes(Boolean enabled) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("new_recipes", enabled);
        editor.commit();
    }

    public void setLocalization(String localeLabel) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("localization_code", localeLabel);
        editor.commit();
    }

    public int getItemColumns() {
        // One column when nothing has been saved.
        return this.prefs.getInt("item_columns", 1);
    }

    public void setSelectedCategory(int categoryId) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("selected_category_id", categoryId);
        editor.commit();
    }

    public void setShowGuideDialog(Boolean show) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("show_game_guide_dialog_1", show);
        editor.commit();
    }

    public void setDiscoveredItems(String csv) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("discovered_items", csv);
        editor.commit();
    }

    public int getSelectedCategory() {
        // -1 when no category is saved, which is also the value resetProgress writes.
        return this.prefs.getInt("selected_category_id", -1);
    }

    public void setGameCoins(int value) {
        // Save coins value
        SharedPreferences.Editor editor = this.prefs.edit();
        // Stored as an int; getGameCoins reads it back with a default of 500.
        editor.putInt("game_coins", value);
        editor.commit();
    }

    public void setSoundEnabled(Boolean enabled) {
        // Save value
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("sound_enabled", enabled);
        editor.commit();
    }

    public void setActivityViews(String csv) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("activity_views", csv);
        editor.commit();
    }

    public String getLocalization() {
        // Null when never set; LocaleNames treats null or blank as en.
        return this.prefs.getString("localization_code", null);
    }

    public void setUnlockedRecipes(String csv) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("unlocked_recipe_items", csv);
        editor.commit();
    }

    public String getDiscoveredItems() {
        return this.prefs.getString("discovered_items", null);
    }

    public void setRewardedVideoDate(String date) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("rewarded_video_date", date);
        editor.commit();
    }

    public String getActivityViews() {
        return this.prefs.getString("activity_views", null);
    }

    public int getGameCoins() {
        // A fresh install or a reset progress starts with 500 coins.
        return this.prefs.getInt("game_coins", 500);
    }

    public String getUnlockedRecipes() {
        return this.prefs.getString("unlocked_recipe_items", null);
    }

    public Boolean isAppRated() {
        return this.prefs.getBoolean("app_rated", false);
    }

    public void setAppRated() {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("app_rated", true);
        editor.commit();
    }

    public Boolean isFacebookLiked() {
        return this.prefs.getBoolean("facebook_liked", false);
    }

    public void setFacebookLiked() {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("facebook_liked", true);
        editor.commit();
    }

    public void markVersion() {
        // The key and the value are the same string.
        String BUILD_VERSION = "V_1_2_0";
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(BUILD_VERSION, BUILD_VERSION);
        editor.commit();
    }

    public Boolean isNewRecipes() {
        // New recipes stay off until setNewRecipes(true) is called.
        return this.prefs.getBoolean("new_recipes", false);
    }

    // Mark the item set as unlocked
    public void setItemsUnlocked() {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("items_set_unlocked", true);
        editor.commit();
    }

    public Boolean isItemsUnlocked() {
        return this.prefs.getBoolean("items_set_unlocked", false);
    }

    public String getRewardedVideoDate() {
        return this.prefs.getString("rewarded_video_date", null);
    }

    public Boolean isShowGuideDialog() {
        // The guide dialog shows by default until it is set to false.
        return this.prefs.getBoolean("show_game_guide_dialog_1", true);
    }

    public Boolean isSoundEnabled() {
        // Sound is on by default.
        return this.prefs.getBoolean("sound_enabled", true);
    }
}
