package org.fenvifen.android.client.http;

import org.fenvifen.android.client.FENVIFENClient;
import org.fenvifen.android.id.ID;
import org.fenvifen.android.lobby.LobbyMgr;
import org.fenvifen.android.lobby.http.LobbyMgrHttp;

/**This class is the FENVIFENClient that talks to the fenviFen platform over HTTP.
 * 
 *
 */
public class FENVIFENClientHttp implements FENVIFENClient {
	
	/**
	 * Not final, because setFENVIFENServletUrl replaces it.
	 */
	private String fenviFenServletUrl;
	private final ID id;
	private final LobbyMgrHttp lobbyMgr;
	
	/**
	 * This constructor allows to create a FENVIFENClientHttp instance, its ID and its LobbyMgrHttp.
	 * @param theFENVIFENServletUrl the base URL of the fenviFen platform, for example http://localhost:8080
	 */
	public FENVIFENClientHttp(String theFENVIFENServletUrl) {
		fenviFenServletUrl = theFENVIFENServletUrl;
		id = new ID();
		// The URL and ID are set before this client is handed to LobbyMgrHttp, so the half-built
		// client it receives already has both.
		lobbyMgr = new LobbyMgrHttp(this);
	}
	
	/**
	 * @return The base URL of the fenviFen platform.
	 */
	public String getFENVIFENServletUrl() {
		return fenviFenServletUrl;
	}
	
	/**
	 * The LobbyMgrHttp keeps using the old URL until its refreshURL is called.
	 * @param theFENVIFENServletUrl the new base URL of the fenviFen platform
	 */
	public void setFENVIFENServletUrl(String theFENVIFENServletUrl) {
		fenviFenServletUrl = theFENVIFENServletUrl;
	}
	
	public ID getID() {
		return id;
	}
	
	public LobbyMgr getLobbyMgr() {
		return lobbyMgr;
	}

}
