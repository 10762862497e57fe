// Replacement server part (not the real service): the wallpaper-album API. Albums are the numbered
// folders under stubs/data/wpalbum, each with album.properties (detail, package), cover.png and the
// wallpapers wp*.png. change_album answers the album after last_id (the first one when req_count is
// 0, wrapping after the last); /wpalbum/img/<id>/<file> serves the images the answer names.
package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

public class WpAlbumPart implements ReplacementServer.Part {

	@Override
	public boolean serves(URI uri) {
		return uri.getPath().startsWith("/wpalbum/");
	}

	@Override
	public void handle(HttpExchange exchange, URI uri) throws IOException {
		String path = uri.getPath();
		if (path.equals("/wpalbum/change_album")) {
			Map<String, String> params = ReplacementServer.params(exchange, uri);
			int reqCount;
			int lastId;
			try {
				reqCount = Integer.parseInt(params.get("req_count"));
				lastId = Integer.parseInt(params.get("last_id"));
			} catch (NumberFormatException e) {
				ReplacementServer.respond(exchange, 400, "text/plain", bytes("bad req_count or last_id"));
				return;
			}
			TreeSet<Integer> ids = albumIds();
			if (ids.isEmpty()) {
				ReplacementServer.respond(exchange, 404, "text/plain", bytes("no albums"));
				return;
			}
			Integer id = reqCount == 0 ? null : ids.higher(lastId);
			if (id == null) {
				id = ids.first();
			}
			String base = "http://" + uri.getAuthority() + "/wpalbum/img/" + id + "/";
			ReplacementServer.respond(exchange, 200, "application/json", bytes(albumJson(id, base)));
		} else if (path.matches("/wpalbum/img/[0-9]+/[a-z0-9_]+\\.png")) {
			File file = ReplacementServer.dataFile("wpalbum/" + path.substring("/wpalbum/img/".length()));
			if (file.isFile()) {
				ReplacementServer.respond(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
			} else {
				ReplacementServer.respond(exchange, 404, "text/plain", bytes("no image " + path));
			}
		} else {
			ReplacementServer.respond(exchange, 404, "text/plain", bytes("no album API " + path));
		}
	}

	private static TreeSet<Integer> albumIds() {
		TreeSet<Integer> ids = new TreeSet<Integer>();
		String[] names = ReplacementServer.dataFile("wpalbum").list();
		for (String name : names == null ? new String[0] : names) {
			if (name.matches("[0-9]+")) {
				ids.add(Integer.valueOf(name));
			}
		}
		return ids;
	}

	private static String albumJson(int id, String base) throws IOException {
		File dir = ReplacementServer.dataFile("wpalbum/" + id);
		Properties album = new Properties();
		InputStream in = new FileInputStream(new File(dir, "album.properties"));
		try {
			album.load(in);
		} finally {
			in.close();
		}
		StringBuilder json = new StringBuilder("{\"id\":").append(id)
				.append(",\"detail\":").append(quote(album.getProperty("detail", "")))
				.append(",\"cover\":").append(quote(base + "cover.png"))
				.append(",\"package_name\":").append(quote(album.getProperty("package", "")))
				.append(",\"wallpapers\":[");
		String[] files = dir.list();
		Arrays.sort(files);
		String sep = "";
		for (String file : files) {
			if (file.matches("wp[0-9]+\\.png")) {
				json.append(sep).append("{\"source\":").append(quote(base + file)).append('}');
				sep = ",";
			}
		}
		return json.append("]}").toString();
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
