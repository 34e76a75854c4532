/*
 * Stand-in for the store server (its web service under /ws/ and its files under /files/), which
 * can't be had. A plain HTTP server on loopback that answers the API the client's Request classes
 * parse, from the data files of a folder (by default stubs/storeserver-data): languages.json,
 * tiers.json, publications.json (server-only keys start with "_": _featured rank, _zip,
 * _sample_zip), files/ (covers, banners, screenshots) and books/ (the zips, whose md5 is computed at
 * start). It keeps the logins, orders, ratings and newsletter addresses it is sent, in memory.
 * A paid publication is never ordered: the Market stand-in never sells, so only free books and
 * samples are granted. Errors are HTTP 4xx with {"error":code,"message":text}.
 */
package com.gi.storeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreServer {

	private final File dataDir;
	private HttpServer server;
	private ExecutorService executor;
	private JSONArray publications;
	private final Map<String, String> md5s = new HashMap<String, String>();
	/** device_id of each login; the user id is its position + 1, the user_device id 1000 more */
	private final List<String> devices = new ArrayList<String>();
	/** user id -> publication id -> {order type, date} */
	private final Map<Long, Map<Long, Object[]>> orders = new HashMap<Long, Map<Long, Object[]>>();
	/** publication id -> user id -> rating */
	private final Map<Long, Map<Long, Integer>> ratings = new HashMap<Long, Map<Long, Integer>>();
	private final Set<String> subscribers = new TreeSet<String>();

	public StoreServer() {
		this(new File("stubs/storeserver-data"));
	}

	public StoreServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/** Starts on the loopback port given (0: any free port, see getPort). */
	public synchronized void start(int port) throws IOException {
		try {
			publications = new JSONArray(read("publications.json"));
			for (int i = 0; i < publications.length(); i++) {
				for (String zip : new String[] { "_zip", "_sample_zip" }) {
					String path = publications.getJSONObject(i).optString(zip, null);
					if (path != null && !md5s.containsKey(path)) md5s.put(path, md5(new File(dataDir, path)));
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				StoreServer.this.handle(exchange);
			}
		});
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public synchronized void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = params(exchange);
			if (path.startsWith("/files/")) {
				sendFile(exchange, path.substring("/files/".length()));
			} else if (path.equals("/ws/orders/download")) {
				download(exchange, params);
			} else if (path.startsWith("/ws/")) {
				JSONObject answer;
				synchronized (this) {
					answer = answer(path.substring("/ws/".length()), params);
				}
				send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
			} else {
				throw new Failure(404, "1001", "unknown path");
			}
		} catch (Failure e) {
			sendError(exchange, e.status, e.code, e.getMessage());
		} catch (JSONException | RuntimeException e) {
			sendError(exchange, 400, "1001", "bad parameters: " + e);
		} finally {
			exchange.close();
		}
	}

	private JSONObject answer(String route, Map<String, String> params) throws Failure, JSONException, IOException {
		switch (route) {
		case "catalog/languages":
			return new JSONObject(read("languages.json"));
		case "others/tiers":
			return new JSONObject(read("tiers.json"));
		case "catalog/featured": {
			List<JSONObject> featured = new ArrayList<JSONObject>();
			for (JSONObject pub : catalog(params)) if (pub.has("_featured")) featured.add(pub);
			Collections.sort(featured, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Integer.compare(a.optInt("_featured"), b.optInt("_featured"));
				}
			});
			return page(featured, params);
		}
		case "catalog/top": {
			List<JSONObject> top = catalog(params);
			Collections.sort(top, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Double.compare(rating(b).optDouble("rating"), rating(a).optDouble("rating"));
				}
			});
			return page(top, params);
		}
		case "catalog/search": {
			String term = params.get("term").trim().toLowerCase();
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject pub : catalog(params)) {
				String text = (pub.optString("name") + " " + pub.optString("description") + " " + pub.optString("publisher")).toLowerCase();
				if (text.contains(term)) found.add(pub);
			}
			return page(found, params);
		}
		case "catalog/publication":
			return new JSONObject().put("publication", view(find(params.get("id"), params.get("market_id"))));
		case "users/login": {
			String deviceId = params.get("device_id");
			if (deviceId == null) throw new Failure(400, "1001", "device_id missing");
			if (!devices.contains(deviceId)) devices.add(deviceId);
			long userId = devices.indexOf(deviceId) + 1;
			JSONObject userDevice = new JSONObject().put("id", 1000 + userId).put("device_id", deviceId)
					.put("device_type", Integer.parseInt(params.get("device_type")));
			return new JSONObject().put("user_device_id", userDevice).put("user", new JSONObject().put("id", userId));
		}
		case "users/orders": {
			JSONArray list = new JSONArray();
			long userId = user(params);
			for (Map.Entry<Long, Object[]> order : ordersOf(userId).entrySet()) {
				JSONObject data = find(order.getKey().toString(), null);
				int orderType = (Integer) order.getValue()[0];
				JSONObject pub = view(data).put("order_type", orderType).put("md5", md5s.get(zip(data, orderType)));
				Integer userRating = ratingsOf(order.getKey()).get(userId);
				if (userRating != null) pub.put("user_rating", userRating);
				list.put(new JSONObject().put("date", order.getValue()[1]).put("publication", pub));
			}
			return new JSONObject().put("orders", list);
		}
		case "users/rate": {
			long userId = user(params);
			long publicationId = find(params.get("publication_id"), null).getLong("id");
			int rating = Integer.parseInt(params.get("rating"));
			if (rating < 0 || rating > 5) throw new Failure(400, "1001", "rating out of 0-5");
			ratingsOf(publicationId).put(userId, rating);
			return new JSONObject().put("rating", new JSONObject().put("rating", (double) rating)
					.put("num_ratings", ratingsOf(publicationId).size()));
		}
		case "users/newsletter": {
			String email = params.get("email");
			if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Failure(400, "1001", "invalid email");
			subscribers.add(email.trim());
			return new JSONObject().put("subscribed", true);
		}
		case "orders/add": {
			long userId = user(params);
			JSONObject pub = find(params.get("publication_id"), params.get("market_id"));
			long publicationId = pub.getLong("id");
			int orderType = Integer.parseInt(params.get("order_type"));
			Object[] order = ordersOf(userId).get(publicationId);
			if (order == null || (orderType == 0 && (Integer) order[0] != 0)) {
				boolean allowed = (orderType == 0 && pub.optBoolean("free")) || (orderType == 1 && pub.optBoolean("hasSample"));
				if (!allowed) throw new Failure(403, "3001", "order not allowed");
				order = new Object[] { orderType, new SimpleDateFormat("yyyy-MM-dd").format(new Date()) };
				ordersOf(userId).put(publicationId, order);
			}
			return new JSONObject().put("publication", new JSONObject().put("id", publicationId)
					.put("md5", md5s.get(zip(pub, (Integer) order[0]))));
		}
		default:
			throw new Failure(404, "1001", "unknown path");
		}
	}

	/** The zip of the book served: the sample for a demo order (1), else the full book */
	private void download(HttpExchange exchange, Map<String, String> params) throws Failure, JSONException, IOException {
		File file;
		synchronized (this) {
			long userId = user(params);
			JSONObject pub = find(params.get("publication_id"), null);
			Object[] order = ordersOf(userId).get(pub.getLong("id"));
			if (order == null) throw new Failure(403, "3002", "not ordered");
			file = new File(dataDir, zip(pub, (Integer) order[0]));
		}
		long size = file.length();
		long start = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) start = Long.parseLong(range.substring(6, range.indexOf('-')));
		if (start >= size) {
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
			exchange.sendResponseHeaders(416, -1);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/zip");
		if (start > 0) exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (size - 1) + "/" + size);
		exchange.sendResponseHeaders(start > 0 ? 206 : 200, size - start);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
			in.seek(start);
			byte[] buffer = new byte[8192];
			for (int read; (read = in.read(buffer)) != -1;) out.write(buffer, 0, read);
		}
	}

	private void sendFile(HttpExchange exchange, String relativePath) throws Failure, IOException {
		File root = new File(dataDir, "files").getCanonicalFile();
		File file = new File(root, relativePath).getCanonicalFile();
		if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) throw new Failure(404, "1001", "no such file");
		String name = file.getName();
		send(exchange, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream",
				Files.readAllBytes(file.toPath()));
	}

	/** The catalog's publications for the language and device type asked, in data order */
	private List<JSONObject> catalog(Map<String, String> params) throws JSONException {
		String language = params.get("language");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < publications.length(); i++) {
			JSONObject pub = publications.getJSONObject(i);
			JSONObject languages = pub.optJSONObject("available_languages");
			JSONObject devices = pub.optJSONObject("available_devices");
			if (language != null && !language.equals(pub.optString("language")) && (languages == null || !languages.has(language))) continue;
			if (devices != null && !devices.has(String.valueOf(params.get("device_type")))) continue;
			list.add(pub);
		}
		return list;
	}

	/** Slice [from, to) of the list, with the total */
	private JSONObject page(List<JSONObject> list, Map<String, String> params) throws JSONException {
		int from = Integer.parseInt(params.get("from"));
		int to = Math.min(Integer.parseInt(params.get("to")), list.size());
		JSONArray page = new JSONArray();
		for (int i = from; i < to; i++) page.put(view(list.get(i)));
		return new JSONObject().put("total", list.size()).put("publications", page);
	}

	/** The publication as clients see it: no server-only keys, the rating of the stored ratings */
	private JSONObject view(JSONObject pub) throws JSONException {
		JSONObject view = new JSONObject();
		for (Iterator<String> keys = pub.keys(); keys.hasNext();) {
			String key = keys.next();
			if (!key.startsWith("_")) view.put(key, pub.get(key));
		}
		return view.put("rating", rating(pub));
	}

	private JSONObject rating(JSONObject pub) {
		Map<Long, Integer> given = ratingsOf(pub.optLong("id"));
		double sum = 0;
		for (Integer rating : given.values()) sum += rating;
		try {
			return new JSONObject().put("rating", given.isEmpty() ? 0.0 : sum / given.size()).put("num_ratings", given.size());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private JSONObject find(String id, String marketId) throws Failure, JSONException {
		for (int i = 0; i < publications.length(); i++) {
			JSONObject pub = publications.getJSONObject(i);
			if ((id != null && id.equals(pub.getString("id"))) || (marketId != null && marketId.equals(pub.optString("appleId", null)))) return pub;
		}
		throw new Failure(404, "2001", "publication not in catalog");
	}

	/** The user of a login's ids; unknown ids fail with "1002" */
	private long user(Map<String, String> params) throws Failure {
		long userId = Long.parseLong(params.get("user_id"));
		if (userId < 1 || userId > devices.size() || Long.parseLong(params.get("user_device_id")) != 1000 + userId) {
			throw new Failure(404, "1002", "unknown user or device");
		}
		return userId;
	}

	private String zip(JSONObject pub, int orderType) {
		return orderType == 1 ? pub.optString("_sample_zip") : pub.optString("_zip");
	}

	private Map<Long, Object[]> ordersOf(long userId) {
		if (!orders.containsKey(userId)) orders.put(userId, new LinkedHashMap<Long, Object[]>());
		return orders.get(userId);
	}

	private Map<Long, Integer> ratingsOf(long publicationId) {
		if (!ratings.containsKey(publicationId)) ratings.put(publicationId, new HashMap<Long, Integer>());
		return ratings.get(publicationId);
	}

	/** Parameters from the query string and from a form body */
	private Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
		for (String query : new String[] { exchange.getRequestURI().getRawQuery(), body }) {
			if (query == null || query.isEmpty()) continue;
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return params;
	}

	private void sendError(HttpExchange exchange, int status, String code, String message) throws IOException {
		try {
			String body = new JSONObject().put("error", code).put("message", message).toString();
			send(exchange, status, "application/json; charset=utf-8", body.getBytes("UTF-8"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dataDir, name).toPath()), "UTF-8");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int read; (read = in.read(buffer)) != -1;) out.write(buffer, 0, read);
		return out.toByteArray();
	}

	private static String md5(File file) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static class Failure extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;
		final String code;

		Failure(int status, String code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}
}
