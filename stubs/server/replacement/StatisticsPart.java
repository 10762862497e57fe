// Replacement server part (not the real service): the statistics upload and the ad click callbacks,
// on the host of the app's statistics_upload_url setting. A POST to /statistics/upload stores each
// line of its body; a GET under /ad/ (an ad's click or install callback) stores its path and query.
// What is stored is kept in arrival order for tests (received()) and appended for runs to
// target/replacement-statistics.txt (or the replacement.out folder).
package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StatisticsPart implements ReplacementServer.Part {
	static final String HOST = "stat.theme.example";
	private static final List<String> sReceived = new ArrayList<String>();

	/** Every statistics line and callback received so far, oldest first. */
	public static synchronized List<String> received() {
		return new ArrayList<String>(sReceived);
	}

	@Override
	public boolean serves(URI uri) {
		return HOST.equals(uri.getHost());
	}

	@Override
	public void handle(HttpExchange exchange, URI uri) throws IOException {
		List<String> lines = new ArrayList<String>();
		String method = exchange.getRequestMethod();
		if ("POST".equals(method) && "/statistics/upload".equals(uri.getPath())) {
			String body = new String(ReplacementServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			for (String line : body.split("\r?\n")) {
				if (!line.isEmpty()) {
					lines.add(line);
				}
			}
		} else if ("GET".equals(method) && uri.getPath().startsWith("/ad/")) {
			lines.add("callback " + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
		} else {
			ReplacementServer.respond(exchange, 404, "text/plain", ("no statistics at " + uri).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (lines.isEmpty()) {
			ReplacementServer.respond(exchange, 400, "text/plain", "empty statistics".getBytes(StandardCharsets.UTF_8));
			return;
		}
		store(lines);
		ReplacementServer.respond(exchange, 200, "text/plain", ("stored " + lines.size() + "\n").getBytes(StandardCharsets.UTF_8));
	}

	private static synchronized void store(List<String> lines) throws IOException {
		sReceived.addAll(lines);
		File file = new File(System.getProperty("replacement.out", "target"), "replacement-statistics.txt");
		file.getParentFile().mkdirs();
		Writer out = new FileWriter(file, true);
		for (String line : lines) {
			out.write(line + "\n");
		}
		out.close();
	}
}
