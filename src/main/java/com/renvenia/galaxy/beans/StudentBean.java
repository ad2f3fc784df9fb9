/*
 * Mutable id and name pair; the home screen reads both from the selected student when it opens a
 * subject's topics.
 */
package com.renvenia.galaxy.beans;

/**
 * A student of school mode. The id stays "" until the student is saved.
 */
public class StudentBean {
	private String id = "";
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
