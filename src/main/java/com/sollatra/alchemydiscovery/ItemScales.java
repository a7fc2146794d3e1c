/*
 * Maps lowercased element names to size multipliers that PlacedItem applies on top of the scale
 * that fits each picture to the maximum item size. The table is built on the first lookup and kept
 * in a static field for the life of the process. Lookups lowercase the given name, and a name
 * without an entry gets 1, which leaves the fitted size unchanged.
 */
package com.sollatra.alchemydiscovery;

import java.util.HashMap;

public class ItemScales {

    /**
     * Null until the first getScale call; getScales fills it and every later call reuses it.
     */
    private static HashMap<String, Double> scaleCache;

    /**
     * e.g. getScale("Fire") checks fire and returns 0.8, while getScale("Gold") finds no entry and
     * returns 1. Keys contain underscores, so a name must match exactly after lowercasing, as
     * Hot_Air matches hot_air.
     */
    public static double getScale(String name) {
        // containsKey guards the get because unboxing the null returned for a missing key into a
        // double would throw.
        if (!ItemScales.getScales().containsKey(name.toLowerCase())) return 1;
        return ItemScales.getScales().get(name.toLowerCase());
    }

    private static HashMap<String, Double> getScales() {
        // Built lazily on the first call, so the table costs nothing until an item is first
        // placed.
        if (ItemScales.scaleCache == null) {
            ItemScales.scaleCache = ItemScales.buildScales();
        }
        return ItemScales.scaleCache;
    }

    /**
     * Values run from 0.4 to 1.6. Below 1 shrinks and above 1 enlarges relative to the fitted
     * size; e.g. 0.8 turns a picture fitted to 100 px into 80 px.
     */
    private static HashMap<String, Double> buildScales() {
        HashMap<String, Double> map = new HashMap<>();
        // Entries are plain puts, so if a key were repeated further down, the later value would
        // replace the earlier one.
        map.put("fire", 0.8);
        map.put("water", 0.9);
        map.put("air", 0.9);
        map.put("earth", 1.1);
        map.put("steam", 1.2);
        map.put("hot_air", 1.1);
        map.put("ore", 0.9);
        map.put("sand", 0.9);
        map.put("mountain", 0.8);
        map.put("cold", 1.1);
        map.put("carbon_dioxide", 1.1);
        map.put("well", 1.1);
        map.put("clay", 0.7);
        map.put("salt", 0.6);
        map.put("bacteria", 1.1);
        map.put("sand_glass", 0.6);
        map.put("moss", 0.9);
        map.put("mirror", 0.5);
        map.put("minerals", 1.1);
        map.put("amino_acids", 1.1);
        // 0.4 is the smallest factor in the table, shared with worm: a picture fitted to 100 px
        // draws at 40 px.
        map.put("copper_wire", 0.4);
        map.put("cells", 1.2);
        map.put("monocle", 0.8);
        map.put("berries", 1.1);
        map.put("coral", 1.1);
        map.put("caterpillar", 1.1);
        map.put("insects", 1.2);
        map.put("reptiles", 0.9);
        map.put("wood", 1.1);
        map.put("water_strider", 0.8);
        map.put("grasshopper", 0.9);
        map.put("pterodactyl", 0.9);
        map.put("dinosaurs", 1.1);
        map.put("lizard", 0.6);
        map.put("pupa", 0.7);
        map.put("stone_tools", 1.1);
        map.put("mammals", 1.2);
        map.put("bear", 1.2);
        map.put("hyena", 0.9);
        map.put("bird", 1.1);
        map.put("ancient_saw", 0.6);
        map.put("varan", 0.9);
        map.put("thread", 0.8);
        map.put("wooden_log", 1.1);
        map.put("tube", 1.2);
        map.put("killer_whale", 0.8);
        map.put("steel", 1.1);
        map.put("igloo", 0.8);
        map.put("rope", 0.7);
        map.put("plank", 0.8);
        map.put("cart", 1.1);
        map.put("spyglass", 0.9);
        map.put("ski", 0.8);
        map.put("cloth", 0.8);
        map.put("sun", 1.1);
        map.put("brick", 0.9);
        map.put("sunflower", 0.9);
        map.put("rainbow", 0.8);
        map.put("parrot", 0.8);
        map.put("paint", 0.8);
        map.put("art_palette", 0.7);
        map.put("canvas", 0.9);
        map.put("skunk", 0.8);
        map.put("cockroach", 1.1);
        map.put("cicada", 0.8);
        map.put("pig", 0.9);
        map.put("torch", 0.8);
        map.put("lantern", 0.7);
        map.put("lighthouse", 0.9);
        map.put("ship", 1.1);
        map.put("workshop", 1.2);
        map.put("needle", 0.6);
        map.put("resin", 0.7);
        map.put("filter", 0.8);
        map.put("cane", 0.9);
        map.put("yeast", 0.8);
        // 1.3 is used by several entries here and below; only cow goes higher.
        map.put("smithy", 1.3);
        map.put("steam_boiler", 0.9);
        map.put("mammoth", 1.1);
        map.put("mole", 0.9);
        map.put("seagull", 1.1);
        map.put("rain", 1.1);
        map.put("storm_cloud", 0.9);
        map.put("algae", 0.9);
        map.put("hydrothermal_field", 1.1);
        map.put("picture", 0.8);
        map.put("lens", 0.7);
        map.put("remains_of_animals", 1.1);
        map.put("fern", 1.1);
        map.put("sunflower_seeds", 1.1);
        map.put("hamster", 1.1);
        map.put("glass", 0.9);
        map.put("wind", 0.9);
        map.put("lake", 0.9);
        map.put("salty_lake", 0.8);
        map.put("den", 0.9);
        map.put("ice_run", 0.8);
        map.put("plankton", 1.1);
        map.put("sawdust", 0.8);
        map.put("boat", 0.7);
        map.put("fish", 0.9);
        map.put("tree", 1.1);
        map.put("tadpole", 0.5);
        map.put("worm", 0.4);
        map.put("eye_glasses", 0.5);
        map.put("amphibians", 0.8);
        map.put("rodents", 1.1);
        map.put("whale", 0.6);
        map.put("branch", 0.8);
        map.put("armadillo", 0.9);
        map.put("anthill", 0.9);
        map.put("anteater", 0.9);
        map.put("banana", 0.9);
        map.put("beaver", 1.3);
        map.put("armor", 1.2);
        map.put("boar", 1.1);
        map.put("bread", 0.9);
        map.put("butterfly", 1.2);
        map.put("cat", 1.2);
        map.put("clothes", 1.1);
        map.put("chameleon", 1.1);
        map.put("colored_sand", 0.8);
        // cow at 1.6 is the largest factor, so a picture fitted to 100 px draws at 160 px.
        map.put("cow", 1.6);
        map.put("dog", 1.1);
        map.put("dolphin", 1.1);
        map.put("dogsled", 1.3);
        map.put("dragonfly", 1.1);
        map.put("eagle", 1.1);
        map.put("flying_fish", 1.1);
        map.put("eel", 0.8);
        map.put("fly", 0.9);
        map.put("fertilizer", 0.9);
        map.put("farm", 1.3);
        map.put("forest", 0.9);
        map.put("gravitation", 0.9);
        map.put("grain", 0.8);
        map.put("giraffe", 0.9);
        map.put("lichen", 1.1);
        map.put("hen", 0.9);
        map.put("heron", 1.2);
        map.put("kangaroo", 1.2);
        map.put("nest", 0.9);
        map.put("mollusca", 1.1);
        map.put("moldavite", 0.8);
        map.put("mouse", 1.1);
        map.put("mosquito", 1.1);
        map.put("ozone", 1.1);
        map.put("oxygen", 0.9);
        map.put("palm_tree", 1.2);
        map.put("oasis", 1.3);
        map.put("oil", 1.2);
        map.put("panda", 1.2);
        map.put("pearl", 1.1);
        map.put("porcupine", 1.2);
        map.put("raft", 1.3);
        map.put("reed", 1.1);
        map.put("pipeline", 1.1);
        map.put("rust", 0.9);
        map.put("sledge", 0.8);
        map.put("shark", 1.1);
        map.put("schooner", 1.1);
        map.put("sailing_ship", 1.3);
        map.put("seal", 0.9);
        map.put("sea_snake", 1.1);
        map.put("steam_engine", 0.9);
        map.put("snowshoe", 1.1);
        map.put("snail", 0.9);
        map.put("sparkling_water", 0.7);
        map.put("stained_glass", 0.7);
        map.put("trawler", 1.2);
        map.put("steamship", 0.9);
        map.put("termite", 0.7);
        map.put("tortoise", 1.1);
        map.put("tiger", 1.1);
        map.put("vinegar", 0.7);
        map.put("turpentine", 0.8);
        map.put("water_mill", 1.3);
        // A new entry needs only the lowercased element name and its factor; order does not matter
        // since lookups go through the hash map.
        map.put("honey", 1.1);
        return map;
    }
}
