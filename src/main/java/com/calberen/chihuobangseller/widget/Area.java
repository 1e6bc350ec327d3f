package com.calberen.chihuobangseller.widget;

/**
 * One region of assets/ch_all_city.json: level 1 provinces, 2 cities, 3 districts, each pointing
 * at its parent through parent_id. Every value is kept as the text read from the file.
 */
public class Area {

	private String region_id;
	private String region_name;
	private String level;
	private String parent_id;
	private String displayorder;

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getDisplayorder() {
		return displayorder;
	}

	public void setDisplayorder(String displayorder) {
		this.displayorder = displayorder;
	}
}
