/*
 * Stand-in for the SDK's backend server (the one the manifest's ly.warp.sdk.ServerUrl names), which
 * can't be reached here. A small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) that answers
 * the SDK's register, context (microapp requests, batches, device context), settings and campaign
 * page requests, computing each answer from the request, its in-memory device state and the JSON
 * data files of stubs/server/data (see DataSet). It prints one line per request:
 * method, path, microapp, action.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {

	private static final String API = "/api/mobile/v2/";
	private static final String SESSION = "/api/session/";

	/** Batch microapp -> key of the device context that shows it. */
	private static final Map<String, String> CONTEXT_KEYS = new HashMap<>();

	static {
		CONTEXT_KEYS.put("device_info", "device_info");
		CONTEXT_KEYS.put("application_data", "application_data");
		CONTEXT_KEYS.put("user_tags", "tags");
		CONTEXT_KEYS.put("inapp_analytics", "events");
		CONTEXT_KEYS.put("location", "locations");
		CONTEXT_KEYS.put("user_session", "session");
	}

	/** What the server keeps of one registered device. */
	private static class Device {
		final Map<String, JSONArray> entities = new LinkedHashMap<>();
		final Set<String> tags = new LinkedHashSet<>();
	}

	private final HttpServer server;
	private final DataSet data;
	private final Map<String, Device> devices = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	private SdkServer(int port, DataSet data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		// Requests are read on pooled threads, so a client that sends no request line (TLS to this
		// plain HTTP port) doesn't hold up the others; handle is synchronized, answers stay serial.
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r);
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
	}

	/** Binds 127.0.0.1 (port 0: any free port) with the data of stub.server.data or stubs/server/data. */
	public static SdkServer start(int port) throws IOException, JSONException {
		File dir = new File(System.getProperty("stub.server.data", "stubs/server/data"));
		return new SdkServer(port, new DataSet(dir));
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		SdkServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("SDK server stand-in on http://127.0.0.1:" + s.port());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		// note[0] microapp, note[1] action, filled in by the routes for the log line
		String[] note = {"-", "-"};
		try {
			route(ex, method, path, query, note);
		} catch (Exception e) {
			note[1] = "error: " + e;
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			System.out.println(method + " " + path + (query != null ? "?" + query : "") + " " + note[0] + " " + note[1]);
			ex.close();
		}
	}

	private void route(HttpExchange ex, String method, String path, String query, String[] note) throws Exception {
		if (path.startsWith(API)) {
			// {uuid}/{register|context|settings}/
			String[] parts = path.substring(API.length()).split("/");
			String endpoint = parts.length > 1 ? parts[1] : "";
			if (endpoint.equals("register") && method.equals("POST")) {
				note[0] = "register";
				sendJson(ex, 200, register());
				return;
			}
			if (endpoint.equals("settings") && method.equals("GET")) {
				note[0] = "settings";
				sendJson(ex, 200, DataSet.success(data.settings()));
				return;
			}
			if (endpoint.equals("context")) {
				context(ex, method, query, note);
				return;
			}
		} else if (path.startsWith(SESSION) && method.equals("GET")) {
			note[0] = "session";
			String html = data.sessionPage(path.substring(SESSION.length()));
			sendHtml(ex, html);
			return;
		} else if (path.startsWith("/img/") && path.endsWith(".png")) {
			note[0] = "image";
			send(ex, 200, "image/png", png(path.substring(5)));
			return;
		}
		send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private void context(HttpExchange ex, String method, String query, String[] note) throws Exception {
		Device device;
		synchronized (this) {
			device = devices.get(header(ex, "X-Web-Id"));
		}
		if (device == null) {
			note[1] = "unknown device";
			sendJson(ex, 401, DataSet.refusal("unknown device"));
			return;
		}
		if (method.equals("GET")) {
			String part = query != null && query.startsWith("path=") ? query.substring(5) : null;
			note[0] = part != null ? part : "context";
			sendJson(ex, 200, DataSet.success(deviceContext(device, part)));
			return;
		}
		String body = body(ex).trim();
		if (body.startsWith("[")) {
			note[1] = "batch";
			sendJson(ex, 200, batch(device, new JSONArray(body), note));
			return;
		}
		JSONObject request = new JSONObject(body);
		Iterator<String> keys = request.keys();
		String microapp = keys.hasNext() ? keys.next() : "";
		JSONObject entity = request.optJSONObject(microapp);
		if (entity == null) {
			entity = new JSONObject();
		}
		note[0] = microapp;
		note[1] = entity.optString("action", "-");
		sendJson(ex, 200, data.microapp(microapp, entity));
	}

	private synchronized JSONObject register() throws JSONException {
		String webId = UUID.randomUUID().toString();
		byte[] key = new byte[16];
		random.nextBytes(key);
		StringBuilder apiKey = new StringBuilder();
		for (byte b : key) {
			apiKey.append(String.format("%02x", b));
		}
		devices.put(webId, new Device());
		JSONObject context = new JSONObject();
		context.put("web_id", webId);
		context.put("api_key", apiKey.toString());
		return DataSet.success(context);
	}

	private synchronized JSONObject batch(Device device, JSONArray batch, String[] note) throws JSONException {
		Set<String> microapps = new LinkedHashSet<>();
		int count = 0;
		for (int i = 0; i < batch.length(); i++) {
			JSONObject item = batch.optJSONObject(i);
			if (item == null) {
				continue;
			}
			Iterator<String> keys = item.keys();
			while (keys.hasNext()) {
				String microapp = keys.next();
				Object entity = item.get(microapp);
				JSONArray stored = device.entities.get(microapp);
				if (stored == null) {
					stored = new JSONArray();
					device.entities.put(microapp, stored);
				}
				stored.put(entity);
				if (microapp.equals("user_tags") && entity instanceof JSONObject) {
					applyTags(device, (JSONObject) entity);
				}
				microapps.add(microapp);
				count++;
			}
		}
		note[0] = microapps.isEmpty() ? "-" : String.join(",", microapps);
		JSONObject reply = DataSet.success(null);
		reply.put("count", count);
		return reply;
	}

	private static void applyTags(Device device, JSONObject entity) {
		String action = entity.optString("action");
		JSONArray tags = entity.optJSONArray("tags");
		if (action.equals("set")) {
			device.tags.clear();
		}
		for (int i = 0; tags != null && i < tags.length(); i++) {
			if (action.equals("remove")) {
				device.tags.remove(tags.optString(i));
			} else {
				device.tags.add(tags.optString(i));
			}
		}
	}

	/** The device's context from what was stored; part (a microapp or context key) keeps only that key. */
	private synchronized JSONObject deviceContext(Device device, String part) throws JSONException {
		JSONObject context = new JSONObject();
		context.put("device_info", last(device, "device_info"));
		context.put("application_data", last(device, "application_data"));
		context.put("tags", new JSONArray(device.tags));
		context.put("events", all(device, "inapp_analytics"));
		context.put("locations", all(device, "location"));
		context.put("session", last(device, "user_session"));
		for (String microapp : device.entities.keySet()) {
			if (!CONTEXT_KEYS.containsKey(microapp)) {
				context.put(microapp, all(device, microapp));
			}
		}
		if (part == null) {
			return context;
		}
		String key = CONTEXT_KEYS.containsKey(part) ? CONTEXT_KEYS.get(part) : part;
		JSONObject only = new JSONObject();
		only.putOpt(key, context.opt(key));
		return only;
	}

	private static Object last(Device device, String microapp) {
		JSONArray stored = device.entities.get(microapp);
		return stored == null || stored.length() == 0 ? new JSONObject() : stored.opt(stored.length() - 1);
	}

	private static JSONArray all(Device device, String microapp) {
		JSONArray stored = device.entities.get(microapp);
		return stored == null ? new JSONArray() : stored;
	}

	/** A 16x16 PNG of one colour computed from the name. */
	private static byte[] png(String name) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = (name.hashCode() & 0xFFFFFF) | 0x404040;
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String header(HttpExchange ex, String name) {
		String value = ex.getRequestHeaders().getFirst(name);
		return value == null ? "" : value;
	}

	private static String body(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Data files write server URLs as "{base}/..."; the base is the address the request came to. */
	private static void sendJson(HttpExchange ex, int code, JSONObject json) throws IOException {
		String base = "http://" + header(ex, "Host");
		send(ex, code, "application/json; charset=utf-8", json.toString().replace("{base}", base).getBytes(StandardCharsets.UTF_8));
	}

	private static void sendHtml(HttpExchange ex, String html) throws IOException {
		if (html == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
