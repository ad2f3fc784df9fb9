/*
 * Holds one entry of the more apps reply. Jackson fills the three private fields from the
 * capitalised JSON keys, and only getters read them back.
 */
package com.renvenia.galaxy.beans;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One app of the more apps list, as the web service sends it.
 */
public class MoreAppBean {
	@JsonProperty("Name")
	private String name;
	@JsonProperty("Description")
	private String description;
	@JsonProperty("ImageUrl")
	private String imageUrl;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
