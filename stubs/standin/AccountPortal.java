/*
 * Stand-in for the operator's account portal, a server that can't be had here. On this machine it
 * answers https://secure.accountportal.example (port 443) with the balance of a login from
 * stubs/accounts.csv, and records and prints the subscriber details posted to
 * http://sipdialer.example (port 80). stubs/hosts points those names at 127.0.0.1; the https key
 * is the build's self-signed target/portal.p12, which the JVM is told to trust.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AccountPortal {
	/** Each subscriber post as its form fields, in the order received. */
	public static final List<Map<String, String>> subscriberPosts = Collections
			.synchronizedList(new ArrayList<Map<String, String>>());

	private static HttpsServer https;
	private static HttpServer http;

	private AccountPortal() {
	}

	public static synchronized void start() throws Exception {
		if (https != null)
			return;
		final Map<String, String> balances = new HashMap<String, String>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				AccountPortal.class.getResourceAsStream("/accounts.csv"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] cols = line.split(",");
				if (cols.length == 3 && !line.startsWith("#"))
					balances.put(cols[0].trim(), cols[2].trim());
			}
		}
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);

		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/VSServices/Export.ashx", exchange -> {
			Map<String, String> form = readForm(exchange);
			String balance = balances.get(form.get("pin"));
			if ("GetClientBalance".equals(form.get("f")) && balance != null)
				answer(exchange, 200, balance);
			else
				answer(exchange, 404, "");
		});
		https.start();

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/vs/AddASubscriber.php", exchange -> {
			Map<String, String> form = readForm(exchange);
			System.out.println("portal: subscriber " + form);
			subscriberPosts.add(form);
			answer(exchange, 200, "OK");
		});
		http.start();
	}

	public static synchronized void stop() {
		if (https == null)
			return;
		https.stop(0);
		http.stop(0);
		https = null;
		http = null;
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
