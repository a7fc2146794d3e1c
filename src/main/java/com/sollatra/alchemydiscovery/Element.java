/*
 * Holds an element's id, name and image name, fixed at construction. Its type is not stored but
 * worked out from the id, so an element at 1001 or above is always type 2.
 */
package com.sollatra.alchemydiscovery;

/**
 * One element of the game. The name, lowercased, is its drawable name and its caption when no
 * name table has it.
 */
public class Element {
	/**
	 * Ids from this one up form the extra set (type 2), so a copy made from id, name and image
	 * name keeps its type.
	 */
	private static final int FIRST_EXTRA_ID = 1001;

	private int id;
	private String name;
	private String imageName;

	public Element(int id, String name, String imageName) {
		this.id = id;
		this.name = name;
		this.imageName = imageName;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageName() {
		return imageName;
	}

	/**
	 * 1 for the base game, 2 for the extra set that stays locked until it is bought.
	 */
	public int getType() {
		return id >= FIRST_EXTRA_ID ? 2 : 1;
	}
}
