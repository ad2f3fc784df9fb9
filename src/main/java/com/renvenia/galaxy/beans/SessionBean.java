/*
 * Holds the result of one completed test session: its id, topic id, date, score and question
 * counts, all kept as strings, with the user id defaulting to "1". A flag records whether a galaxy
 * star was awarded. Nothing here relates the fields to each other, so score, totals and correct
 * counts are stored exactly as given, with no check.
 */
package com.renvenia.galaxy.beans;

/**
 * holds the session information regarding completion of test.
 *
 */
public class SessionBean {

	/**
	 * These fields have package access, so other classes in this package can read or write them
	 * directly, bypassing the setters.
	 */
	String sessionId;
	String sessionTopicID; 
	String sesionDate;
	String sessionScore;
	/**
	 * A string, so any text is accepted; no numeric check is done, and a correct count larger than
	 * the total would be stored as is.
	 */
	String sessionTotalQuestions;
	String sessionCorrectQuestions;

	/******************************* INITIALIZE TO DEFAULT ********************/
	/**
	 * Defaults to 1 for all the records.
	 */
	String sessionUserID ="1";
    /**
     * switch to check if galaxy star is awarded for a particular subtopic
     */
    private boolean galaxyStarAwarded = false;
	
	
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getSessionTotalQuestions() {
		return sessionTotalQuestions;
	}
    
    /**
     * False until setGalaxyStarAwarded(true) is called.
     */
    public boolean isGalaxyStarAwarded(){
        return galaxyStarAwarded;
    }
    
    public void setGalaxyStarAwarded(boolean val){
        galaxyStarAwarded = val;
    }
    	
	public void setSessionTotalQuestions(String localSessionTotalQuestions) {
		this.sessionTotalQuestions = localSessionTotalQuestions;
	}
	public String getSessionCorrectQuestions() {
		return sessionCorrectQuestions;
	}
	public void setSessionCorrectQuestions(String localSessionCorrectQuestions) {
		this.sessionCorrectQuestions = localSessionCorrectQuestions;
	}
	
	
	
	public String getSessionUserID() {
		return sessionUserID;
	}
	public void setSessionUserID(String localSessionUserID) {
		this.sessionUserID = localSessionUserID;
	}
	public String getSessionTopicID() {
		return sessionTopicID;
	}
	public void setSessionTopicID(String localSessionTopicID) {
		this.sessionTopicID = localSessionTopicID;
	}

	

	/**
	 * The accessor keeps the field's "sesion" spelling.
	 */
	public String getSesionDate() {
		return sesionDate;
	}
	public void setSesionDate(String sesionDate) {
		this.sesionDate = sesionDate;
	}
	public String getSessionScore() {
		return sessionScore;
	}
	public void setSessionScore(String localSessionScore) {
		this.sessionScore = localSessionScore;
	}
	
	

}
