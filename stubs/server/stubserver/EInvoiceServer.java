// Stand-in for Taiwan's e-invoice detail lookup service that valneria.lib.InvoiceServer posts to
// (InvoiceServer.INVOICE_URL). Runs on this machine only: POST /invoice with the form fields
// invNum and invDate (yyyy/MM/dd) answers {"code":"200","details":[{"description","quantity",
// "amount"}...]} for an invoice in invoices.csv, and {"code":"404","msg":"not found"} otherwise.
// invoices.csv holds one item per line: invNum,invDate,description,quantity,amount
// (lines starting with # are skipped).
// Start: EInvoiceServer.start(0) on 127.0.0.1, then point INVOICE_URL at
// "http://127.0.0.1:" + server.getAddress().getPort() + "/invoice".
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EInvoiceServer {

	public static HttpServer start(int port) throws IOException {
		final List<String[]> items = new ArrayList<String[]>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(EInvoiceServer.class.getResourceAsStream("invoices.csv"), "UTF-8"));
		for (String line; (line = reader.readLine()) != null;) {
			if (!line.isEmpty() && !line.startsWith("#")) { items.add(line.split(",")); }
		}
		reader.close();

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/invoice", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				BufferedReader in = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8"));
				Map<String, String> params = new HashMap<String, String>();
				for (String pair : in.readLine().split("&")) {
					String[] kv = pair.split("=", 2);
					params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
				}
				StringBuilder details = new StringBuilder();
				for (String[] item : items) {
					if (item[0].equals(params.get("invNum")) && item[1].equals(params.get("invDate"))) {
						if (details.length() > 0) { details.append(","); }
						details.append("{\"description\":\"").append(item[2])
							.append("\",\"quantity\":\"").append(item[3])
							.append("\",\"amount\":\"").append(item[4]).append("\"}");
					}
				}
				String json = details.length() > 0
						? "{\"code\":\"200\",\"details\":[" + details + "]}"
						: "{\"code\":\"404\",\"msg\":\"not found\"}";
				GeoServer.reply(exchange, "application/json", json);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}
}
