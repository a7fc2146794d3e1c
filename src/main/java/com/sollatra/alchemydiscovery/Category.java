/*
 * Holds one category's id, name, hidden flag and active flag, all set once in the constructor and
 * read through getters; AlchemyRecipes builds one for each line of its category table.
 */
package com.sollatra.alchemydiscovery;

/**
 * A category of elements. Its lowercased name, after "category_", is its icon.
 */
public class Category {
	private int id;
	private String name;
	private boolean hidden;
	private boolean active;

	public Category(int id, String name, boolean hidden, boolean active) {
		this.id = id;
		this.name = name;
		this.hidden = hidden;
		this.active = active;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Hidden categories are never given as an element's hint.
	 */
	public boolean isHidden() {
		return hidden;
	}

	/**
	 * The first active category is the one selected on a first start.
	 */
	public boolean isActive() {
		return active;
	}
}
