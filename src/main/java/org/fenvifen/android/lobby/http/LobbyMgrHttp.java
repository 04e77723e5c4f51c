/*
 * Sends each lobby operation as a form-encoded POST to one servlet endpoint and decodes the binary
 * reply with DataInputStream. Every network operation follows the same path: build the form
 * string, prefix it in createContent with the mode name, open a fresh connection with
 * initApplicationInstanceManagementConnection, then write the bytes and check for HTTP 200 in
 * applicationInstanceManagementServletRequest. The caller then reads a short, a boolean, a UTF
 * string or a lobby list. The login, join and create operations copy their results into the
 * client's shared ID object, so firstLogin, login and a join or create are meant to run in that
 * order. The instanceQuit flag is shared state: the quit and end operations set it and the create
 * operations clear it. Every network operation is synchronized on this object because they all
 * reuse one connection field.
 */
package org.fenvifen.android.lobby.http;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.fenvifen.android.client.FENVIFENClient;
import org.fenvifen.android.client.http.FENVIFENClientHttp;
import org.fenvifen.android.lobby.ApplicationInstanceInfos;
import org.fenvifen.android.lobby.LobbyMgr;
import org.fenvifen.android.tools.ConnectionTools;

/**This class is used to manage fenviFen application instances. It allows to get the instances list, to create them, start, join and quit them, etc.
 * 
 *
 */
public class LobbyMgrHttp implements LobbyMgr {

	
	/**
	 * The parent client. It supplies the base servlet URL and the ID object that the login, join
	 * and create operations write into.
	 */
	private final FENVIFENClientHttp fenviFenClient;
	/**
	 * Appended to the client's servlet URL to form the single endpoint that every request posts
	 * to.
	 */
	private static final String APPLICATION_MANAGEMENT_SERVLET_PATH = "/Servlet";
	/**
	 * Sent as uid by the four-argument firstLogin. The five-argument overload sends the caller's
	 * userID instead.
	 */
	private static final int ALLOWED_USER_ID = 0;
	/**
	 * Each operation opens a new connection into this field and closes whatever the field refers
	 * to in its finally block. The operations are synchronized, so they run one at a time.
	 */
	private HttpURLConnection applicationInstanceManagementConnection;
	/**
	 * Built in the constructor and rebuilt by refreshURL. It stays null if the concatenated
	 * address is malformed.
	 */
	private URL applicationInstanceManagementServletURL;
	/**
	 * Set to true once a quit, end or platform-quit request returns without an IOException.
	 * Cleared by a create that reads a reply.
	 */
	private boolean instanceQuit;
	
	/**
	 * This constructor allows to create a LobbyMgrHttp instance and link it to its parent FENVIFENClientHttp.
	 * @param theFENVIFENClient the FENVIFENClientHttp instance this LobbyMgrHttp is instantiated from.
	 */
	public LobbyMgrHttp(FENVIFENClientHttp theFENVIFENClient) {
		super();
		fenviFenClient = theFENVIFENClient;
		
		instanceQuit = false;
		// The URL is derived from the client, so fenviFenClient must be assigned before this call.
		applicationInstanceManagementServletURL = initApplicationInstanceManagementServletURL();
	}
	
	
	/**
	 * Concatenates the client's servlet URL with the servlet path. A MalformedURLException is
	 * printed and null is returned rather than thrown.
	 */
	private URL initApplicationInstanceManagementServletURL() {
		URL url = null;
		try {
			url = new URL( fenviFenClient.getFENVIFENServletUrl() + APPLICATION_MANAGEMENT_SERVLET_PATH );
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return url;
	}
	
	public FENVIFENClient getFENVIFENClient() {
		return fenviFenClient;
	}

	public boolean isInstanceQuit() {
		return instanceQuit;
	}




	public void setInstanceQuit(boolean instanceQuit) {
		this.instanceQuit = instanceQuit;
	}




	/**
	 * Rebuilds the endpoint from the client's current servlet URL. Call it after that base address
	 * changes, because otherwise the URL stays as computed at construction.
	 */
	public void refreshURL()
	{
		applicationInstanceManagementServletURL = initApplicationInstanceManagementServletURL();
	}
	
	
	/**
	 * Registers the actor with uid fixed to ALLOWED_USER_ID. The reply's first two bytes are read
	 * as a signed short and widened to int; for example, bytes 0x00 0x2A give actor ID 42, which
	 * is stored in ID and returned. On a non-200 reply or any thrown error, -1 is returned and ID
	 * is left unchanged.
	 */
	@Override
	public synchronized int firstLogin(int applicationID, String username, String password)
	{
		
		// The username and password are URL-encoded so that characters such as & or = cannot split
		// the form. For example, appID 7 and username "a b" give
		// "uid=0&appID=7&username=a+b&password=...".
		String formData = "uid="+ ALLOWED_USER_ID + "&appID=" + applicationID +"&username="+  encodeFormValue(username) +"&password=" + encodeFormValue(password);
		int actorID = -1;
		
		DataOutputStream applicationInstanceManagementOutputStream = null;
		DataInputStream applicationInstanceManagementInputStream = null;
		
		byte[] content = createContent("FirstLogin", formData);

		try {

			applicationInstanceManagementOutputStream = initApplicationInstanceManagementConnection(content);
			applicationInstanceManagementInputStream = applicationInstanceManagementServletRequest(applicationInstanceManagementOutputStream, content);

			if (applicationInstanceManagementInputStream != null) {
				actorID = applicationInstanceManagementInputStream.readShort();
				fenviFenClient.getID().setActorID(actorID);
			} else {
				Log.e(getClass().getSimpleName(), "Exception occured on the first login, cannot read response from fenviFen Platform. Make sure it is properly launched.");
			}

		} catch (Throwable t) {
			Log.e(getClass().getSimpleName(), "Exception occured on the first login ", t);
		} finally {

			// These close calls run whether or not the request succeeded. The connection closed is
			// the one this call opened, because the method holds the lock for its whole duration.
			ConnectionTools.closeDataInputStream(applicationInstanceManagementInputStream);
			ConnectionTools.closeConnection(applicationInstanceManagementConnection);
		}
		return actorID;
	}
	
	/**
	 * Identical to the other overload except that uid comes from the caller's userID.
	 */
	@Override
	public synchronized int firstLogin(int applicationID, int userID, String username, String password)
	{
		String formData = "uid="+ userID + "&appID=" + applicationID +"&username="+  encodeFormValue(username) +"&password=" + encodeFormValue(password);
		int actorID = -1;
		
		DataOutputStream applicationInstanceManagementOutputStream = null;
		DataInputStream applicationInstanceManagementInputStream = null;
		
		byte[] content = createContent("FirstLogin", formData);

		try {
			applicationInstanceManagementOutputStream = initApplicationInstanceManagementConnection(content);
			applicationInstanceManagementInputStream = applicationInstanceManagementServletRequest(applicationInstanceManagementOutputStream, content);

			if (applicationInstanceManagementInputStream != null) {
				actorID = applicationInstanceManagementInputStream.readShort();
				fenviFenClient.getID().setActorID(actorID);
			} else {
				Log.e(getClass().getSimpleName(), "Exception occured on the first login, cannot read response from fenviFen Platform. Make sure it is properly launched.");
			}

		} catch (Throwable t) {
			Log.e(getClass().getSimpleName(), "Exception occured on the first login ", t);
		} finally {

			ConnectionTools.closeDataInputStream(applicationInstanceManagementInputStream);
			ConnectionTools.closeConnection(applicationInstanceManagementConnection);
		}
		return actorID;
	}
	
	/**
	 * actorID must be got from fenviFen, via the firstLogin operation.
	 */
	@Override
	public synchronized int login(int actorID, String username, String password)
	{
		// aID carries the actor ID obtained from firstLogin. The session ID read back as a short
		// is stored in ID and returned; -1 is returned when the request or the read throws.
		String formData = "aID="+ actorID +"&username="+  encodeFormValue(username) +"&password=" + encodeFormValue(password);
		
		int sessionID = -1;
		
		DataOutputStream applicationInstanceManagementOutputStream = null;
		DataInputStream applicationInstanceManagementInputStream = null;
		
		byte[] content = createContent("Login", formData);

		try {
			applicationInstanceManagementOutputStream = initApplicationInstanceManagementConnection(content);
			applicationInstanceManagementInputStream = applicationInstanceManagementServletRequest(applicationInstanceManagementOutputStream, content);

			sessionID = applicationInstanceManagementInputStream.readShort();
			fenviFenClient.getID().setSessionID(sessionID);			
		} catch (Throwable t) {
			Log.e(getClass().getSimpleName(), "Login procedure failed", t);
		} finally {
			ConnectionTools.closeDataInputStream(applicationInstanceManagementInputStream);
			ConnectionTools.closeConnection(applicationInstanceManagementConnection);
		}
		
		return sessionID;
	}




	/**
	 * Posts mode Lobby with the session ID and decodes the whole reply with formLobbyDatas. If an
	 * IOException occurs partway through the list, the partly read entries are discarded because
	 * the assignment never happens.
	 */
	@Override
	public synchronized Vector<ApplicationInstanceInfos> getApplicationInstancesInfos(int sessionID) {
		String formData = "sID=" + sessionID;
		Vector<ApplicationInstanceInfos> applicationInstancesInfos = null;
		
		DataOutputStream applicationInstanceManagementOutputStream = null;
		DataInputStream applicationInstanceManagementInputStream = null;
		
		byte[] content = createContent("Lobby", formData);
		
		try {
			applicationInstanceManagementOutputStream = initApplicationInstanceManagementConnection(content);
			applicationInstanceManagementInputStream = applicationInstanceManagementServletRequest(applicationInstanceManagementOutputStream, content);
			if (applicationInstanceManagementInputStream != null) {
				applicationInstancesInfos = formLobbyDatas(applicationInstanceManagementInputStream);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			ConnectionTools.closeDataInputStream(applicationInstanceManagementInputStream);
			ConnectionTools.closeConnection(applicationInstanceManagementConnection);
		}
		
		// null when the request failed. An empty vector means the server listed no instances.
		return applicationInstancesInfos;
	}


	/**
	 * Reads a short count of instances. For each instance it then reads a short instance ID, a
	 * short minimum, a short player count and a short maximum, followed by that many (UTF name,
	 * int actor ID) pairs, a short count of optional entries and that many UTF key/value pairs.
	 * The read order must match the server's write order exactly, because nothing in the stream
	 * marks where one field ends.
	 */
	private Vector<ApplicationInstanceInfos> formLobbyDatas(DataInputStream dis) throws IOException {
		Vector<ApplicationInstanceInfos> appInstancesInfos = new Vector<ApplicationInstanceInfos>();
		// A leading count of 0 yields an empty vector rather than null, so callers can tell "no
		// instances" from a failed request.
		for (short aIIDs = dis.readShort(); aIIDs != 0; aIIDs--) {

			short aIID = dis.readShort();
			// The minimum comes before the player count and the maximum after it; swapping these
			// reads would shift every later field.
			short min = dis.readShort();
			
			short playersNumber = dis.readShort();
			short max = dis.readShort();
			Vector<ApplicationInstanceInfos.Player> playerList = new Vector<ApplicationInstanceInfos.Player>();
			// For example, a player count of 2 consumes two UTF names, each followed by a
			// four-byte actor ID.
			for (; playersNumber != 0; playersNumber--) {
				// Java evaluates arguments left to right, so the name is read before the actor ID,
				// matching the stream order.
				ApplicationInstanceInfos.Player player = ApplicationInstanceInfos.Player.getInstance(dis.readUTF(), dis.readInt());
				playerList.add(player);
			}
			
			short optionalInfosSize = dis.readShort();
			// Stays null when the server sends zero optional entries, so getOptionalInfos then
			// returns null rather than an empty map.
			Map<String,String> optionalInfos = null;
			
			if(optionalInfosSize!=0) {
				optionalInfos = new HashMap<String,String>();
				for(int i =0; i<optionalInfosSize;i++) {
					String key = dis.readUTF();
					String value = dis.readUTF();
					// A repeated key replaces the earlier value, so the map keeps the last value
					// sent for each key.
					optionalInfos.put(key,value);
				}
			}
			
			// By this point playersNumber has been counted down to zero, so the list size supplies
			// the player count. The short values widen to int.
			ApplicationInstanceInfos appInfos = ApplicationInstanceInfos.getInstance(aIID, min, max, playerList.size(), playerList, optionalInfos);
			appInstancesInfos.addElement(appInfos);
		}
		return appInstancesInfos;
	}
	
	
	
	@Override
	public synchronized short joinApplicationInstance(int sessionID, int applicationInstanceID)
	{
		// aIID names the instance to join. Mode Join is shared with joinRandomApplicationInstance,
		// which leaves aIID empty.
		String formData = "sID="+ sessionID +"&aIID="+ applicationInstanceID;
		
		// -1 is returned if the request fails. Any value read from the server is stored in ID,
		// whatever its sign.
		short actorSessionID = -1;
		
		DataOutputStream applicationInstanceManagementOutputStream = null;
		DataInputStream applicationInstanceManagementInputStream = null;
		
		byte[] content = createContent("Join", formData);
		try {
			applicationInstanceManagementOutputStream = initApplicationInstanceManagementConnection(content);
			applicationInstanceManagementInputStream = applicationInstanceManagementServletRequest(applicationInstanceManagementOutputStream, content);
			if (applicationInstanceManagementInputStream != null) {
				actorSessionID = applicationInstanceManagementInputStream.readShort();
				fenviFenClient.getID().setActorSessionID(actorSessionID);	
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			ConnectionTools.closeDataInputStream(applicationInstanceManagementInputStream);
			ConnectionTools.closeConnection(applicationInstanceManagementConnection);
		}
		
		
		
		return actorSessionID;
	}
	
	@Override
	public synchronized short joinRandomApplicationInstance(int sessionID)
	{
		// The empty aIID value is what separates a random join from joinApplicationInstance.
		// Otherwise it behaves the same: -1 on failure, and any value read is stored in ID.
		String formData = "sID="+sessionID+"&aIID=";
		short actorSessionID = -1;
		
		DataOutputStream applicationInstanceManagementOutputStream = null;
		DataInputStream applicationInstanceManagementInputStream = null;
		
		byte[] content = createContent("Join", formData);
		try {
			applicationInstanceManagementOutputStream = initApplicationInstanceManagementConnection(content);
			applicationInstanceManagementInputStream = applicationInstanceManagementServletRequest(applicationInstanceManagementOutputStream, content);
			if (applicationInstanceManagementInputStream != null) {
				actorSessionID = applicationInstanceManagementInputStream.readShort();
				fenviFenClient.getID().setActorSessionID(actorSessionID);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			ConnectionTools.closeDataInputStream(applicationInstanceManagementInputStream);
			ConnectionTools.closeConnection(applicationInstanceManagementConnection);
		}
		
		
		return actorSessionID;
	}

	@Override
	public synchronized short createApplicationInstance(int sessionID, int minActors, int maxActors) {
		// actors is sent empty here, while createPrivateApplicationInstance fills it with the
		// invited actor identifiers.
		String formData = "sID="+sessionID+"&minActors="+minActors+"&maxActors="+maxActors+"&actors=";
		short actorSessionID = -1;
		
		DataOutputStream applicationInstanceManagementOutputStream = null;
		DataInputStream applicationInstanceManagementInputStream = null;
		
		byte[] content = createContent("Create", formData);
		try {
			applicationInstanceManagementOutputStream = initApplicationInstanceManagementConnection(content);
			applicationInstanceManagementInputStream = applicationInstanceManagementServletRequest(applicationInstanceManagementOutputStream, content);
			if (applicationInstanceManagementInputStream != null) {
				actorSessionID = applicationInstanceManagementInputStream.readShort();
				fenviFenClient.getID().setActorSessionID(actorSessionID);
				// Clearing the flag after a reply lets isInstanceQuit report false for the new
				// instance even after an earlier quit.
				if(instanceQuit) {
					instanceQuit = false;
				}
				// Returns the value just stored in ID, which equals the value read from the reply.
				actorSessionID = fenviFenClient.getID().getActorSessionID();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			ConnectionTools.closeDataInputStream(applicationInstanceManagementInputStream);
			ConnectionTools.closeConnection(applicationInstanceManagementConnection);
		}
		
		
		
		return actorSessionID;
	}
	

	@Override
	public synchronized short createPrivateApplicationInstance(int sessionID, String[] actors, int minActors, int maxActors) {

		// Each identifier gets an underscore prefix. For example, {"12","34"} becomes "_12_34",
		// which is sent as one encoded value; an empty array sends an empty actors value.
		String actorsHttp = "";
		for (int i = 0; i < actors.length; i++) {
			actorsHttp += "_" + actors[i];
		}
		
		String formData = "sID="+sessionID+"&minActors="+minActors+"&maxActors="+maxActors+"&actors="+encodeFormValue(actorsHttp);
		short actorSessionID = -1;
		
		DataOutputStream applicationInstanceManagementOutputStream = null;
		DataInputStream applicationInstanceManagementInputStream = null;
		
		byte[] content = createContent("Create", formData);
		try {
			applicationInstanceManagementOutputStream = initApplicationInstanceManagementConnection(content);
			applicationInstanceManagementInputStream = applicationInstanceManagementServletRequest(applicationInstanceManagementOutputStream, content);
			actorSessionID = applicationInstanceManagementInputStream.readShort();
			
			fenviFenClient.getID().setActorSessionID(actorSessionID);
			
			if(instanceQuit) {
				instanceQuit = false;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ConnectionTools.closeDataInputStream(applicationInstanceManagementInputStream);
			ConnectionTools.closeConnection(applicationInstanceManagementConnection);
		}
		
		return actorSessionID;
	}
	
	
	@Override
	public synchronized String changePseudo(short actorSessionID, String pseudo) {
		// The new name is URL-encoded. The reply is read with readUTF, which expects a two-byte
		// length followed by modified UTF-8 bytes.
		String formData = "aSID="+actorSessionID+"&name="+encodeFormValue(pseudo);
		String newPseudo = null;
		
		DataOutputStream applicationInstanceManagementOutputStream = null;
		DataInputStream applicationInstanceManagementInputStream = null;
		
		byte[] content = createContent("Name", formData);
		try {
			applicationInstanceManagementOutputStream = initApplicationInstanceManagementConnection(content);
			applicationInstanceManagementInputStream = applicationInstanceManagementServletRequest(applicationInstanceManagementOutputStream, content);
			if (applicationInstanceManagementInputStream != null) {
				newPseudo = applicationInstanceManagementInputStream.readUTF();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			ConnectionTools.closeDataInputStream(applicationInstanceManagementInputStream);
			ConnectionTools.closeConnection(applicationInstanceManagementConnection);
		}

		// null when the request failed. Otherwise it is the name the server chose, which may differ
		// from pseudo.
		return newPseudo;
	}

	@Override
	public synchronized boolean startApplicationInstance(short actorSessionID) {
		// The reply is a single boolean byte. False is returned both when the server refuses and
		// when the request fails, so callers cannot tell the two cases apart.
		String formData = "aSID="+actorSessionID;
		boolean isStarted = false;
		
		DataOutputStream applicationInstanceManagementOutputStream = null;
		DataInputStream applicationInstanceManagementInputStream = null;
		
		byte[] content = createContent("StartAI", formData);
		try {	
			applicationInstanceManagementOutputStream = initApplicationInstanceManagementConnection(content);
			applicationInstanceManagementInputStream = applicationInstanceManagementServletRequest(applicationInstanceManagementOutputStream, content);				
			if (applicationInstanceManagementInputStream != null) {
				isStarted = applicationInstanceManagementInputStream.readBoolean();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			ConnectionTools.closeDataInputStream(applicationInstanceManagementInputStream);
			ConnectionTools.closeConnection(applicationInstanceManagementConnection);
		}
		
		return isStarted;
	}

	@Override
	public synchronized void quitApplicationInstance(short actorSessionID) {
		// No reply body is read. instanceQuit is set as soon as the request returns without an
		// IOException, whatever the response code was.
		String formData = "aSID="+actorSessionID;
		
		
		DataOutputStream applicationInstanceManagementOutputStream = null;
		
		byte[] content = createContent("QuitAI", formData);
		try {
			applicationInstanceManagementOutputStream = initApplicationInstanceManagementConnection(content);
			applicationInstanceManagementServletRequest(applicationInstanceManagementOutputStream, content);
			instanceQuit = true;
			Log.i(getClass().getSimpleName(),"Application instance quit");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// No DataInputStream is kept in this method, so only the connection is closed.
			ConnectionTools.closeConnection(applicationInstanceManagementConnection);
		}

		
	}
	

	@Override
	public synchronized void endPermanentApplicationInstance(short actorSessionID) {
		// Follows the same steps as quitApplicationInstance with mode EndAI, and also sets
		// instanceQuit.
		String formData = "aSID=" + actorSessionID;
		
		DataOutputStream applicationInstanceManagementOutputStream = null;
		
		byte[] content = createContent("EndAI", formData);
		try {
			applicationInstanceManagementOutputStream = initApplicationInstanceManagementConnection(content);
			applicationInstanceManagementServletRequest(applicationInstanceManagementOutputStream, content);
			instanceQuit = true;
			Log.i(getClass().getSimpleName(),"Permanent Application Instance ended");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			ConnectionTools.closeConnection(applicationInstanceManagementConnection);
		}
	}


	@Override
	public synchronized void quitPlatform(int sessionID) {
		// Posts the session ID with mode Quit. It also sets instanceQuit, even though no
		// application instance is named.
		String formData = "sID=" + sessionID;
		
		DataOutputStream applicationInstanceManagementOutputStream = null;
		
		byte[] content = createContent("Quit", formData);
		try {
			applicationInstanceManagementOutputStream = initApplicationInstanceManagementConnection(content);
			applicationInstanceManagementServletRequest(applicationInstanceManagementOutputStream, content);
			instanceQuit = true;
			Log.i(getClass().getSimpleName(),"fenviFen Platform quit");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			ConnectionTools.closeConnection(applicationInstanceManagementConnection);
		}
	}
	
	
	/**
	 * Opens a new connection into the shared field so that the callers' finally blocks can close
	 * it. doOutput and POST must be set before getOutputStream is called. The Accept header
	 * requests the binary reply that callers decode. The content argument is not written here; the
	 * caller passes it on to applicationInstanceManagementServletRequest.
	 */
	private synchronized DataOutputStream initApplicationInstanceManagementConnection(byte[] content) throws IOException {
		applicationInstanceManagementConnection = (HttpURLConnection) applicationInstanceManagementServletURL.openConnection();
		applicationInstanceManagementConnection.setDoOutput(true);// doOutput
		applicationInstanceManagementConnection.setDoInput(true);// doInput
		applicationInstanceManagementConnection.setRequestMethod("POST"); // POST
		applicationInstanceManagementConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		applicationInstanceManagementConnection.setRequestProperty("Accept", "application/octet-stream");

		return new DataOutputStream(applicationInstanceManagementConnection.getOutputStream());
	}

	
	/**
	 * Writes the form bytes, then calls getResponseCode, which sends the request and waits for the
	 * status. Only a 200 reply yields a stream; any other code is logged and null is returned,
	 * which callers check for. The lock on the connection is taken while the caller already holds
	 * this object's lock.
	 */
	private DataInputStream applicationInstanceManagementServletRequest(DataOutputStream applicationInstanceManagementOutputStream, byte[] content)
			throws IOException {
		DataInputStream dis=null;

		synchronized (applicationInstanceManagementConnection) {
			applicationInstanceManagementOutputStream.write(content);		

			if (applicationInstanceManagementConnection.getResponseCode() == 200) {
				dis = new DataInputStream(applicationInstanceManagementConnection.getInputStream());
			} else {
				Log.w(getClass().getSimpleName(), "Invalid response from fenviFen, code = " + applicationInstanceManagementConnection.getResponseCode());
			}

		}
		return dis;

	}

	
	/**
	 * String.valueOf turns a null argument into the text "null", so a null username is sent as
	 * that word rather than throwing. UTF-8 is a charset every Java platform must support, so the
	 * IllegalStateException is not expected in practice.
	 */
	private static String encodeFormValue(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Prefixes every request with from=2 and the mode name used to select the operation. For
	 * example, mode Login with "aID=5&..." gives "from=2&mode=Login&aID=5&...". getBytes uses the
	 * platform default charset; values passed through encodeFormValue are already ASCII.
	 */
	private static byte[] createContent(String requestType, String formData) {
		formData = "from=" + 2 + "&mode=" + requestType + "&" + formData;
		
		return formData.getBytes();
	}

}
