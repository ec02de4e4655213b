/*
 * Stand-in for the tips site that SmsWebView loads, which can't be had here.
 * JDK only, on this machine's loopback. /tips.php lists the packs in the given folder
 * (stubs/packs), each a link that calls apkshare.clickOnAndroid with the pack's zip URL;
 * /pack.zip?title=NAME serves NAME.txt as a zip of one tips file, its lines URL-encoded.
 * Start from the project folder: java stubs/com/valdavan/stubs/TipsSite.java [port] (8080 by default).
 */
package com.valdavan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class TipsSite {

	public static HttpServer start(int port, File packs) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/tips.php", exchange -> {
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/pack.zip?title=";
			StringBuilder page = new StringBuilder("<html><body>\n");
			for (String name : packs.list()) {
				String title = name.replaceFirst("\\.txt$", "");
				page.append("<p><a href=\"javascript:apkshare.clickOnAndroid('").append(base)
						.append(URLEncoder.encode(title, UTF_8)).append("')\">").append(title).append("</a></p>\n");
			}
			send(exchange, 200, page.append("</body></html>\n").toString().getBytes(UTF_8));
		});
		server.createContext("/pack.zip", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			String title = URLDecoder.decode(query.substring(query.indexOf("title=") + 6), UTF_8);
			File file = new File(packs, title + ".txt");
			if (!file.isFile()) {
				send(exchange, 404, "no such pack\n".getBytes(UTF_8));
				return;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				zip.putNextEntry(new ZipEntry("picsite.xml"));
				for (String line : Files.readAllLines(file.toPath(), UTF_8)) {
					zip.write((URLEncoder.encode(line, UTF_8).replace("+", "%20") + "\n").getBytes(UTF_8));
				}
			}
			send(exchange, 200, bytes.toByteArray());
		});
		server.start();
		return server;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port, new File("stubs/packs"));
		System.out.println("tips site on http://127.0.0.1:" + port + "/tips.php");
	}
}
