package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the wallpaper album server, at http://api.example/wpalbum:
 * /albums lists all albums, /album?requestCount=&lastId= gives the first album while requestCount
 * is 0 and after that the one following lastId, /image?name=&width= sends images/<name>.png.
 * The albums are the lines of stubs/server/data/wpalbum/albums.txt.
 */
public class WallpaperApi implements HttpHandler {

	static final String PATH = "/wpalbum";

	private final File dataDir = new File("stubs/server/data/wpalbum");

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(PATH.length());
		Map<String, String> query = StubServer.query(exchange.getRequestURI().getRawQuery());
		List<String[]> albums = readAlbums();
		File image = new File(dataDir, "images/" + query.getOrDefault("name", "") + ".png");
		if (path.equals("/albums")) {
			StringBuilder json = new StringBuilder("[");
			for (String[] album : albums) {
				json.append(json.length() > 1 ? "," : "").append(toJson(album));
			}
			sendJson(exchange, json.append("]").toString());
		} else if (path.equals("/album") && !albums.isEmpty()) {
			int index = 0;
			if (Integer.parseInt(query.getOrDefault("requestCount", "0")) > 0) {
				String lastId = query.getOrDefault("lastId", "");
				for (int i = 0; i < albums.size(); i++) {
					if (albums.get(i)[0].equals(lastId)) {
						index = (i + 1) % albums.size();
					}
				}
			}
			sendJson(exchange, toJson(albums.get(index)));
		} else if (path.equals("/image") && query.getOrDefault("name", "").matches("\\w+") && image.isFile()) {
			StubServer.send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
		} else {
			StubServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Each album: id, cover, package name, description, wallpaper names (comma-separated). */
	private List<String[]> readAlbums() throws IOException {
		List<String[]> albums = new ArrayList<>();
		for (String line : Files.readAllLines(new File(dataDir, "albums.txt").toPath(), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				albums.add(line.split("\\s*\\|\\s*"));
			}
		}
		return albums;
	}

	private static String toJson(String[] album) {
		StringBuilder wallpapers = new StringBuilder();
		for (String name : album[4].trim().split("\\s*,\\s*")) {
			wallpapers.append(wallpapers.length() > 0 ? "," : "").append("{\"name\":").append(quote(name)).append("}");
		}
		return "{\"id\":" + Integer.parseInt(album[0].trim()) + ",\"cover\":" + quote(album[1])
				+ ",\"packageName\":" + quote(album[2]) + ",\"description\":" + quote(album[3])
				+ ",\"wallpapers\":[" + wallpapers + "]}";
	}

	private static String quote(String text) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.append('"').toString();
	}

	private static void sendJson(HttpExchange exchange, String json) throws IOException {
		StubServer.send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}
}
