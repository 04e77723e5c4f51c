/*
 * A stand-in for the fenviFen platform server, not part of the library. It answers the lobby requests that
 * LobbyMgrHttp sends, computed from those requests and held in memory, so that the library can be tried and tested.
 * Start it with: java stubs/fenvifen/FenviFenPlatform.java PORT [key=value ...]
 */
package fenvifen;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**This class is a stand-in fenviFen platform serving POST /Servlet on localhost.
 * 
 *
 */
public class FenviFenPlatform {
	
	/** A registered actor. */
	private static class Actor {
		int id;
		String username;
		String password;
	}
	
	/** An actor inside an application instance, known by its actor session ID. */
	private static class Player {
		short actorSessionID;
		int actorID;
		String name;
		Instance instance;
	}
	
	/** An application instance; allowed is null when any actor may join. */
	private static class Instance {
		short id;
		short min;
		short max;
		Player creator;
		Set<Integer> allowed;
		boolean started;
		List<Player> players = new ArrayList<Player>();
	}
	
	private final HttpServer server;
	private final Map<String,String> optionalInfos;
	private final Map<String,Actor> actorsByName = new HashMap<String,Actor>();
	private final Map<Integer,Actor> actors = new HashMap<Integer,Actor>();
	private final Map<Integer,Actor> sessions = new HashMap<Integer,Actor>();
	private final Map<Short,Instance> instances = new LinkedHashMap<Short,Instance>();
	private final Map<Short,Player> players = new HashMap<Short,Player>();
	private int lastActorID;
	private int lastSessionID;
	private short lastInstanceID;
	private short lastActorSessionID;
	
	/**
	 * Starts the stand-in.
	 * @param port the port to listen on, or 0 for any free one
	 * @param theOptionalInfos the optional infos reported for every instance
	 */
	public FenviFenPlatform(int port, Map<String,String> theOptionalInfos) throws IOException {
		optionalInfos = theOptionalInfos;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/Servlet", this::handle);
		server.start();
	}
	
	public int getPort() {
		return server.getAddress().getPort();
	}
	
	public void stop() {
		server.stop(0);
	}
	
	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String,String> form = new HashMap<String,String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				form.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int status = 200;
		try {
			answer(form, new DataOutputStream(body));
		} catch (IllegalArgumentException e) {
			status = 400;
			body.reset();
		}
		exchange.sendResponseHeaders(status, body.size() == 0 ? -1 : body.size());
		try (OutputStream os = exchange.getResponseBody()) {
			body.writeTo(os);
		}
	}
	
	/**
	 * Writes the answer to one request.
	 * @throws IllegalArgumentException for an unknown mode or a number that does not parse
	 */
	private void answer(Map<String,String> form, DataOutputStream out) throws IOException {
		String mode = String.valueOf(form.get("mode"));
		switch (mode) {
		case "FirstLogin": {
			Actor actor = actorsByName.get(form.get("username"));
			if (actor == null) {
				actor = new Actor();
				actor.id = ++lastActorID;
				actor.username = form.get("username");
				actor.password = form.get("password");
				actorsByName.put(actor.username, actor);
				actors.put(actor.id, actor);
			}
			out.writeShort(actor.password.equals(form.get("password")) ? actor.id : -1);
			break;
		}
		case "Login": {
			Actor actor = actors.get(Integer.parseInt(form.get("aID")));
			boolean matches = actor != null && actor.username.equals(form.get("username")) && actor.password.equals(form.get("password"));
			if (matches) {
				sessions.put(++lastSessionID, actor);
			}
			out.writeShort(matches ? lastSessionID : -1);
			break;
		}
		case "Lobby":
			writeLobby(sessions.containsKey(Integer.parseInt(form.get("sID"))), out);
			break;
		case "Create": {
			Actor actor = sessions.get(Integer.parseInt(form.get("sID")));
			if (actor == null) {
				out.writeShort(-1);
				break;
			}
			Instance instance = new Instance();
			instance.id = ++lastInstanceID;
			instance.min = Short.parseShort(form.get("minActors"));
			instance.max = Short.parseShort(form.get("maxActors"));
			String invited = form.get("actors");
			if (invited != null && !invited.isEmpty()) {
				instance.allowed = new HashSet<Integer>();
				for (String actorID : invited.substring(1).split("_")) {
					instance.allowed.add(Integer.parseInt(actorID));
				}
			}
			instances.put(instance.id, instance);
			instance.creator = addPlayer(actor, instance);
			out.writeShort(instance.creator.actorSessionID);
			break;
		}
		case "Join": {
			Actor actor = sessions.get(Integer.parseInt(form.get("sID")));
			String instanceID = form.get("aIID");
			Instance chosen = null;
			if (actor != null && (instanceID == null || instanceID.isEmpty())) {
				for (Instance instance : instances.values()) {
					if (mayJoin(actor, instance)) {
						chosen = instance;
						break;
					}
				}
			} else if (actor != null) {
				Instance instance = instances.get(Short.parseShort(instanceID));
				chosen = instance != null && mayJoin(actor, instance) ? instance : null;
			}
			out.writeShort(chosen == null ? -1 : addPlayer(actor, chosen).actorSessionID);
			break;
		}
		case "Name": {
			Player player = players.get(Short.parseShort(form.get("aSID")));
			String name = form.get("name");
			if (player != null && name != null && !name.isEmpty()) {
				player.name = name;
			}
			out.writeUTF(player == null ? "" : player.name);
			break;
		}
		case "StartAI": {
			Player player = players.get(Short.parseShort(form.get("aSID")));
			Instance instance = player == null ? null : player.instance;
			boolean starts = instance != null && instance.creator == player && !instance.started && instance.players.size() >= instance.min;
			if (starts) {
				instance.started = true;
			}
			out.writeBoolean(starts);
			break;
		}
		case "QuitAI": {
			Player player = players.remove(Short.parseShort(form.get("aSID")));
			if (player != null) {
				player.instance.players.remove(player);
				if (player.instance.players.isEmpty()) {
					instances.remove(player.instance.id);
				}
			}
			break;
		}
		case "EndAI": {
			Player player = players.get(Short.parseShort(form.get("aSID")));
			if (player != null) {
				instances.remove(player.instance.id);
				for (Player each : player.instance.players) {
					players.remove(each.actorSessionID);
				}
			}
			break;
		}
		case "Quit":
			sessions.remove(Integer.parseInt(form.get("sID")));
			break;
		default:
			throw new IllegalArgumentException("Unknown mode " + mode);
		}
	}
	
	/**
	 * Writes the instances in the order that LobbyMgrHttp reads them, or none for an unknown session.
	 */
	private void writeLobby(boolean knownSession, DataOutputStream out) throws IOException {
		if (!knownSession) {
			out.writeShort(0);
			return;
		}
		out.writeShort(instances.size());
		for (Instance instance : instances.values()) {
			out.writeShort(instance.id);
			out.writeShort(instance.min);
			out.writeShort(instance.players.size());
			out.writeShort(instance.max);
			for (Player player : instance.players) {
				out.writeUTF(player.name);
				out.writeInt(player.actorID);
			}
			out.writeShort(optionalInfos.size());
			for (Map.Entry<String,String> info : optionalInfos.entrySet()) {
				out.writeUTF(info.getKey());
				out.writeUTF(info.getValue());
			}
		}
	}
	
	private boolean mayJoin(Actor actor, Instance instance) {
		return instance.players.size() < instance.max && (instance.allowed == null || instance.allowed.contains(actor.id));
	}
	
	private Player addPlayer(Actor actor, Instance instance) {
		Player player = new Player();
		player.actorSessionID = ++lastActorSessionID;
		player.actorID = actor.id;
		player.name = actor.username;
		player.instance = instance;
		instance.players.add(player);
		players.put(player.actorSessionID, player);
		return player;
	}
	
	/**
	 * Starts the stand-in on the given port, reporting the given key=value pairs as every instance's optional infos.
	 */
	public static void main(String[] args) throws IOException {
		Map<String,String> infos = new LinkedHashMap<String,String>();
		for (int i = 1; i < args.length; i++) {
			int equals = args[i].indexOf('=');
			infos.put(args[i].substring(0, equals), args[i].substring(equals + 1));
		}
		FenviFenPlatform platform = new FenviFenPlatform(Integer.parseInt(args[0]), infos);
		System.out.println("fenviFen stand-in platform on http://localhost:" + platform.getPort());
	}

}
