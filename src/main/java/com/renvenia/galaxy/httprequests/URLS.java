/*
 * Builds every service address from one base constant, so the host and path prefix are set in a
 * single place.
 */
package com.renvenia.galaxy.httprequests;

/**
 * Addresses of the web service.
 */
public class URLS {
	private static final String SERVICE = "http://quizhub.example/EGService/api/";

	public static String getTopicsURL() {
		return SERVICE + "Question";
	}

	public static String getMoreAppsURL() {
		return SERVICE + "MoreApps";
	}

	/**
	 * The record's id is appended for an update.
	 */
	public static String getEmailUpdateURL() {
		return SERVICE + "EmailUpdate/";
	}
}
