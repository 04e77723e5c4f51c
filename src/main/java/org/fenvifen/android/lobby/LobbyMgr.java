package org.fenvifen.android.lobby;

import java.util.Vector;

import org.fenvifen.android.client.FENVIFENClient;

/**
 * This interface is used to do the different operations that do not require a fenviFen Actor, that is to say before doing the application logic. In order to make these different operations, you first need to have instantiated a FENVIFENClient object.
 *
 */
public interface LobbyMgr {
	
	/**
	 * Gets the FENVIFENClient instance owning this LobbyMgr instance.
	 * @return FENVIFENClient instance owning this LobbyMgr instance
	 */
	public FENVIFENClient getFENVIFENClient();
	
	/**
	 * 
	 * @return True if the application instance has just been quit (by calling quitApplicationInstance), or false otherwise.
	 */
	public boolean isInstanceQuit();
	
	/**
	 * 
	 * @param instanceQuit Modifies the value of the instanceQuit field that indicates if the client has quit its application instance.
	 */
	public void setInstanceQuit(boolean instanceQuit);
	
	/**Provides the ability to login an actor to your fenviFen server via this operation.
	 * 
	 * @param applicationID Your application's identifier.
	 * @param username Your username
	 * @param password Your password
	 * @return the fenviFen identifier of the actor.
	 */
	public int firstLogin(int applicationID, String username, String password);
	
	/**Provides the ability to login an actor to your fenviFen server via this operation.
	 * 
	 * @param applicationID Your application's identifier.
	 * @param userID The user index
	 * @param username Your username
	 * @param password Your password
	 * @return the fenviFen identifier of the actor.
	 */
	public int firstLogin(int applicationID, int userID, String username, String password);

	/**gives an actor access to the fenviFen system functionalities. His identification must have been done before using the firstLogin operation.
	 * 
	 * @param actorID The actor identifier
	 * @param username The username
	 * @param password The password
	 * @return the fenviFen session identifier for this actor.
	 */
	public int login(int actorID, String username, String password);
	
	/**This operation is used to provide the client with a Vector filled with the existing applications instances.
	 * 
	 * @param sessionID The fenviFen identifier of the actor's session
	 * @return a vector filled with the existing application instances infos.
	 */
	public Vector<ApplicationInstanceInfos> getApplicationInstancesInfos(int sessionID);
	
	/**Used to join an application instance. The actor will then be able to start the interaction with the server and other actors via the actor session id.
	 * 
	 * @param sessionID The fenviFen identifier of the actor's session
	 * @param applicationInstanceID The fenviFen identifier of the application instance the actor wants to join.
	 * @return The actor session value, or -1 if it failed.
	 */
	public short joinApplicationInstance(int sessionID, int applicationInstanceID);
	
	/**This allows to join a random application instance.
	 * 
	 * @param sessionID The fenviFen identifier of the actor's session
	 * @return The actor session value.
	 */
	public short joinRandomApplicationInstance(int sessionID);
	
	/**This is used by the creator of the application instance to create it.
	 * 
	 * @param sessionID The fenviFen identifier of the actor's session
	 * @param minActors The minimum number of actors
	 * @param maxActors The maximum number of actors
	 * @return The actor session value.
	 */
	public short createApplicationInstance(int sessionID, int minActors, int maxActors);

	/**This is used by the creator of the application instance to create it with a given list of actors.
	 * 
	 * @param sessionID The fenviFen identifier of the actor's session
	 * @param actors The fenviFen actor identifiers of invited actors
	 * @param minActors The minimum number of actors
	 * @param maxActors The maximum number of actors
	 * @return The actor session value.
	 */
	public short createPrivateApplicationInstance(int sessionID, String[] actors, int minActors, int maxActors);
	
	/**This is used by the creator of the application instance, to start the application instance and thus allow the start of the application logic.
	 * 
	 * @param actorSessionID The actor session value
	 * @return if the application instance was successfully started
	 */
	public boolean startApplicationInstance(short actorSessionID);
	/**This is used to quit an application instance that was joined before.
	 * 
	 * @param actorSessionID The actor session value
	 */
	public void quitApplicationInstance(short actorSessionID);
	
	/**This is used to end a permanent application.
	 * 
	 * @param actorSessionID The actor session value
	 */
	public void endPermanentApplicationInstance(short actorSessionID);

	/**This is used to quit the fenviFen platform.
	 * 
	 * @param sessionID The fenviFen identifier of the actor's session
	 */
	public void quitPlatform(int sessionID);
	
	/**
	 * This method is used to change the username of the actor.
	 * @param actorSessionID The actor session value
	 * @param pseudo The new pseudo for this client
	 * @return A String containing the new name that should be used, or null if it failed.
	 */
	public String changePseudo(short actorSessionID, String pseudo);

}
