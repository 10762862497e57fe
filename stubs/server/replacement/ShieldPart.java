// Replacement for the ad switch service (not the real one): answers validateShield from the posted
// phead and shieldValidator JSON and stubs/data/avoid/shield.properties.
package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShieldPart implements ReplacementServer.Part {

	private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"([^\"]*)\"|[^,}\\s]+)");

	@Override
	public boolean serves(URI uri) {
		return "https".equals(uri.getScheme()) && uri.getPath().endsWith("/adv_shield/shield/validateShield");
	}

	@Override
	public void handle(HttpExchange exchange, URI uri) throws IOException {
		Map<String, String> params = ReplacementServer.params(exchange, uri);
		Map<String, String> head = fields(params.get("phead"));
		Map<String, String> validator = fields(params.get("shieldValidator"));
		Properties data = new Properties();
		try (InputStream in = new FileInputStream(ReplacementServer.dataFile("avoid/shield.properties"))) {
			data.load(in);
		}
		String body;
		if (!list(data, "cids").contains(head.get("cid"))) {
			body = "{\"success\":0,\"message\":\"unknown cid " + head.get("cid") + "\"}";
		} else {
			List<String> countries = list(data, "countries");
			int type = 0;
			String reason = "";
			if (countries.contains(validator.get("simCountry")) || countries.contains(validator.get("localCountry"))) {
				type = 1;
				reason = "country";
			} else if ("1".equals(data.getProperty("vpn")) && "1".equals(validator.get("isVpn"))) {
				type = 2;
				reason = "vpn";
			}
			body = "{\"success\":1,\"message\":\"ok\",\"data\":{\"isShield\":" + (type != 0)
					+ ",\"currentTime\":" + System.currentTimeMillis()
					+ ",\"shieldType\":" + type + ",\"shieldReson\":\"" + reason + "\"}}";
		}
		ReplacementServer.respond(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
	}

	private static List<String> list(Properties data, String key) {
		return Arrays.asList(data.getProperty(key, "").split("\\s*,\\s*"));
	}

	/** The fields of a flat JSON object (strings unquoted). */
	private static Map<String, String> fields(String json) {
		Map<String, String> map = new HashMap<String, String>();
		Matcher m = FIELD.matcher(json == null ? "" : json);
		while (m.find()) {
			map.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(2));
		}
		return map;
	}
}
