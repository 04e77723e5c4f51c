package org.fenvifen.android.client;

import org.fenvifen.android.id.ID;
import org.fenvifen.android.lobby.LobbyMgr;

/**
 * This interface is the entry point of a client application to the fenviFen platform. It owns the actor's ID and
 * the LobbyMgr used to do the operations that come before the application logic.
 *
 */
public interface FENVIFENClient {
	
	/**
	 * @return The ID holding this client's username, actor ID, session ID and actor session ID.
	 */
	public ID getID();
	
	/**
	 * @return The LobbyMgr instance owned by this client.
	 */
	public LobbyMgr getLobbyMgr();

}
