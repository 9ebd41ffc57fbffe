/*
 * Stand-in for the app's backend, which can't be had here: a small working server on this
 * machine's loopback, with the JDK's HTTP server. The API (port 8888, under /callshow) answers
 * every call that the app makes with one line of JSON, from users, favourites and VIP state that it
 * keeps in memory; the file port (80) serves the catalogue's images in any image_WxH size folder,
 * a first-frame JPEG as the 90x90 thumbnail of a GIF, and the update apk when one was given.
 *
 * Start: java -cp target/classes server.BackendServer [--apk FILE]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class BackendServer {
	/** The catalogue's folders by image type: 0 boutique, 1 static, 2 dynamic. */
	static final String[] TYPES = { "boutique", "static", "dynamic" };
	static final String API = "/callshow/";
	static final String APK_PATH = "/apk/update.apk";

	private static final class Item {
		int id;
		int type;
		String name;
		String path;
	}

	private static final class User {
		int id;
		boolean vip;
		final Set<Integer> favorites = new LinkedHashSet<Integer>();
	}

	private final File catalogue;
	private final File apk;
	private final List<Item> items = new ArrayList<Item>();
	private final Map<String, User> usersByName = new HashMap<String, User>();
	private final Map<Integer, User> usersById = new HashMap<Integer, User>();
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private ExecutorService executor;

	/** Lists the catalogue's images, with ids in order of type, then of file name. */
	public BackendServer(File catalogue, File apk) {
		this.catalogue = catalogue;
		this.apk = apk;
		for (int type = 0; type < TYPES.length; type++) {
			String[] names = new File(catalogue, TYPES[type]).list();
			if (names == null) {
				continue;
			}
			Arrays.sort(names);
			for (String file : names) {
				Item item = new Item();
				item.id = items.size() + 1;
				item.type = type;
				item.name = Character.toUpperCase(TYPES[type].charAt(0)) + TYPES[type].substring(1) + " "
						+ file.substring(0, file.indexOf('_'));
				item.path = "/upload/" + TYPES[type] + "/" + file;
				items.add(item);
			}
		}
	}

	public void start(int apiPort, int filePort) throws IOException {
		executor = Executors.newFixedThreadPool(4);
		HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", apiPort), 0);
		api.createContext(API, this::handleApi);
		HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", filePort), 0);
		files.createContext("/", this::handleFile);
		for (HttpServer server : Arrays.asList(api, files)) {
			server.setExecutor(executor);
			server.start();
			servers.add(server);
		}
	}

	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
		servers.clear();
		executor.shutdownNow();
	}

	private void handleApi(HttpExchange exchange) throws IOException {
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String call = exchange.getRequestURI().getPath().substring(API.length());
		String json = answer(call, params);
		if (json == null) {
			send(exchange, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, "application/json; charset=utf-8", (json + "\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The JSON answer to one API call, or null for a call that the backend does not have. */
	public synchronized String answer(String call, Map<String, String> params) {
		switch (call) {
		case "initlogin.do": {
			User user = usersByName.get(params.get("name"));
			StringBuilder data = new StringBuilder();
			for (int type = 0; type < TYPES.length; type++) {
				data.append(type > 0 ? "," : "").append("{\"imagetype\":\"").append(TYPES[type])
						.append("\",\"count\":").append(ofType(type).size()).append("}");
			}
			return "{\"uid\":" + (user == null ? 0 : user.id) + ",\"status\":\"" + (apk != null ? "open" : "close")
					+ "\",\"apkurl\":" + (apk != null ? "\"" + APK_PATH + "\"" : "null") + ",\"data\":[" + data + "]}";
		}
		case "getImages.do": {
			List<Item> list = ofType(number(params.get("type")));
			int from = Math.max(0, Math.min(number(params.get("page")), list.size()));
			int to = Math.min(list.size(), from + Math.max(0, number(params.get("pageCount"))));
			return toJson(list.subList(from, to));
		}
		case "getFavoritesByUserId.do": {
			User user = usersById.get(number(params.get("userId")));
			List<Item> list = new ArrayList<Item>();
			if (user != null) {
				for (int id : user.favorites) {
					list.add(items.get(id - 1));
				}
			}
			return toJson(list);
		}
		case "addUserFirstStep.do": {
			String name = params.get("name");
			if (name == null || name.isEmpty()) {
				return "{\"status\":false}";
			}
			User user = usersByName.get(name);
			if (user == null) {
				user = new User();
				user.id = usersByName.size() + 1;
				usersByName.put(name, user);
				usersById.put(user.id, user);
			}
			return "{\"userid\":" + user.id + ",\"gold\":" + (user.vip ? -1 : 0) + "}";
		}
		case "addFavorites.do":
		case "deleteFavorites.do": {
			User user = usersById.get(number(params.get("userId")));
			int imageId = number(params.get("imageId"));
			boolean done = false;
			if (user != null && imageId >= 1 && imageId <= items.size()) {
				done = call.startsWith("add") ? user.favorites.add(imageId) : user.favorites.remove(imageId);
			}
			return "{\"status\":" + done + "}";
		}
		case "openVip.do": {
			User user = usersById.get(number(params.get("userid")));
			if (user != null) {
				user.vip = true;
			}
			return "{\"status\":" + (user != null) + "}";
		}
		default:
			return null;
		}
	}

	private List<Item> ofType(int type) {
		List<Item> list = new ArrayList<Item>();
		for (Item item : items) {
			if (item.type == type) {
				list.add(item);
			}
		}
		return list;
	}

	private String toJson(List<Item> list) {
		StringBuilder json = new StringBuilder("[");
		for (Item item : list) {
			int count = 0;
			for (User user : usersById.values()) {
				count += user.favorites.contains(item.id) ? 1 : 0;
			}
			json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(item.id)
					.append(",\"imageName\":\"").append(item.name).append("\",\"thumbURL\":\"").append(item.path)
					.append("\",\"favoritesNumber\":").append(count).append("}");
		}
		return json.append("]").toString();
	}

	private void handleFile(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (apk != null && path.equals(APK_PATH)) {
			send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
			return;
		}
		// the app asks for a size folder before the file name: every size is the one file
		String name = path.replaceFirst("^/upload/", "").replaceFirst("/image_\\d+x\\d+/", "/");
		File file = new File(catalogue, name);
		File gif = new File(catalogue, name.replaceFirst("\\.jpg$", ".gif"));
		if (name.contains("..") || path.equals(name)) {
			send(exchange, 404, "text/plain", new byte[0]);
		} else if (file.isFile()) {
			send(exchange, 200, name.endsWith(".gif") ? "image/gif" : "image/png", Files.readAllBytes(file.toPath()));
		} else if (name.endsWith(".jpg") && gif.isFile()) {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			ImageIO.write(ImageIO.read(gif), "jpg", jpeg);
			send(exchange, 200, "image/jpeg", jpeg.toByteArray());
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<String, String>();
		if (form != null) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	public static void main(String[] args) throws IOException {
		File apk = args.length == 2 && args[0].equals("--apk") ? new File(args[1]) : null;
		BackendServer server = new BackendServer(new File("stubs/server/catalogue"), apk);
		server.start(8888, 80);
		System.out.println("backend stand-in: API on http://127.0.0.1:8888" + API + ", files on http://127.0.0.1:80"
				+ (apk != null ? ", offering " + apk : ""));
	}
}
