// Replacement server (not the real services): one small HTTP server on this machine that stands in
// for every server the app talks to. The app's URLs stay as they are; the JVM's HTTP is sent here
// through the http.proxyHost/http.proxyPort properties (useAsProxy), so each request arrives with
// its full URL and is handed to the part that serves that host and path. HTTPS goes through the
// https.proxyHost/https.proxyPort properties to a tunnel that takes CONNECT and hands the
// connection to an HTTPS server on a certificate that keytool makes at start for the HTTPS host;
// useAsProxy makes this JVM's HTTPS trust that certificate. Every answer is computed from the
// request and the part's data files under stubs/data.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ReplacementServer {

	/** One of the servers that the app talks to. */
	public interface Part {
		/** Whether this part serves the request's full URL. */
		boolean serves(URI uri);

		void handle(HttpExchange exchange, URI uri) throws IOException;
	}

	/** The host that the app reaches over HTTPS. */
	private static final String HTTPS_HOST = "shield.example";

	private final HttpServer mServer;
	private final HttpsServer mSecureServer;
	private final ServerSocket mTunnel;
	/** Made once for the JVM. */
	private static SSLContext sSsl;
	private final List<Part> mParts = new ArrayList<Part>();

	private ReplacementServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::dispatch);
		if (sSsl == null) {
			sSsl = sslContext();
		}
		mSecureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mSecureServer.setHttpsConfigurator(new HttpsConfigurator(sSsl));
		mSecureServer.createContext("/", this::dispatch);
		mTunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
	}

	/** A key pair and certificate for HTTPS_HOST, made by the JDK's keytool, that serves and is trusted. */
	private static SSLContext sslContext() throws IOException {
		File store = File.createTempFile("replacement", ".p12");
		store.delete();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process process = new ProcessBuilder(keytool, "-genkeypair", "-keystore", store.getPath(),
				"-storetype", "PKCS12", "-storepass", "replacement", "-alias", "replacement", "-keyalg", "RSA",
				"-dname", "CN=" + HTTPS_HOST, "-ext", "SAN=dns:" + HTTPS_HOST, "-validity", "2")
				.redirectErrorStream(true).start();
		String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
		try {
			if (process.waitFor() != 0) {
				throw new IOException("keytool: " + output);
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, "replacement".toCharArray());
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			keyManagers.init(keys, "replacement".toCharArray());
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
			trustManagers.init(keys);
			SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
			ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			return ssl;
		} catch (InterruptedException | GeneralSecurityException e) {
			throw new IOException(e);
		} finally {
			store.delete();
		}
	}

	/** Starts the server with all its parts on the port (0: any free one). */
	public static ReplacementServer start(int port) throws IOException {
		ReplacementServer server = new ReplacementServer(port);
		server.mParts.add(new ShieldPart());
		server.mParts.add(new WpAlbumPart());
		server.mParts.add(new StatisticsPart());
		server.mParts.add(new FtpUpdatePart());

		server.mServer.start();
		server.mSecureServer.start();
		daemon(server::tunnel);
		return server;
	}

	/** Sends this JVM's HTTP and HTTPS through the server, and trusts its certificate. */
	public ReplacementServer useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
		System.setProperty("http.nonProxyHosts", "");
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(mTunnel.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(sSsl.getSocketFactory());
		return this;
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
		mSecureServer.stop(0);
		try {
			mTunnel.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** Answers each CONNECT on the tunnel's port and joins the connection to the HTTPS server. */
	private void tunnel() {
		while (!mTunnel.isClosed()) {
			try {
				Socket client = mTunnel.accept();
				daemon(() -> connect(client));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void connect(Socket client) {
		try (Socket c = client; Socket server = new Socket("127.0.0.1", mSecureServer.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			StringBuilder head = new StringBuilder();
			while (!head.toString().endsWith("\r\n\r\n")) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				head.append((char) b);
			}
			OutputStream out = c.getOutputStream();
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			daemon(() -> pipe(in, server));
			pipe(server.getInputStream(), c);
		} catch (IOException e) {
			// the connection ended
		}
	}

	private static void daemon(Runnable work) {
		Thread thread = new Thread(work, "replacement-tunnel");
		thread.setDaemon(true);
		thread.start();
	}

	private static void pipe(InputStream from, Socket to) {
		try {
			copy(from, to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// the connection ended
		}
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			if (uri.getHost() == null) {
				String host = exchange.getRequestHeaders().getFirst("Host");
				uri = URI.create((exchange instanceof HttpsExchange ? "https://" : "http://") + host + uri);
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
		copy(in, out);
		return out.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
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
