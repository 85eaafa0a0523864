/*
 * Stand-in servers for the services the code calls, run on this machine: the photo server
 * (photos.example, port 80), the com.l.adlib_android ad service (ads.example, port 80: one
 * server answers both names, told apart by the Host header) and the com.privino ad service
 * (ads.example, port 8090). stubs/hosts points those names at a loopback address; the servers
 * listen on the address the names resolve to.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.ArrayList;

public final class StubServers {

	/** Robolectric loads this class once per sandbox: the state sits in the JVM's own properties. */
	private static final String KEY = "stubs.requests";

	private StubServers() {
	}

	/** Starts the servers once per JVM. */
	public static synchronized void start() throws IOException {
		if (System.getProperties().containsKey(KEY)) {
			return;
		}
		HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getByName("photos.example"), 80), 0);
		final HttpHandler photos = new PhotoServer();
		final HttpHandler adlib = new AdlibServer();
		web.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
				(host.startsWith("photos.example") ? photos : adlib).handle(exchange);
			}
		});
		HttpServer privino = HttpServer.create(new InetSocketAddress(InetAddress.getByName("ads.example"), 8090), 0);
		privino.createContext("/", new PrivinoServer());
		web.start();
		privino.start();
		System.getProperties().put(KEY, Collections.synchronizedList(new ArrayList<String>()));
	}

	/** Every request the servers took, as "METHOD host path body", oldest first. */
	@SuppressWarnings("unchecked")
	public static List<String> requests() {
		return (List<String>) System.getProperties().get(KEY);
	}

	/** Reads the request's body and logs the request. */
	static String body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		String body = out.toString(StandardCharsets.UTF_8);
		requests().add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
				+ " " + exchange.getRequestURI() + " " + body);
		return body;
	}

	/** Sends the whole answer with its Content-Length. */
	static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
