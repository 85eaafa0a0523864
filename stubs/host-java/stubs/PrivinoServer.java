/*
 * Stand-in for the com.privino ad service (ads.example, port 8090), not a rebuild of it. It holds a
 * few ads (a picture with text, a text, a GIF; their pictures in stubs/ads/) and the app's newest
 * version. "act=get" is answered with the configuration, encoded the way AdConfigCodec reads it
 * (the JSON text serialised as a String into zip entry "0", then Base64), and the ads the client
 * does not list in "ids"; "act=report" (the plays and clicks, logged by StubServers) is answered
 * with the ids of the ads it runs. GET /img/NAME serves a picture.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class PrivinoServer implements HttpHandler {
	private static final File PICTURES = new File("stubs/ads");

	/** id, type (AdType's ordinal: 0 text, 3 GIF, 4 picture with text), charge type, text, picture, link. */
	private static final String[][] ADS = {
			{ "1", "4", "2", "Wallpaper sale!", "icon.png", "http://shop.example/wallpapers" },
			{ "2", "0", "1", "Today's news, 1 tap", "", "http://news.example/today" },
			{ "3", "3", "1", "", "spin.gif", "http://games.example/spin" } };
	private static final String NEWEST_VERSION = "1.4";

	private int sessions = 0;

	public synchronized void handle(HttpExchange exchange) throws IOException {
		String body = StubServers.body(exchange);
		String path = exchange.getRequestURI().getPath();
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (path.startsWith("/img/")) {
			File file = new File(PICTURES, path.substring(5));
			boolean ok = file.isFile() && file.getParentFile().equals(PICTURES);
			StubServers.send(exchange, ok ? 200 : 404, path.endsWith(".gif") ? "image/gif" : "image/png",
					ok ? Files.readAllBytes(file.toPath()) : new byte[0]);
			return;
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		StringBuilder json = new StringBuilder("{");
		if ("get".equals(form.get("act"))) {
			String config = "{\"err\":\"0\",\"ad_require_internal\":\"60\",\"ad_show_internal\":\"10\","
					+ "\"ad_upload_internal\":\"30\",\"max_play_num\":\"5\",\"host_ip\":" + quote(host.split(":")[0])
					+ ",\"right_bg\":" + quote("http://" + host + "/img/right.png") + ",\"newVerson\":"
					+ quote(NEWEST_VERSION) + ",\"oldVerson\":" + quote(String.valueOf(form.get("ver")))
					+ ",\"dlPath\":" + quote("http://" + host + "/dl/app-" + NEWEST_VERSION + ".apk") + "}";
			json.append("\"conf\":").append(quote(encode(config))).append(",\"ads\":[");
			List<String> held = Arrays.asList(String.valueOf(form.get("ids")).split("\\^"));
			String sep = "";
			sessions++;
			for (String[] ad : ADS) {
				if (held.contains(ad[0])) {
					continue;
				}
				json.append(sep).append("{\"id\":").append(ad[0]).append(",\"type\":").append(ad[1])
						.append(",\"charge\":").append(ad[2]).append(",\"key\":").append(quote(form.get("pid")))
						.append(",\"session\":").append(quote(String.valueOf(sessions))).append(",\"text\":")
						.append(quote(ad[3])).append(",\"url\":").append(quote(ad[5]));
				if (ad[4].length() > 0) {
					json.append(",\"pic\":").append(quote("http://" + host + "/img/" + ad[4]));
				}
				json.append('}');
				sep = ",";
			}
			json.append(']');
		} else if ("report".equals(form.get("act"))) {
			StringBuilder ids = new StringBuilder();
			for (String[] ad : ADS) {
				ids.append(ids.length() > 0 ? "," : "").append(ad[0]);
			}
			json.append("\"ids\":").append(quote(ids.toString()));
		} else {
			StubServers.send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		StubServers.send(exchange, 200, "application/json", json.append('}').toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String quote(String s) {
		return "\"" + String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String encode(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("0"));
		ObjectOutputStream out = new ObjectOutputStream(zip);
		out.writeObject(text);
		out.flush();
		zip.closeEntry();
		zip.close();
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}
}
