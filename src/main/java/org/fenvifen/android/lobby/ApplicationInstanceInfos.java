package org.fenvifen.android.lobby;

import java.util.Map;
import java.util.Vector;

/**
 * Holds one application instance as listed by the lobby.
 */
public class ApplicationInstanceInfos {
	
	/**
	 * This class allows to manage a list of player, meaning a list of names and fenviFen actor identifiers. 
	 */
	public static class Player {
		
		private String pseudoName;
		private int actorId;
		
		private Player(String theName, int anActorId) {
			pseudoName = theName;
			actorId = anActorId;
		}
		
		/**
		 * 
		 * @param theName the name of the player currently the same as its username
		 * @param anActorId the fenviFen actor identifier of the player
		 * @return A Player instance according to the parameters
		 */
		public static Player getInstance(String theName, int anActorId) {
			return new Player(theName, anActorId);
		}
		
		/**
		 * @return The name of the player
		 */
		public String getPseudoName() {
			return pseudoName;
		}

		/**
		 * @return The fenviFen actor identifier of the player
		 */
		public int getActorId() {
			return actorId;
		}

	}
	
	
	
	private int appInstanceID;
	/**
	 * This count is stored apart from pList and is not checked against it. The lobby parser passes
	 * the list size, so the two match there.
	 */
	private int nbP;
	private int min;
	private int max;
	private Vector<ApplicationInstanceInfos.Player> pList;
	/**
	 * Stored as given. The lobby parser passes null, not an empty map, when an instance has no
	 * optional infos.
	 */
	private Map<String,String> optionalInfos;
	
	private ApplicationInstanceInfos(int applicationInstanceID, int minOfActors, int maxOfActors, int nbPlayers, Vector<Player> playerList, Map<String,String> theOptionalInfos) {
		appInstanceID = applicationInstanceID;
		nbP = nbPlayers;
		min = minOfActors;
		max = maxOfActors;
		// Later changes to the caller's vector do not show here. getPlayerList returns this
		// internal vector itself, so changes made through it do show.
		pList = new Vector<Player>(playerList); // copies the elements into a new vector.
		optionalInfos = theOptionalInfos;
	}
	
	public static ApplicationInstanceInfos getInstance(int applicationInstanceID, int minOfActors, int maxOfActors, int nbPlayers, Vector<Player> playerList, Map<String,String> theOptionalInfos) {
		return new ApplicationInstanceInfos(applicationInstanceID, minOfActors, maxOfActors, nbPlayers, playerList, theOptionalInfos);
	}
	
	/**
	 * @return This application instance fenviFen identifier.
	 */
	public int getApplicationInstanceID() {
		return appInstanceID;
	}
	
	/**
	 * @return This application instance number of players.
	 */
	public int getNbPlayers() {
		return nbP;
	}

	/**
	 * @return This application instance minimum number of players to do the game.
	 */
	public int getMinActors() {
		return min;
	}
	
	/**
	 * @return This application instance maximum number of players to do the game.
	 */
	public int getMaxActors() {
		return max;
	}

	/**
	 * @return The list of players of this application instance.
	 */
	public Vector<ApplicationInstanceInfos.Player> getPlayerList() {
		return pList;
	}
	
	/**
	 * @return Some info the client app wants to show to users like the map or the difficulty of the game.
	 */
	public Map<String,String> getOptionalInfos() {
		return optionalInfos;
	}
	
	
}
