// Replacement server part (not the real service): the self-update's server. /ftpupdate/version answers the
// version info for the asking package, channel and version code from stubs/data/update/versions.txt;
// /ftpupdate/files/<name> serves the APK and preview images of that folder, with HTTP Range support.
package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FtpUpdatePart implements ReplacementServer.Part {
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	@Override
	public boolean serves(URI uri) {
		return "update.evrotia.example".equals(uri.getHost()) && uri.getPath().startsWith("/ftpupdate/");
	}

	@Override
	public void handle(HttpExchange exchange, URI uri) throws IOException {
		if (uri.getPath().equals("/ftpupdate/version")) {
			version(exchange, uri);
		} else if (uri.getPath().startsWith("/ftpupdate/files/")) {
			file(exchange, new File(ReplacementServer.dataFile("update"), uri.getPath().substring(17)));
		} else {
			ReplacementServer.respond(exchange, 404, "text/plain", new byte[0]);
		}
	}

	private void version(HttpExchange exchange, URI uri) throws IOException {
		Map<String, String> params = ReplacementServer.params(exchange, uri);
		String pkg = params.get("pkg");
		String base = "http://" + uri.getHost() + "/ftpupdate/files/";
		for (String line : Files.readAllLines(ReplacementServer.dataFile("update/versions.txt").toPath())) {
			String[] f = line.split("\\|", -1);
			if (line.startsWith("#") || f.length < 9 || !(f[0].equals("*") || f[0].equals(pkg))
					|| !f[1].equals(params.get("channel"))) {
				continue;
			}
			int version = Integer.parseInt(params.get("vcode")) + Integer.parseInt(f[2].replace("+", ""));
			String url = f[6].contains("://") ? f[6].replace("{pkg}", pkg) : base + f[6];
			String previews = f[7].isEmpty() ? "" : base + f[7].replace("#", "#" + base);
			String json = "{\"versionNumber\":" + version + ",\"url\":" + quote(url) + ",\"urlType\":" + quote(f[3])
					+ ",\"suggest\":" + Integer.parseInt(f[4]) + ",\"suggestIsForced\":" + Boolean.parseBoolean(f[5])
					+ ",\"previews\":" + quote(previews) + ",\"detail\":" + quote(f[8]) + "}";
			ReplacementServer.respond(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
			return;
		}
		// no version for this package and channel
		ReplacementServer.respond(exchange, 204, "application/json", new byte[0]);
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private void file(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile() || file.getName().equals("versions.txt")) {
			ReplacementServer.respond(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		String type = file.getName().endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
		long length = file.length();
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range);
		if (m == null || !m.matches()) {
			ReplacementServer.respond(exchange, 200, type, Files.readAllBytes(file.toPath()));
			return;
		}
		long start = Long.parseLong(m.group(1));
		long end = m.group(2).isEmpty() ? length - 1 : Math.min(Long.parseLong(m.group(2)), length - 1);
		if (start > end) {
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
			ReplacementServer.respond(exchange, 416, "text/plain", new byte[0]);
			return;
		}
		byte[] body = new byte[(int) (end - start + 1)];
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			in.seek(start);
			in.readFully(body);
		} finally {
			in.close();
		}
		exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		ReplacementServer.respond(exchange, 206, type, body);
	}
}
