/*
 * Stand-in for the app's two servers, which can't be had here. It answers on this machine, where
 * stubs/hosts points their names:
 * - the licence server, https://photo-app.example/promo_codes.php: it reads the request's
 *   parameters, keeps nothing and always refuses, with a <result> that the app never accepts;
 * - the news server, http://news.example/news_android.php: it serves stubs/news_android.xml, or
 *   version 0 (no news) to a client that already has that version.
 * HTTPS uses the key in javax.net.ssl.keyStore, made by keytool during the build. Start alone
 * (ports 80 and 443) with:
 *   java -Djavax.net.ssl.keyStore=target/stub-server.p12 -Djavax.net.ssl.keyStorePassword=changeit stubs/StandInServers.java
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public class StandInServers {

	private static final Path NEWS_FILE = Paths.get("stubs", "news_android.xml");

	private static HttpServer news;
	private static HttpsServer licence;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Licence server on https://photo-app.example, news server on http://news.example");
	}

	public static void start() throws Exception {
		InetAddress here = InetAddress.getLoopbackAddress();

		news = HttpServer.create(new InetSocketAddress(here, 80), 0);
		news.createContext("/news_android.php", StandInServers::answerNews);
		news.start();

		licence = HttpsServer.create(new InetSocketAddress(here, 443), 0);
		licence.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		licence.createContext("/promo_codes.php", StandInServers::answerPromoCode);
		licence.start();
	}

	public static void stop() {
		news.stop(0);
		licence.stop(0);
	}

	private static Map<String, String> parameters(HttpExchange exchange) {
		Map<String, String> parameters = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null)
			for (String pair : query.split("&")) {
				String[] nameValue = pair.split("=", 2);
				parameters.put(nameValue[0], nameValue.length < 2 ? ""
						: URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
			}
		return parameters;
	}

	/**
	 * The code, value2 and the device id are read and dropped: every code is refused.
	 */
	private static void answerPromoCode(HttpExchange exchange) throws IOException {
		Map<String, String> parameters = parameters(exchange);
		if (!parameters.containsKey("value1")) {
			send(exchange, 400, "<error>no code</error>");
			return;
		}
		send(exchange, 200, "<answer><result>0</result></answer>");
	}

	/**
	 * A client that sends the current version, or a newer one, gets version 0: no news for it.
	 */
	private static void answerNews(HttpExchange exchange) throws IOException {
		String data = new String(Files.readAllBytes(NEWS_FILE), StandardCharsets.UTF_8);
		Matcher current = Pattern.compile("<version>(\\d+)</version>").matcher(data);
		current.find();
		String known = parameters(exchange).get("version");
		if (known != null && Integer.parseInt(known) >= Integer.parseInt(current.group(1)))
			data = "<news><version>0</version></news>";
		send(exchange, 200, data);
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
