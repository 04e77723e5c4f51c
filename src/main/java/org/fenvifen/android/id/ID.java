package org.fenvifen.android.id;

/**
 * This class is used to manage the different fenviFen generated ID of the different actors of an application.
 * It gives access to the following information: username used, actor ID, session ID, actor session ID.
 *
 */
public class ID {
	
	/**
	 * Validity checks below require a value above zero, so this -1 and the default 0 both count as
	 * invalid.
	 */
	private static final short INVALID_ACTOR_SESSION_ID = -1;
	
	private int myActorID;
	private int mySessionID;
	private short myActorSessionID;
	private String myUsername = "";
	
	public int getActorID() {
		return myActorID;
	}
	
	public int getSessionID() {
		return mySessionID;
	}
	
	public short getActorSessionID() {
		return myActorSessionID;
	}
	
	public String getUsername() {
		return myUsername;
	}
	
	public void setActorID(int theActorID) {
		myActorID = theActorID;
	}
	
	public void setSessionID(int theSessionID) {
		mySessionID = theSessionID;
	}
	
	public void setActorSessionID(short theActorSessionID) {
		myActorSessionID = theActorSessionID;
	}
	
	public void setUsername(String theUsername) {
		myUsername = theUsername;
	}

	/**
	 * Fields start at 0, so each check fails until a setter stores a positive value.
	 */
	public boolean isActorIDValid() {
		return myActorID > 0;
	}

	public boolean isSessionIDValid() {
		return mySessionID > 0;
	}

	public boolean isActorSessionIDValid() {
		return myActorSessionID > 0;
	}

	public void invalidateActorSessionID() {
		myActorSessionID = INVALID_ACTOR_SESSION_ID;
	}
}
