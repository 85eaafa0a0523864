/*
 * Stand-in for the com.l.adlib_android ad service (ads.example, port 80), which can't be had. It
 * holds a few ads and answers:
 * - POST /AdShowService.asmx/GetAd (form fields of util.getPostHeadDataParams): an adhead for the
 *   ad after the request's lastposition, cycling through the ads it holds; adtype 2 asks for the
 *   full list, whose uri serves every ad's items at once.
 * - GET /ads/NAME.xml: the ad's body, aditem elements (IMG with base64 PNG content, or TEXT).
 * - POST /AdShowService.asmx/Fee (adid=..&key=..): counts the click and answers the ad's count.
 * An ad whose turns are 100 or more is one the library keeps as its default ad.
 * While the system property stubs.adlib.down is "true" the service is down: every request gets 503.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class AdlibServer implements HttpHandler {

	private static final String BASE = "http://ads.example";

	/** The ads held: id, show time (s), turns, body name, and the items of its body. */
	private static final Ad[] ADS = {
			new Ad(11, 5, 102, "welcome", new Item("IMG", "", "", "Wallpapers every day", "www.example.com/wallpapers", "web", 100)),
			new Ad(12, 8, 2, "call", new Item("TEXT", "Call us", "Free advice on 555-0100", "", "5550100", "tel", 60),
					new Item("TEXT", "Text us", "Send a message", "", "5550101", "sms", 40)),
			new Ad(13, 6, 3, "video", new Item("IMG", "", "", "", "videos.example/clip.mp4", "video", 100)) };

	private final Map<Integer, Integer> clicks = new HashMap<Integer, Integer>();

	private final String picture = Base64.getEncoder().encodeToString(png());

	public void handle(HttpExchange exchange) throws IOException {
		String body = StubServers.body(exchange);
		String path = exchange.getRequestURI().getPath();
		String xml = null;
		if (Boolean.getBoolean("stubs.adlib.down")) {
			StubServers.send(exchange, 503, "text/plain", new byte[0]);
			return;
		} else if (path.equals("/AdShowService.asmx/GetAd")) {
			xml = head(form(body));
		} else if (path.equals("/AdShowService.asmx/Fee")) {
			Integer adId = Integer.valueOf(form(body).get("adid"));
			Integer count = clicks.containsKey(adId) ? clicks.get(adId) + 1 : 1;
			clicks.put(adId, count);
			xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<fee><adid>" + adId + "</adid><clicks>" + count + "</clicks></fee>\n";
		} else if (path.equals("/ads/all.xml")) {
			xml = items(ADS);
		} else {
			for (Ad ad : ADS) {
				if (path.equals("/ads/" + ad.name + ".xml")) {
					xml = items(ad);
				}
			}
		}
		if (xml == null) {
			StubServers.send(exchange, 404, "text/plain", new byte[0]);
		} else {
			StubServers.send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The next ad after lastposition (a banner) or the whole list (adtype 2). */
	private String head(Map<String, String> request) {
		int last = request.containsKey("lastposition") ? Integer.parseInt(request.get("lastposition")) : -1;
		int position = Math.floorMod(last + 1, ADS.length);
		boolean full = "2".equals(request.get("adtype"));
		Ad ad = ADS[position];
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<adhead><adid>" + (full ? 1 : ad.id)
				+ "</adid><showtime>" + ad.showTime + "</showtime><turns>" + (full ? 1 : ad.turns)
				+ "</turns><adtype>" + (full ? 2 : 1) + "</adtype><uri>" + BASE + "/ads/" + (full ? "all" : ad.name)
				+ ".xml</uri><lastposition>" + (full ? last : position) + "</lastposition></adhead>\n";
	}

	private String items(Ad... ads) {
		// no whitespace between the elements: the library's parser adds such text to the next field
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<aditems>");
		for (Ad ad : ads) {
			for (Item item : ad.items) {
				sb.append("<aditem><type>").append(item.type).append("</type><content>")
						.append(item.type.equals("IMG") ? picture : "").append("</content><title>").append(item.title)
						.append("</title><message>").append(item.message).append("</message><footercaption>")
						.append(item.caption).append("</footercaption><feeuri>").append(BASE)
						.append("/AdShowService.asmx/Fee?adid=").append(ad.id).append("&amp;key=</feeuri><action>")
						.append(item.action).append("</action><actdata>").append(item.data)
						.append("</actdata><width>").append(item.width).append("</width></aditem>");
			}
		}
		return sb.append("</aditems>").toString();
	}

	private static Map<String, String> form(String body) {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	/** A small banner picture: a gradient strip. */
	private static byte[] png() {
		BufferedImage image = new BufferedImage(64, 10, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		for (int x = 0; x < 64; x++) {
			g.setColor(new Color(40 + 3 * x, 90, 200 - 2 * x));
			g.drawLine(x, 0, x, 9);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static final class Ad {
		final int id;
		final int showTime;
		final int turns;
		final String name;
		final Item[] items;

		Ad(int id, int showTime, int turns, String name, Item... items) {
			this.id = id;
			this.showTime = showTime;
			this.turns = turns;
			this.name = name;
			this.items = items;
		}
	}

	private static final class Item {
		final String type;
		final String title;
		final String message;
		final String caption;
		final String data;
		final String action;
		final int width;

		Item(String type, String title, String message, String caption, String data, String action, int width) {
			this.type = type;
			this.title = title;
			this.message = message;
			this.caption = caption;
			this.data = data;
			this.action = action;
			this.width = width;
		}
	}
}
