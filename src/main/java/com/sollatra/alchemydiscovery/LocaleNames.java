/*
 * Resolves localized element and category names from the tables in AlchemyRecipes, using the
 * locale code saved in PreferenceStore, and can switch the app's resources to that locale. A
 * missing or blank code means en for lookups and no change for applyLocale.
 */
package com.sollatra.alchemydiscovery;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleNames {
    private static String defaultLocale = "en";

    private static Configuration createConfiguration(Locale locale) {
        Configuration conf = new Configuration();
        conf.locale = locale;
        return conf;
    }

    /**
     * Any exception during the lookup, such as a missing table for the locale, falls back to the
     * element's own name; a table without this id returns null instead of throwing.
     */
    public static String getItemName(int itemId, Context context) {
        try {
            String locale = getLocale(context);
            return AlchemyRecipes.getNames().get(locale).get(itemId);
        } catch (Exception e) {
            // Return default text
            return DiscoveryManager.getElementMap().get(itemId).getName();
        }
    }

    public static String getLocale(Context context) {
        PreferenceStore prefs = new PreferenceStore(context);
        String localeCode = prefs.getLocalization();
        // e.g. null or "  " gives en, and " DE " gives de.
        if (localeCode == null || localeCode.trim().isEmpty()) return defaultLocale;
        return localeCode.toLowerCase().trim();
    }

    public static String getCategoryName(int categoryId, Context context) {
        try {
            String locale = getLocale(context);
            return AlchemyRecipes.getCategoryNamesByLanguage().get(locale).get(categoryId);
        } catch (Exception e) {
            // Return default text
            return DiscoveryManager.getCategoryMap().get(categoryId).getName();
        }
    }

    public static void applyLocale(Context context) {
        try {
            PreferenceStore prefs = new PreferenceStore(context);
            String localeCode = prefs.getLocalization();
            if (localeCode == null || localeCode.trim().isEmpty()) return;
            // Sets both the JVM default locale and the resource configuration, so later resource
            // lookups use the chosen language; any exception is ignored and the method returns.
            Locale locale = new Locale(localeCode);
            Locale.setDefault(locale);
            context.getResources().updateConfiguration(LocaleNames.createConfiguration(locale), null);
        } catch (Exception e) {
            // Ignore errors
        }
    }
}
