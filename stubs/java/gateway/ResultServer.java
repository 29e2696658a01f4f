// Stand-in for the payment gateway's result query, which can't be had here. It listens on
// getresultUrl of the netsign bundle and answers a merchant's query from orders.txt.
package gateway;

import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.util.*;

public class ResultServer {
	public static HttpServer start() throws Exception {
		URL url = new URL(ResourceBundle.getBundle("netsign").getString("getresultUrl"));
		String[] orders;
		try (InputStream in = ResultServer.class.getResourceAsStream("/orders.txt")) {
			orders = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n");
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext(url.getPath(), exchange -> {
			// Form fields; the body ends in the line break that the client's println adds.
			Map<String, String> form = new HashMap<>();
			for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).trim().split("&")) {
				String[] pair = field.split("=", 2);
				form.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], Charset.defaultCharset()) : "");
			}
			// Each order line: merchant id, order number, amount, date (yyyy-MM-dd), then any note.
			StringBuilder reply = new StringBuilder();
			for (String order : orders) {
				String[] column = order.trim().split("\\s+");
				if (column[0].equals(form.get("MerId"))
						&& column[3].compareTo(form.get("BeginTime")) >= 0
						&& column[3].compareTo(form.get("endtime")) <= 0) {
					reply.append(order.trim()).append('\n');
				}
			}
			byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("ResultServer listening");
	}
}
