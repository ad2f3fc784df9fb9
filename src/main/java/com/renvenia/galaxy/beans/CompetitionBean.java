/*
 * Plain holder for one competition-mode result: its date, time, score, subject and user.
 */
package com.renvenia.galaxy.beans;

/**
 * Holds data about the competition modes performance of the student
 *
 */
public class CompetitionBean {

	
	/**
	 * Kept as a long, while time and score are strings; nothing here converts between them.
	 */
	private long compDate;
	private String compTime;
	private String compScore;


	/******************************* INITIALIZE TO DEFAULT ********************/
	/**
	 * Defaults to 1 for all the records.
	 */
	private String userID="1"; 

	/**
	 * Has no default, unlike userID, so it stays null until set.
	 */
	private String subjectID;

	public String getSubjectID() {
		return subjectID;
	}

	public void setSubjectID(String subjectID) {
		this.subjectID = subjectID;
	}

	public String getCompTime() {
		return compTime;
	}

	public void setCompTime(String compTime) {
		this.compTime = compTime;
	}

	public String getCompScore() {
		return compScore;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setCompScore(String compScore) {
		this.compScore = compScore;
	}

	public long getCompDate() {
		return compDate;
	}

	public void setCompDate(long compDate) {
		this.compDate = compDate;
	}


	

}
