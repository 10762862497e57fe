// Replacement server (not the real services): one small HTTP server on this machine that stands in
// for every server the app talks to. The app's URLs stay as they are; the JVM's HTTP is sent here
// through the http.proxyHost/http.proxyPort properties (useAsProxy), so each request arrives with
// its full URL and is handed to the part that serves that host and path. Every answer is computed
// from the request and the part's data files under stubs/data.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReplacementServer {

	/** One of the servers that the app talks to. */
	public interface Part {
		/** Whether this part serves the request's full URL. */
		boolean serves(URI uri);

		void handle(HttpExchange exchange, URI uri) throws IOException;
	}

	private final HttpServer mServer;
	private final List<Part> mParts = new ArrayList<Part>();

	private ReplacementServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::dispatch);
	}

	/** Starts the server with all its parts on the port (0: any free one). */
	public static ReplacementServer start(int port) throws IOException {
		ReplacementServer server = new ReplacementServer(port);
		server.mParts.add(new ShieldPart());
		server.mParts.add(new WpAlbumPart());
		server.mParts.add(new StatisticsPart());
		server.mParts.add(new FtpUpdatePart());

		server.mServer.start();
		return server;
	}

	/** Sends this JVM's plain HTTP through the server. */
	public ReplacementServer useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
		System.setProperty("http.nonProxyHosts", "");
		return this;
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			if (uri.getHost() == null) {
				String host = exchange.getRequestHeaders().getFirst("Host");
				uri = URI.create("http://" + host + uri);
			}
			for (Part part : mParts) {
				if (part.serves(uri)) {
					part.handle(exchange, uri);
					return;
				}
			}
			respond(exchange, 404, "text/plain", ("no part serves " + uri).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			respond(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	// ---- helpers for the parts ----

	/** A file under the data folder (stubs/data, or the replacement.data property). */
	public static File dataFile(String name) {
		return new File(System.getProperty("replacement.data", "stubs/data"), name);
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** The query's and a form-encoded body's parameters, decoded. */
	public static Map<String, String> params(HttpExchange exchange, URI uri) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		parse(uri.getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void parse(String encoded, Map<String, String> into) throws IOException {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	public static void respond(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	public static void main(String[] args) throws IOException {
		ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("replacement server on 127.0.0.1:" + server.getPort());
	}
}
