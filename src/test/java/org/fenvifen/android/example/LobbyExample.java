/*
 * Runs the lobby sequence against one platform with two separate clients, so each actor keeps its
 * own ID and LobbyMgr. Alice registers, logs in, creates an instance for two to four actors and
 * tries to start it alone; bob registers, logs in, lists the instances, joins one and renames
 * himself, and alice tries the start again. Then both leave, alice opens a private instance that
 * names bob, bob joins at random, and both quit the platform. Each result feeds the next call, so
 * a -1 from an early call is passed on to the later ones.
 */
package org.fenvifen.android.example;

import org.fenvifen.android.client.http.FENVIFENClientHttp;
import org.fenvifen.android.lobby.ApplicationInstanceInfos;
import org.fenvifen.android.lobby.LobbyMgr;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An example caller: two actors, alice and bob, go through the lobby of the platform at the fenvifen.url
 * system property. It prints each call and its result, and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LobbyExample {
	
	private static void print(String call, Object result) {
		System.out.println(call + " -> " + result);
	}
	
	@Test
	public void run() {
		// Falls back to a local server on port 8080 when the property is unset.
		String url = System.getProperty("fenvifen.url", "http://localhost:8080");
		LobbyMgr alice = new FENVIFENClientHttp(url).getLobbyMgr();
		LobbyMgr bob = new FENVIFENClientHttp(url).getLobbyMgr();
		
		int aliceActorID = alice.firstLogin(1, "alice", "secret");
		print("alice firstLogin(1, alice, secret)", aliceActorID);
		int aliceSessionID = alice.login(aliceActorID, "alice", "secret");
		print("alice login", aliceSessionID);
		short aliceASID = alice.createApplicationInstance(aliceSessionID, 2, 4);
		print("alice createApplicationInstance(2, 4)", aliceASID);
		print("alice startApplicationInstance, alone", alice.startApplicationInstance(aliceASID));
		
		int bobActorID = bob.firstLogin(1, 7, "bob", "pw");
		print("bob firstLogin(1, 7, bob, pw)", bobActorID);
		int bobSessionID = bob.login(bobActorID, "bob", "pw");
		print("bob login", bobSessionID);
		// Ends as the ID of the last instance listed, or stays -1 when the list is empty; bob then
		// joins that instance.
		int instanceID = -1;
		for (ApplicationInstanceInfos infos : bob.getApplicationInstancesInfos(bobSessionID)) {
			instanceID = infos.getApplicationInstanceID();
			print("instance " + instanceID, infos.getNbPlayers() + " players, min " + infos.getMinActors() + ", max " + infos.getMaxActors() + ", infos " + infos.getOptionalInfos());
			for (ApplicationInstanceInfos.Player player : infos.getPlayerList()) {
				print("  player " + player.getPseudoName(), "actor " + player.getActorId());
			}
		}
		short bobASID = bob.joinApplicationInstance(bobSessionID, instanceID);
		print("bob joinApplicationInstance(" + instanceID + ")", bobASID);
		print("bob changePseudo(Bobby)", bob.changePseudo(bobASID, "Bobby"));
		
		print("alice startApplicationInstance, with bob", alice.startApplicationInstance(aliceASID));
		bob.quitApplicationInstance(bobASID);
		print("bob quitApplicationInstance, isInstanceQuit", bob.isInstanceQuit());
		alice.endPermanentApplicationInstance(aliceASID);
		print("alice endPermanentApplicationInstance, isInstanceQuit", alice.isInstanceQuit());
		
		// The invited actors are passed as strings, so bob's int actor ID is turned into one by
		// concatenation; minimum and maximum are both 2.
		aliceASID = alice.createPrivateApplicationInstance(aliceSessionID, new String[] {"" + bobActorID}, 2, 2);
		print("alice createPrivateApplicationInstance(bob)", aliceASID);
		print("bob joinRandomApplicationInstance", bob.joinRandomApplicationInstance(bobSessionID));
		
		alice.quitPlatform(aliceSessionID);
		bob.quitPlatform(bobSessionID);
		print("both quitPlatform, isInstanceQuit", alice.isInstanceQuit() + " and " + bob.isInstanceQuit());
	}

}
