/*
 * Stand-in for the central sign-in server that RTMProviderImpl.login(userName, password) posts
 * to. A user name of the form alias@application with a password is let in and answered with the
 * connection details of auth.properties and a fresh token; anything else gets 401.
 */
package centralm;

import backend.gppmon.handler.AuthResponse;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class AuthServer {

	/**
	 * @param args An optional port, 8090 by default
	 */
	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
	}

	/**
	 * @param port The port to listen on; 0 takes a free one
	 * @return The started server
	 */
	public static HttpServer start(int port) throws IOException {
		final Properties settings = new Properties();
		try (InputStream in = AuthServer.class.getResourceAsStream("/auth.properties")) {
			settings.load(in);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/centralm/rtm/auth", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				ObjectMapper mapper = new ObjectMapper();
				Map<?, ?> credentials = "POST".equals(exchange.getRequestMethod())
						? mapper.readValue(exchange.getRequestBody(), Map.class) : null;
				String userName = credentials == null ? "" : String.valueOf(credentials.get("userName"));
				Object password = credentials == null ? null : credentials.get("password");
				if (!userName.matches("[^@]+@[^@]+") || password == null || password.toString().isEmpty()) {
					exchange.sendResponseHeaders(401, -1);
					exchange.close();
					return;
				}
				String alias = userName.substring(0, userName.indexOf('@'));
				AuthResponse auth = new AuthResponse();
				auth.setEndPoint(settings.getProperty("endPoint"));
				auth.setAppKey(userName.substring(alias.length() + 1));
				auth.setChReq(settings.getProperty("chReq"));
				auth.setChRes(settings.getProperty("chRes"));
				auth.setChAct(settings.getProperty("chAct"));
				auth.setChBrd(settings.getProperty("chBrd"));
				auth.setToken(UUID.randomUUID().toString());
				auth.setConsumer(!Arrays.asList(settings.getProperty("producers").split(",")).contains(alias));
				byte[] body = mapper.writeValueAsBytes(auth);
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		return server;
	}
}
