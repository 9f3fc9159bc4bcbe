// Stand-in for the reverse-geocoding web service that valneria.lib.GpsUtils asks (GpsUtils.GEOCODE_URL).
// Runs on this machine only: GET /geocode?latlng=<lat>,<lng> answers, as plain UTF-8 text, the
// address of the nearest place in places.csv (lat,lng,address; lines starting with # are skipped).
// Start: GeoServer.start(0) on 127.0.0.1, then point GEOCODE_URL at
// "http://127.0.0.1:" + server.getAddress().getPort() + "/geocode".
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class GeoServer {

	public static HttpServer start(int port) throws IOException {
		final List<String[]> places = new ArrayList<String[]>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(GeoServer.class.getResourceAsStream("places.csv"), "UTF-8"));
		for (String line; (line = reader.readLine()) != null;) {
			if (!line.isEmpty() && !line.startsWith("#")) { places.add(line.split(",", 3)); }
		}
		reader.close();

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/geocode", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getQuery();
				String[] latlng = query.substring(query.indexOf('=') + 1).split(",");
				double lat = Double.parseDouble(latlng[0]);
				double lng = Double.parseDouble(latlng[1]);
				// Nearest by flat distance, longitude scaled by cos(latitude).
				String address = null;
				double best = Double.MAX_VALUE;
				for (String[] place : places) {
					double dLat = Double.parseDouble(place[0]) - lat;
					double dLng = (Double.parseDouble(place[1]) - lng) * Math.cos(Math.toRadians(lat));
					double d = dLat * dLat + dLng * dLng;
					if (d < best) { best = d; address = place[2]; }
				}
				reply(exchange, "text/plain", address);
			}
		});
		server.start();
		return server;
	}

	/** Answers 200 with text as UTF-8 of the given content type. */
	static void reply(HttpExchange exchange, String type, String text) throws IOException {
		byte[] body = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}
}
