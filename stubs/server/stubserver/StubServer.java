package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the servers the app talks to (the weather server and the wallpaper server,
 * both at the host api.example in the code). It listens on 127.0.0.1 and is reached as the
 * JVM's HTTP proxy (http.proxyHost/http.proxyPort), so the code's own URLs stay unchanged.
 * Each path prefix is answered by a handler in this folder, from the data files in stubs/server/data.
 */
public class StubServer {

	private final HttpServer server;

	private StubServer(HttpServer server) {
		this.server = server;
	}

	/** Starts the server on the given port (0 picks a free one) and points the JVM's proxy at it. */
	public static StubServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", StubServer::notFound);
		server.createContext("/goweatherex", new WeatherApi());
		server.createContext(WallpaperApi.PATH, new WallpaperApi());
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return new StubServer(server);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The request's query parameters, decoded. */
	static Map<String, String> query(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int split = pair.indexOf('=');
				if (split > 0) {
					query.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static void notFound(HttpExchange exchange) throws IOException {
		send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws Exception {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("stub server on 127.0.0.1:" + server.getPort());
	}
}
