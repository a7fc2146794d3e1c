/*
 * Turns three fixed tables of pipe- and plus-separated text into the game's model objects:
 * elements with their names per language and their category groups, recipes as id arrays, and
 * categories with their names. Each getter builds its data on the first call and keeps it in a
 * static field, then returns that same instance, so every caller shares one list or map. Recipes
 * are resolved by element name, so getReactions always loads the elements first, and the group and
 * name getters call the loader whose pass fills them. The sound name goes through
 * DiscoveryManager's hint lookup.
 */
package com.sollatra.alchemydiscovery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The game's data: elements, recipes, categories, languages and the names in each language. The
 * lists are built on first use and the same instances are returned after that.
 */
public class AlchemyRecipes {

	/**
	 * id|name|German name|category ids. Ids 1 to 4 are the starting elements; ids from 1001 up
	 * form the extra set. The English name is the name with spaces for underscores.
	 */
	private static final String[] ELEMENT_DATA = {
			"1|Fire|Feuer|1",
			"2|Water|Wasser|1",
			"3|Air|Luft|1",
			"4|Earth|Erde|1",
			"5|Steam|Dampf|1",
			"6|Hot_air|Heiße Luft|1",
			"7|Wind|Wind|1",
			"8|Sun|Sonne|1",
			"9|Storm_cloud|Gewitterwolke|1",
			"10|Rain|Regen|1",
			"11|Rainbow|Regenbogen|1",
			"12|Cold|Kälte|1",
			"13|Gravitation|Schwerkraft|1",
			"14|Oxygen|Sauerstoff|1",
			"15|Ozone|Ozon|1",
			"16|Carbon_dioxide|Kohlendioxid|1",
			"17|Mountain|Berg|2",
			"18|Lake|See|2",
			"19|Sand|Sand|2",
			"20|Clay|Ton|2",
			"21|Ore|Erz|2",
			"22|Minerals|Mineralien|2",
			"23|Hydrothermal_field|Hydrothermalfeld|2",
			"24|Salty_lake|Salzsee|2",
			"25|Salt|Salz|2",
			"26|Ice_run|Eisbahn|2",
			"27|Well|Brunnen|2",
			"28|Oasis|Oase|2",
			"29|Oil|Erdöl|2",
			"30|Colored_sand|Farbiger Sand|2",
			"31|Pearl|Perle|2",
			"32|Amino_acids|Aminosäuren|3",
			"33|Cells|Zellen|3",
			"34|Bacteria|Bakterien|3",
			"35|Plankton|Plankton|3",
			"36|Yeast|Hefe|3",
			"37|Remains_of_animals|Tierreste|3",
			"38|Fertilizer|Dünger|3",
			"39|Algae|Algen|4",
			"40|Moss|Moos|4",
			"41|Lichen|Flechte|4",
			"42|Fern|Farn|4",
			"43|Tree|Baum|4",
			"44|Forest|Wald|4",
			"45|Palm_tree|Palme|4",
			"46|Reed|Schilf|4",
			"47|Grain|Getreide|4",
			"48|Sunflower|Sonnenblume|4",
			"49|Sunflower_seeds|Sonnenblumenkerne|4",
			"50|Berries|Beeren|4",
			"51|Banana|Banane|4",
			"52|Branch|Ast|4",
			"53|Resin|Harz|4",
			"54|Insects|Insekten|5",
			"55|Worm|Wurm|5",
			"56|Caterpillar|Raupe|5",
			"57|Pupa|Puppe|5",
			"58|Butterfly|Schmetterling|5",
			"59|Grasshopper|Heuschrecke|5",
			"60|Water_strider|Wasserläufer|5",
			"61|Cicada|Zikade|5",
			"62|Cockroach|Kakerlake|5",
			"63|Termite|Termite|5",
			"64|Anthill|Ameisenhaufen|5",
			"65|Dragonfly|Libelle|5",
			"66|Fly|Fliege|5",
			"67|Mosquito|Mücke|5",
			"68|Honey|Honig|6",
			"69|Fish|Fisch|5",
			"70|Amphibians|Amphibien|5",
			"71|Tadpole|Kaulquappe|5",
			"72|Reptiles|Reptilien|5",
			"73|Lizard|Eidechse|5",
			"74|Tortoise|Schildkröte|5",
			"75|Sea_snake|Seeschlange|5",
			"76|Bird|Vogel|5",
			"77|Eagle|Adler|5",
			"78|Parrot|Papagei|5",
			"79|Seagull|Möwe|5",
			"80|Heron|Reiher|5",
			"81|Hen|Huhn|5",
			"82|Nest|Nest|5",
			"83|Eel|Aal|5",
			"84|Shark|Hai|5",
			"85|Mollusca|Weichtiere|5",
			"86|Snail|Schnecke|5",
			"87|Coral|Koralle|5",
			"88|Mammals|Säugetiere|5",
			"89|Rodents|Nagetiere|5",
			"90|Mouse|Maus|5",
			"91|Hamster|Hamster|5",
			"92|Beaver|Biber|5",
			"93|Mole|Maulwurf|5",
			"94|Bear|Bär|5",
			"95|Hyena|Hyäne|5",
			"96|Pig|Schwein|5",
			"97|Boar|Wildschwein|5",
			"98|Cow|Kuh|5",
			"99|Cat|Katze|5",
			"100|Dog|Hund|5",
			"101|Tiger|Tiger|5",
			"102|Skunk|Stinktier|5",
			"103|Whale|Wal|5",
			"104|Dolphin|Delfin|5",
			"105|Seal|Robbe|5",
			"106|Glass|Glas|6",
			"107|Stone_tools|Steinwerkzeug|7",
			"108|Steel|Stahl|6",
			"109|Brick|Ziegel|6",
			"110|Wood|Holz|6",
			"111|Wooden_log|Baumstamm|6",
			"112|Plank|Brett|6",
			"113|Sawdust|Sägemehl|6",
			"114|Thread|Faden|6",
			"115|Rope|Seil|6",
			"116|Cloth|Stoff|6",
			"117|Copper_wire|Kupferdraht|6",
			"118|Tube|Rohr|6",
			"119|Filter|Filter|6",
			"120|Sparkling_water|Sprudelwasser|6",
			"121|Vinegar|Essig|6",
			"122|Bread|Brot|6",
			"123|Turpentine|Terpentin|6",
			"124|Paint|Farbe|6",
			"125|Canvas|Leinwand|6",
			"126|Rust|Rost|6",
			"127|Stained_glass|Buntglas|6",
			"128|Ancient_saw|Alte Säge|7",
			"129|Needle|Nadel|7",
			"130|Workshop|Werkstatt|7",
			"131|Smithy|Schmiede|7",
			"132|Lens|Linse|7",
			"133|Mirror|Spiegel|7",
			"134|Monocle|Monokel|7",
			"135|Eye_glasses|Brille|7",
			"136|Spyglass|Fernrohr|7",
			"137|Sand_glass|Sanduhr|7",
			"138|Torch|Fackel|7",
			"139|Lantern|Laterne|7",
			"140|Lighthouse|Leuchtturm|7",
			"141|Igloo|Iglu|7",
			"142|Den|Höhle|7",
			"143|Farm|Bauernhof|7",
			"144|Pipeline|Pipeline|7",
			"145|Steam_boiler|Dampfkessel|7",
			"146|Steam_engine|Dampfmaschine|7",
			"147|Water_mill|Wassermühle|7",
			"148|Art_palette|Malerpalette|7",
			"149|Picture|Bild|7",
			"150|Armor|Rüstung|7",
			"151|Clothes|Kleidung|7",
			"152|Ski|Ski|7",
			"153|Snowshoe|Schneeschuh|7",
			"154|Cane|Spazierstock|7",
			"155|Cart|Karren|8",
			"156|Sledge|Schlitten|8",
			"157|Dogsled|Hundeschlitten|8",
			"158|Raft|Floß|8",
			"159|Boat|Boot|8",
			"160|Ship|Schiff|8",
			"161|Sailing_ship|Segelschiff|8",
			"162|Schooner|Schoner|8",
			"163|Steamship|Dampfschiff|8",
			"164|Trawler|Trawler|8",
			"1001|Dinosaurs|Dinosaurier|5,9",
			"1002|Pterodactyl|Flugsaurier|5,9",
			"1003|Mammoth|Mammut|5,9",
			"1004|Varan|Waran|5,9",
			"1005|Armadillo|Gürteltier|5,9",
			"1006|Anteater|Ameisenbär|5,9",
			"1007|Panda|Panda|5,9",
			"1008|Kangaroo|Känguru|5,9",
			"1009|Giraffe|Giraffe|5,9",
			"1010|Killer_whale|Schwertwal|5,9",
			"1011|Chameleon|Chamäleon|5,9",
			"1012|Porcupine|Stachelschwein|5,9",
			"1013|Flying_fish|Fliegender Fisch|5,9",
			"1014|Moldavite|Moldavit|2,9"
	};

	/**
	 * ingredients=results, by element name.
	 */
	private static final String[] REACTION_DATA = {
			"Fire+Water=Steam",
			"Fire+Air=Hot_air",
			"Air+Air=Wind",
			"Fire+Fire=Sun",
			"Steam+Air=Storm_cloud",
			"Storm_cloud+Water=Rain",
			"Sun+Rain=Rainbow",
			"Wind+Water=Cold",
			"Earth+Sun=Gravitation",
			"Earth+Earth=Mountain",
			"Water+Water=Lake",
			"Earth+Wind=Sand",
			"Earth+Water=Clay",
			"Mountain+Earth=Ore",
			"Mountain+Water=Minerals",
			"Water+Fire+Earth=Hydrothermal_field",
			"Hydrothermal_field+Minerals=Amino_acids",
			"Amino_acids+Water=Cells",
			"Cells+Earth=Bacteria",
			"Cells+Lake=Plankton",
			"Cells+Sun=Algae",
			"Algae+Sun=Oxygen",
			"Oxygen+Storm_cloud=Ozone",
			"Oxygen+Fire=Carbon_dioxide",
			"Lake+Minerals=Salty_lake",
			"Salty_lake+Sun=Salt",
			"Cold+Lake=Ice_run",
			"Algae+Earth=Moss",
			"Algae+Mountain=Lichen",
			"Moss+Rain=Fern",
			"Fern+Sun=Tree",
			"Tree+Tree=Forest",
			"Tree+Sand=Palm_tree",
			"Lake+Moss=Reed",
			"Earth+Sun+Rain=Grain",
			"Grain+Sun=Sunflower",
			"Sunflower+Wind=Sunflower_seeds",
			"Forest+Sun=Berries",
			"Palm_tree+Sun=Banana",
			"Tree+Wind=Branch",
			"Tree+Hot_air=Resin",
			"Mountain+Branch=Stone_tools",
			"Tree+Stone_tools=Wood",
			"Stone_tools+Stone_tools=Ancient_saw",
			"Tree+Ancient_saw=Wooden_log",
			"Wooden_log+Ancient_saw=Plank+Sawdust",
			"Earth+Water+Stone_tools=Well",
			"Sand+Well=Oasis",
			"Sand+Fire=Glass",
			"Ore+Fire=Steel",
			"Clay+Fire=Brick",
			"Stone_tools+Wood=Workshop",
			"Workshop+Fire=Smithy",
			"Steel+Stone_tools=Needle",
			"Reed+Stone_tools=Thread",
			"Thread+Thread=Rope",
			"Thread+Needle=Cloth",
			"Cloth+Needle=Clothes",
			"Ore+Smithy=Copper_wire",
			"Steel+Reed=Tube",
			"Cloth+Sand=Filter",
			"Water+Carbon_dioxide=Sparkling_water",
			"Cells+Air=Insects",
			"Cells+Clay=Worm",
			"Insects+Tree=Caterpillar",
			"Caterpillar+Branch=Pupa",
			"Pupa+Air=Butterfly",
			"Insects+Grain=Grasshopper",
			"Insects+Lake=Water_strider",
			"Insects+Sun=Cicada",
			"Insects+Wood=Termite",
			"Insects+Earth=Anthill",
			"Insects+Reed=Dragonfly",
			"Insects+Rain=Mosquito",
			"Insects+Sunflower=Honey",
			"Plankton+Water=Fish",
			"Fish+Sand=Remains_of_animals",
			"Remains_of_animals+Earth=Oil",
			"Remains_of_animals+Bacteria=Fertilizer",
			"Insects+Remains_of_animals=Fly",
			"Fish+Earth=Amphibians",
			"Amphibians+Water=Tadpole",
			"Amphibians+Sand=Reptiles",
			"Reptiles+Sun=Lizard",
			"Reptiles+Mountain=Tortoise",
			"Reptiles+Water=Sea_snake",
			"Reptiles+Air=Bird",
			"Bird+Mountain=Eagle",
			"Bird+Rainbow=Parrot",
			"Bird+Water=Seagull",
			"Bird+Reed=Heron",
			"Bird+Branch=Nest",
			"Fish+Worm=Eel",
			"Fish+Fish=Shark",
			"Plankton+Sand=Mollusca",
			"Mollusca+Earth=Snail",
			"Mollusca+Sand=Pearl",
			"Plankton+Minerals=Coral",
			"Reptiles+Cold=Mammals",
			"Mammals+Wood=Rodents",
			"Rodents+Lake=Beaver",
			"Rodents+Sunflower_seeds=Hamster",
			"Mammals+Earth=Mole",
			"Mammals+Forest=Bear",
			"Bear+Earth=Den",
			"Mammals+Remains_of_animals=Hyena",
			"Mammals+Clay=Pig",
			"Pig+Forest=Boar",
			"Mammals+Grain=Cow",
			"Bacteria+Grain=Yeast",
			"Grain+Yeast+Fire=Bread",
			"Insects+Bread=Cockroach",
			"Yeast+Berries=Vinegar",
			"Resin+Steam=Turpentine",
			"Minerals+Turpentine=Paint",
			"Sand+Paint=Colored_sand",
			"Cloth+Plank=Canvas",
			"Paint+Plank=Art_palette",
			"Canvas+Art_palette=Picture",
			"Glass+Paint=Stained_glass",
			"Steel+Rain=Rust",
			"Glass+Stone_tools=Lens",
			"Glass+Steel=Mirror",
			"Lens+Thread=Monocle",
			"Lens+Lens=Eye_glasses",
			"Lens+Tube=Spyglass",
			"Sand+Glass=Sand_glass",
			"Wood+Fire=Torch",
			"Torch+Glass=Lantern",
			"Lantern+Brick=Lighthouse",
			"Brick+Cold=Igloo",
			"Cow+Plank=Farm",
			"Rodents+Farm=Mouse",
			"Bird+Farm=Hen",
			"Mammals+Farm=Dog",
			"Mammals+Mouse=Cat",
			"Cat+Forest=Tiger",
			"Cat+Paint=Skunk",
			"Mammals+Water=Whale",
			"Mammals+Fish=Dolphin",
			"Mammals+Ice_run=Seal",
			"Tube+Oil=Pipeline",
			"Steel+Steam=Steam_boiler",
			"Steam_boiler+Steel=Steam_engine",
			"Workshop+Water=Water_mill",
			"Steel+Cloth=Armor",
			"Plank+Cold=Ski",
			"Ski+Rope=Snowshoe",
			"Branch+Stone_tools=Cane",
			"Plank+Wooden_log=Cart",
			"Plank+Ice_run=Sledge",
			"Sledge+Dog=Dogsled",
			"Wooden_log+Rope=Raft",
			"Plank+Water=Boat",
			"Boat+Wood=Ship",
			"Ship+Cloth=Sailing_ship",
			"Sailing_ship+Wind=Schooner",
			"Ship+Steam_engine=Steamship",
			"Steamship+Rope=Trawler",
			"Reptiles+Reptiles=Dinosaurs",
			"Dinosaurs+Air=Pterodactyl",
			"Mammals+Cold=Mammoth",
			"Lizard+Earth=Varan",
			"Mammals+Armor=Armadillo",
			"Mammals+Anthill=Anteater",
			"Bear+Reed=Panda",
			"Mammals+Grasshopper=Kangaroo",
			"Mammals+Tree=Giraffe",
			"Whale+Shark=Killer_whale",
			"Lizard+Paint=Chameleon",
			"Rodents+Needle=Porcupine",
			"Fish+Air=Flying_fish",
			"Glass+Gravitation=Moldavite"
	};

	/**
	 * id|name|German name|hidden|active. The extra set's category is hidden, so an element's hint
	 * is always one of the others.
	 */
	private static final String[] CATEGORY_DATA = {
			"1|Elements|Elemente|0|1",
			"2|Landscape|Landschaft|0|1",
			"3|Life|Leben|0|1",
			"4|Plants|Pflanzen|0|1",
			"5|Animals|Tiere|0|1",
			"6|Materials|Materialien|0|1",
			"7|Tools|Werkzeuge|0|1",
			"8|Transport|Verkehr|0|1",
			"9|Extra|Extra|1|0"
	};

	/**
	 * Null until getElements first runs; after that it holds every element in the order of
	 * ELEMENT_DATA, which is also the order the other element tables are filled in.
	 */
	private static ArrayList<Element> elements;
	/**
	 * Null until getReactions first runs; after that it holds one Combination per line of
	 * REACTION_DATA, in that order.
	 */
	private static List<Combination> reactions;
	/**
	 * Null until getCategories first runs; after that it holds the categories in the order of
	 * CATEGORY_DATA, with Extra last.
	 */
	private static ArrayList<Category> categories;
	/**
	 * Filled only by loadElements. Each category id maps to its element ids in data order, and an
	 * element with two category ids sits in both lists, as Dinosaurs (1001) does in 5 and 9.
	 */
	private static HashMap<Integer, ArrayList<Integer>> groups;
	/**
	 * Null until getLanguages first runs; the codes it holds are the keys used by names and
	 * categoryNames.
	 */
	private static ArrayList<LocaleEntry> languages;
	/**
	 * Filled by loadElements and keyed by language code, then element id; only "en" and "de"
	 * exist, so get with any other code returns null.
	 */
	private static HashMap<String, HashMap<Integer, String>> names;
	/**
	 * Filled by loadCategories, with the same two language codes as names.
	 */
	private static HashMap<String, HashMap<Integer, String>> categoryNames;

	/**
	 * Builds elements, groups and names in one pass and replaces any earlier maps, so the three
	 * always describe the same data.
	 */
	private static void loadElements() {
		elements = new ArrayList<Element>();
		groups = new HashMap<Integer, ArrayList<Integer>>();
		names = new HashMap<String, HashMap<Integer, String>>();
		names.put("en", new HashMap<Integer, String>());
		names.put("de", new HashMap<Integer, String>());
		for (String line : ELEMENT_DATA) {
			// The pipe is escaped because split takes a regular expression, in which a bare |
			// matches the empty string and would split between every character.
			String[] parts = line.split("\\|");
			// parseInt throws NumberFormatException on a malformed id, so the table must hold
			// plain digits with no spaces.
			int id = Integer.parseInt(parts[0]);
			// Recipes are matched against the raw name, underscores kept; its lowercased form
			// becomes the image name, so Hot_air gives hot_air.
			elements.add(new Element(id, parts[1], parts[1].toLowerCase()));
			// The English display name only swaps underscores for spaces, so Storm_cloud becomes
			// Storm cloud.
			names.get("en").put(id, parts[1].replace('_', ' '));
			names.get("de").put(id, parts[2]);
			// The last field is a comma-separated list of category ids; for "5,9" the element id
			// is added to both group 5 and group 9.
			for (String categoryId : parts[3].split(",")) {
				// A category's list is created when its first element is met, so a category with
				// no elements never gets a key, and get on it returns null.
				if (!groups.containsKey(Integer.valueOf(categoryId))) {
					groups.put(Integer.valueOf(categoryId), new ArrayList<Integer>());
				}
				groups.get(Integer.valueOf(categoryId)).add(id);
			}
		}
	}

	/**
	 * Builds the category list and both language tables in one pass over CATEGORY_DATA.
	 */
	private static void loadCategories() {
		categories = new ArrayList<Category>();
		categoryNames = new HashMap<String, HashMap<Integer, String>>();
		categoryNames.put("en", new HashMap<Integer, String>());
		categoryNames.put("de", new HashMap<Integer, String>());
		for (String line : CATEGORY_DATA) {
			String[] parts = line.split("\\|");
			int id = Integer.parseInt(parts[0]);
			// Only the exact text "1" sets a flag, and any other value leaves it false;
			// "9|Extra|Extra|1|0" gives a category that is hidden and not active.
			categories.add(new Category(id, parts[1], "1".equals(parts[3]), "1".equals(parts[4])));
			// Category names have no underscores, so the English table takes the name as it
			// stands.
			categoryNames.get("en").put(id, parts[1]);
			categoryNames.get("de").put(id, parts[2]);
		}
	}

	/**
	 * Maps one side of a recipe to element ids, keeping order and repeats: "Air+Air" gives [3, 3].
	 */
	private static int[] toIds(String elementNames, HashMap<String, Integer> idsByName) {
		// The plus is escaped because split reads a regular expression, in which + is a
		// quantifier.
		String[] parts = elementNames.split("\\+");
		int[] ids = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// Every name must match an element name exactly, case and underscores included; a miss
			// yields null, and unboxing that null into the int array throws NullPointerException.
			ids[i] = idsByName.get(parts[i]);
		}
		return ids;
	}

	/**
	 * Loads on the first call only; later calls return the same list.
	 */
	public static ArrayList<Element> getElements() {
		if (elements == null) {
			loadElements();
		}
		return elements;
	}

	public static List<Combination> getReactions() {
		if (reactions == null) {
			// Local to this build, since once the recipes hold ids the name lookup is no longer
			// needed.
			HashMap<String, Integer> idsByName = new HashMap<String, Integer>();
			for (Element element : getElements()) {
				idsByName.put(element.getName(), element.getId());
			}
			reactions = new ArrayList<Combination>();
			for (String line : REACTION_DATA) {
				// Each line has one "=": the left side gives the ingredient ids and the right side
				// the results, which can be more than one. Wooden_log+Ancient_saw=Plank+Sawdust
				// gives [111, 128] and [112, 113].
				String[] sides = line.split("=");
				reactions.add(new Combination(toIds(sides[0], idsByName), toIds(sides[1], idsByName)));
			}
		}
		return reactions;
	}

	/**
	 * Loads on the first call, in the same way as getElements.
	 */
	public static ArrayList<Category> getCategories() {
		if (categories == null) {
			loadCategories();
		}
		return categories;
	}

	/**
	 * Category id to the ids of its elements.
	 */
	public static HashMap<Integer, ArrayList<Integer>> getGroups() {
		// Called only for its side effect: loadElements fills groups, so this call makes sure that
		// pass has run.
		getElements();
		return groups;
	}

	/**
	 * Two fixed entries whose codes must match the keys of the name tables, or a lookup by
	 * language finds nothing.
	 */
	public static ArrayList<LocaleEntry> getLanguages() {
		if (languages == null) {
			languages = new ArrayList<LocaleEntry>();
			languages.add(new LocaleEntry(1, "en", "English"));
			languages.add(new LocaleEntry(2, "de", "Deutsch"));
		}
		return languages;
	}

	/**
	 * Language code to element id to name.
	 */
	public static HashMap<String, HashMap<Integer, String>> getNames() {
		// As in getGroups, loadElements fills names.
		getElements();
		return names;
	}

	/**
	 * Language code to category id to name.
	 */
	public static HashMap<String, HashMap<Integer, String>> getCategoryNamesByLanguage() {
		// loadCategories fills categoryNames, so the categories are loaded first.
		getCategories();
		return categoryNames;
	}

	/**
	 * The raw sound of an element is the one of its category: "sound_" plus the lowercased name of
	 * the category that findHint gives.
	 */
	public static String getSoundName(int elementId) {
		// Steam (5) gets category 1, Elements, as its hint, so its sound name is sound_elements.
		// For an id with no hint, such as 99999, findHint returns null and this line throws
		// NullPointerException.
		return "sound_" + DiscoveryManager.findHint(elementId).getName().toLowerCase();
	}
}
