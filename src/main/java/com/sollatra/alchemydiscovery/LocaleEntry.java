/*
 * Holds a language's id, code and display name, fixed in the constructor; the code is the key into
 * the name tables.
 */
package com.sollatra.alchemydiscovery;

/**
 * A language the game offers. "flag_" plus the code is its flag.
 */
public class LocaleEntry {
	private int id;
	private String code;
	private String name;

	public LocaleEntry(int id, String code, String name) {
		this.id = id;
		this.code = code;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
