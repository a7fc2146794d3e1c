/*
 * Plain holder of public fields for one record, with no behavior.
 */
package com.sollatra.alchemydiscovery;

public class RecordData {

	public String author;
	public String title;
	public String subtitle;
	public long timestamp;
	public int version;
	public String notes;
	public String imagePath;
}
