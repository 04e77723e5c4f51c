/*
 * Each test gets a new platform on a free port from @Before and stops it in @After. It builds
 * clients that point at that port and checks both what the LobbyMgr calls return and what they
 * leave in the client's ID. The helper loggedIn chains firstLogin into login, and sID reads the
 * session ID back from the ID, so the other helpers rely on login having stored it. Tests that
 * replace the platform midway reassign the field, so @After stops the last one started. Two tests
 * aim at a port where nothing listens or at a path with no handler to check the failure values,
 * and the last one runs its own HttpServer.
 */
package org.fenvifen.android.lobby.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.fenvifen.android.client.http.FENVIFENClientHttp;
import org.fenvifen.android.id.ID;
import org.fenvifen.android.lobby.ApplicationInstanceInfos;
import org.fenvifen.android.lobby.LobbyMgr;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import fenvifen.FenviFenPlatform;

/**
 * Drives each lobby job through FENVIFENClientHttp against the stand-in platform.
 */
@RunWith(RobolectricTestRunner.class)
public class LobbyMgrHttpTest {
	
	/**
	 * Compared with Map.equals against what the client parses, so only the entries matter, not the
	 * map's class.
	 */
	private static final Map<String,String> INFOS = Collections.singletonMap("map", "forest");
	
	private FenviFenPlatform platform;
	
	@Before
	public void startPlatform() throws Exception {
		// Port 0 lets the system pick a free port; getPort then reports the port actually bound.
		platform = new FenviFenPlatform(0, INFOS);
	}
	
	@After
	public void stopPlatform() {
		// Stops whichever platform the field holds at the end of the test; a platform replaced
		// during a test is stopped by that test.
		platform.stop();
	}
	
	private FENVIFENClientHttp client() {
		return new FENVIFENClientHttp("http://localhost:" + platform.getPort());
	}
	
	/** A client whose actor has logged in under this name. */
	private FENVIFENClientHttp loggedIn(String username) {
		FENVIFENClientHttp client = client();
		LobbyMgr lobby = client.getLobbyMgr();
		// The actor ID returned by firstLogin is passed straight to login; every helper actor uses
		// the password "pw".
		lobby.login(lobby.firstLogin(1, username, "pw"), username, "pw");
		return client;
	}
	
	private static LobbyMgr lobby(FENVIFENClientHttp client) {
		return client.getLobbyMgr();
	}
	
	private static int sID(FENVIFENClientHttp client) {
		// Reads the session ID that login stored in the ID rather than keeping the value login
		// returned.
		return client.getID().getSessionID();
	}
	
	@Test
	public void firstLoginStoresTheActorIDAndRefusesAWrongPassword() {
		FENVIFENClientHttp client = client();
		int actorID = lobby(client).firstLogin(1, "alice", "secret");
		assertTrue(actorID > 0);
		assertEquals(actorID, client.getID().getActorID());
		// The overload with the extra int argument gives the same actor ID back for a name that is
		// already registered with the same password.
		assertEquals(actorID, lobby(client).firstLogin(1, 7, "alice", "secret"));
		// A new client is used, so the failed call cannot overwrite the ID checked above.
		assertEquals(-1, lobby(client()).firstLogin(1, 7, "alice", "wrong"));
	}
	
	@Test
	public void loginStoresTheSessionIDAndRefusesAnotherActorsID() {
		FENVIFENClientHttp client = client();
		int actorID = lobby(client).firstLogin(1, "alice", "secret");
		// Registers bob through the same client, so that the next login pairs alice's actor ID
		// with bob's credentials.
		lobby(client).firstLogin(1, "bob", "pw");
		int sessionID = lobby(client).login(actorID, "alice", "secret");
		assertTrue(sessionID > 0);
		assertEquals(sessionID, client.getID().getSessionID());
		// Alice's actor ID with bob's username and password is refused.
		assertEquals(-1, lobby(client).login(actorID, "bob", "pw"));
	}
	
	@Test
	public void listShowsEachInstanceWithItsPlayersAndInfos() throws Exception {
		FENVIFENClientHttp alice = loggedIn("alice");
		FENVIFENClientHttp bob = loggedIn("bob");
		lobby(alice).createApplicationInstance(sID(alice), 2, 4);
		// Bob joins the only instance there is, so it holds two players.
		lobby(bob).joinRandomApplicationInstance(sID(bob));
		Vector<ApplicationInstanceInfos> list = lobby(bob).getApplicationInstancesInfos(sID(bob));
		assertEquals(1, list.size());
		ApplicationInstanceInfos infos = list.get(0);
		assertEquals(2, infos.getMinActors());
		assertEquals(4, infos.getMaxActors());
		assertEquals(2, infos.getNbPlayers());
		// Players are listed in the order they joined, with the creator first.
		assertEquals("alice", infos.getPlayerList().get(0).getPseudoName());
		assertEquals(alice.getID().getActorID(), infos.getPlayerList().get(0).getActorId());
		assertEquals(bob.getID().getActorID(), infos.getPlayerList().get(1).getActorId());
		assertEquals(INFOS, infos.getOptionalInfos());
		
		platform.stop();
		// A new platform numbers from scratch and reports no optional infos.
		platform = new FenviFenPlatform(0, Collections.<String,String>emptyMap());
		FENVIFENClientHttp carol = loggedIn("carol");
		lobby(carol).createApplicationInstance(sID(carol), 1, 2);
		ApplicationInstanceInfos plainInfos = lobby(carol).getApplicationInstancesInfos(sID(carol)).get(0);
		assertEquals(1, plainInfos.getApplicationInstanceID());
		// When the reply has no optional infos, the client gives null, not an empty map.
		assertNull(plainInfos.getOptionalInfos());
	}
	
	@Test
	public void createStoresTheCreatorsActorSessionID() {
		FENVIFENClientHttp alice = loggedIn("alice");
		short aSID = lobby(alice).createApplicationInstance(sID(alice), 2, 4);
		assertTrue(aSID > 0);
		// Create returns the creator's actor session ID, not the instance ID, and also stores it
		// in the ID.
		assertEquals(aSID, alice.getID().getActorSessionID());
		assertEquals(1, lobby(alice).getApplicationInstancesInfos(sID(alice)).size());
	}
	
	@Test
	public void privateInstanceLetsOnlyInvitedActorsJoin() {
		FENVIFENClientHttp alice = loggedIn("alice");
		FENVIFENClientHttp bob = loggedIn("bob");
		FENVIFENClientHttp carol = loggedIn("carol");
		// Only bob's actor ID, as a string, is on the invitation list.
		lobby(alice).createPrivateApplicationInstance(sID(alice), new String[] {"" + bob.getID().getActorID()}, 2, 4);
		// The instance ID is taken from the list, because create gives back only an actor session
		// ID.
		int aIID = lobby(alice).getApplicationInstancesInfos(sID(alice)).get(0).getApplicationInstanceID();
		assertEquals(-1, lobby(carol).joinApplicationInstance(sID(carol), aIID));
		assertTrue(lobby(bob).joinApplicationInstance(sID(bob), aIID) > 0);
	}
	
	@Test
	public void joinGivesAnActorSessionIDUntilTheInstanceIsFull() {
		FENVIFENClientHttp alice = loggedIn("alice");
		FENVIFENClientHttp bob = loggedIn("bob");
		// A maximum of two means alice and bob fill the instance.
		lobby(alice).createApplicationInstance(sID(alice), 1, 2);
		int aIID = lobby(bob).getApplicationInstancesInfos(sID(bob)).get(0).getApplicationInstanceID();
		short aSID = lobby(bob).joinApplicationInstance(sID(bob), aIID);
		assertTrue(aSID > 0);
		assertEquals(aSID, bob.getID().getActorSessionID());
		// Bob's second join of the same instance is refused once it holds two players.
		assertEquals(-1, lobby(bob).joinApplicationInstance(sID(bob), aIID));
	}
	
	@Test
	public void joinRandomPicksAnInstanceOpenToTheActor() {
		FENVIFENClientHttp alice = loggedIn("alice");
		FENVIFENClientHttp bob = loggedIn("bob");
		// With a maximum of one the creator already fills it, so a random join finds nothing and
		// returns -1.
		lobby(alice).createApplicationInstance(sID(alice), 1, 1);
		assertEquals(-1, lobby(bob).joinRandomApplicationInstance(sID(bob)));
		// A second instance with room lets the random join succeed.
		lobby(alice).createApplicationInstance(sID(alice), 2, 4);
		short aSID = lobby(bob).joinRandomApplicationInstance(sID(bob));
		assertTrue(aSID > 0);
		assertEquals(aSID, bob.getID().getActorSessionID());
	}
	
	@Test
	public void changePseudoRenamesThePlayerInTheList() {
		FENVIFENClientHttp alice = loggedIn("alice");
		short aSID = lobby(alice).createApplicationInstance(sID(alice), 2, 4);
		// The space checks that the name comes back unchanged after being sent in the form.
		assertEquals("Ali ce", lobby(alice).changePseudo(aSID, "Ali ce"));
		assertEquals("Ali ce", lobby(alice).getApplicationInstancesInfos(sID(alice)).get(0).getPlayerList().get(0).getPseudoName());
	}
	
	@Test
	public void startNeedsTheMinimumOfPlayers() {
		FENVIFENClientHttp alice = loggedIn("alice");
		FENVIFENClientHttp bob = loggedIn("bob");
		short aSID = lobby(alice).createApplicationInstance(sID(alice), 2, 4);
		// With a minimum of two, the creator alone cannot start.
		assertFalse(lobby(alice).startApplicationInstance(aSID));
		lobby(bob).joinRandomApplicationInstance(sID(bob));
		assertTrue(lobby(alice).startApplicationInstance(aSID));
	}
	
	@Test
	public void quitLeavesTheInstanceAndCreateResetsTheFlag() {
		FENVIFENClientHttp alice = loggedIn("alice");
		FENVIFENClientHttp bob = loggedIn("bob");
		lobby(alice).createApplicationInstance(sID(alice), 2, 4);
		short aSID = lobby(bob).joinRandomApplicationInstance(sID(bob));
		lobby(bob).quitApplicationInstance(aSID);
		assertTrue(lobby(bob).isInstanceQuit());
		// Bob's quit leaves only alice in the instance.
		assertEquals(1, lobby(bob).getApplicationInstancesInfos(sID(bob)).get(0).getNbPlayers());
		lobby(bob).createApplicationInstance(sID(bob), 2, 4);
		// Creating a new instance sets the quit flag back to false.
		assertFalse(lobby(bob).isInstanceQuit());
	}
	
	@Test
	public void endPermanentApplicationInstanceRemovesIt() {
		FENVIFENClientHttp alice = loggedIn("alice");
		short aSID = lobby(alice).createApplicationInstance(sID(alice), 2, 4);
		lobby(alice).endPermanentApplicationInstance(aSID);
		assertTrue(lobby(alice).isInstanceQuit());
		// Ending the instance removes it from the list, even though the creator was still in it.
		assertEquals(0, lobby(alice).getApplicationInstancesInfos(sID(alice)).size());
	}
	
	@Test
	public void quitPlatformEndsTheSession() {
		FENVIFENClientHttp alice = loggedIn("alice");
		lobby(alice).createApplicationInstance(sID(alice), 2, 4);
		lobby(alice).quitPlatform(sID(alice));
		assertTrue(lobby(alice).isInstanceQuit());
		// After quitPlatform the old session ID lists no instances.
		assertEquals(0, lobby(alice).getApplicationInstancesInfos(sID(alice)).size());
	}
	
	@Test
	public void refreshURLSendsRequestsToTheNewServer() throws Exception {
		FENVIFENClientHttp client = client();
		lobby(client).firstLogin(1, "alice", "secret");
		platform.stop();
		platform = new FenviFenPlatform(0, INFOS);
		// Changing the URL alone does not redirect the lobby; refreshURL has to follow it.
		client.setFENVIFENServletUrl("http://localhost:" + platform.getPort());
		((LobbyMgrHttp) lobby(client)).refreshURL();
		// The new platform knows no actor yet, so bob comes first there.
		assertEquals(1, lobby(client).firstLogin(1, "bob", "pw"));
	}
	
	@Test
	public void idIsValidOnlyAfterSuccessfulCalls() {
		FENVIFENClientHttp alice = loggedIn("alice");
		ID id = alice.getID();
		assertTrue(id.isActorIDValid() && id.isSessionIDValid());
		assertFalse(id.isActorSessionIDValid());
		// There is no instance 99, so the join fails and the actor session ID stays invalid.
		lobby(alice).joinApplicationInstance(sID(alice), 99);
		assertFalse(id.isActorSessionIDValid());
		lobby(alice).createApplicationInstance(sID(alice), 2, 4);
		assertTrue(id.isActorSessionIDValid());
		// Invalidation is local to the ID and needs no call to the platform.
		id.invalidateActorSessionID();
		assertFalse(id.isActorSessionIDValid());
	}
	
	@Test
	public void everyJobFailsSafelyWhenNoPlatformListens() throws Exception {
		int port;
		// Binding port 0 and closing the socket at once gives a port on which nothing is expected
		// to listen, so every connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		LobbyMgr lobby = new FENVIFENClientHttp("http://localhost:" + port).getLobbyMgr();
		assertEquals(-1, lobby.firstLogin(1, "alice", "secret"));
		assertEquals(-1, lobby.firstLogin(1, 7, "alice", "secret"));
		assertEquals(-1, lobby.login(1, "alice", "secret"));
		// A failed listing gives null, unlike an unknown session, which gives an empty list.
		assertNull(lobby.getApplicationInstancesInfos(1));
		assertEquals(-1, lobby.joinApplicationInstance(1, 1));
		assertEquals(-1, lobby.joinRandomApplicationInstance(1));
		assertEquals(-1, lobby.createApplicationInstance(1, 2, 4));
		assertEquals(-1, lobby.createPrivateApplicationInstance(1, new String[] {"2"}, 2, 4));
		assertNull(lobby.changePseudo((short) 1, "Bobby"));
		assertFalse(lobby.startApplicationInstance((short) 1));
		// The void calls are only expected to return without throwing.
		lobby.quitApplicationInstance((short) 1);
		lobby.endPermanentApplicationInstance((short) 1);
		lobby.quitPlatform(1);
		// None of the quit calls reached a platform, so the flag stays false.
		assertFalse(lobby.isInstanceQuit());
	}
	
	@Test
	public void jobsReadingAReplyFailSafelyOnAnErrorStatus() {
		// The stand-in has no page here, so every request is answered 404.
		FENVIFENClientHttp client = new FENVIFENClientHttp("http://localhost:" + platform.getPort() + "/missing");
		LobbyMgr lobby = client.getLobbyMgr();
		assertNull(lobby.getApplicationInstancesInfos(1));
		assertEquals(-1, lobby.joinApplicationInstance(1, 1));
		assertEquals(-1, lobby.joinRandomApplicationInstance(1));
		assertEquals(-1, lobby.createApplicationInstance(1, 2, 4));
		assertNull(lobby.changePseudo((short) 1, "Bobby"));
		assertFalse(lobby.startApplicationInstance((short) 1));
		// Failed joins and creates leave the actor session ID at 0.
		assertEquals(0, client.getID().getActorSessionID());
	}
	
	@Test
	public void concurrentJobsEachReadTheirOwnReply() throws Exception {
		// Holds the first rename's reply until the second rename arrives, or for a second.
		CountDownLatch arrived = new CountDownLatch(2);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A cached pool runs the two handlers at the same time; a single handler thread would
		// block on the latch and delay the second request.
		ExecutorService handlers = Executors.newCachedThreadPool();
		server.setExecutor(handlers);
		server.createContext("/Servlet", exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			arrived.countDown();
			try {
				arrived.await(1, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Echoes back, as a writeUTF string, the decoded text that follows "name=" in the
			// form.
			new DataOutputStream(body).writeUTF(URLDecoder.decode(form.substring(form.indexOf("name=") + 5), "UTF-8"));
			exchange.sendResponseHeaders(200, body.size());
			exchange.getResponseBody().write(body.toByteArray());
			exchange.close();
		});
		server.start();
		try {
			LobbyMgr lobby = new FENVIFENClientHttp("http://localhost:" + server.getAddress().getPort()).getLobbyMgr();
			String[] first = new String[1];
			Thread thread = new Thread(() -> first[0] = lobby.changePseudo((short) 1, "alice"));
			thread.start();
			// Waits until the first rename has reached the server, so the second one is sent while
			// the first is still open.
			while (arrived.getCount() == 2) {
				Thread.sleep(10);
			}
			// Each call must get its own name back; if the two replies were mixed up, the names
			// would come back swapped.
			assertEquals("bob", lobby.changePseudo((short) 2, "bob"));
			thread.join();
			assertEquals("alice", first[0]);
		} finally {
			// Stops the server and its handler threads even when an assertion fails.
			server.stop(0);
			handlers.shutdownNow();
		}
	}

}
