/*
 * Stand-in for the pictures' server (photos.example), which can't be had. It serves
 * /photoUrl.xml in the form UrlPullParse reads, built from the pictures in the folder
 * stubs/photos (relative to the working directory, the project root), and those pictures.
 * The list's version is a checksum of the folder's names and bytes, so adding a picture
 * changes it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;

final class PhotoServer implements HttpHandler {

	private static final File FOLDER = new File("stubs/photos");

	public void handle(HttpExchange exchange) throws IOException {
		StubServers.body(exchange);
		String path = exchange.getRequestURI().getPath();
		File[] pictures = pictures();
		if (path.equals("/photoUrl.xml")) {
			CRC32 version = new CRC32();
			StringBuilder images = new StringBuilder();
			for (int i = 0; i < pictures.length; i++) {
				String name = pictures[i].getName();
				version.update(name.getBytes(StandardCharsets.UTF_8));
				version.update(Files.readAllBytes(pictures[i].toPath()));
				images.append("<image id=\"").append(i + 1).append("\"><name>").append(name)
						.append("</name><url>http://photos.example/").append(name).append("</url></image>\n");
			}
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<photos>\n<version time=\""
					+ Long.toHexString(version.getValue()) + "\"/>\n" + images + "</photos>\n";
			StubServers.send(exchange, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
			return;
		}
		for (File picture : pictures) {
			if (path.equals("/" + picture.getName())) {
				StubServers.send(exchange, 200, picture.getName().endsWith(".png") ? "image/png" : "image/jpeg",
						Files.readAllBytes(picture.toPath()));
				return;
			}
		}
		StubServers.send(exchange, 404, "text/plain", new byte[0]);
	}

	/** The folder's pictures, sorted by name. */
	private static File[] pictures() {
		File[] pictures = FOLDER.listFiles((dir, name) -> name.toLowerCase().matches(".*\\.(png|jpg)"));
		if (pictures == null) {
			pictures = new File[0];
		}
		Arrays.sort(pictures);
		return pictures;
	}
}
