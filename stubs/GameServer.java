/*
 * Stand-in for the game's server, which is no part of this project. Run it as it is with
 * `java stubs/GameServer.java`: it listens on this machine at the port of server_address in
 * src/main/res/values/strings.xml, answers "registration" with OK and counts it, answers "click"
 * with OK once it has counted a registration and with "not found" before, and prints each request
 * that it answers.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class GameServer
{
	private static final int PORT = 8642;

	// The server answers one request at a time, on its own thread.
	private static int registrations = 0;

	public static void main(String[] args) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);

		server.createContext("/registration", exchange ->
		{
			registrations++;
			answer(exchange, 200);
		});
		server.createContext("/click", exchange -> answer(exchange, registrations > 0 ? 200 : 404));
		server.start();

		System.out.println("listening on port " + PORT);
	}

	private static void answer(HttpExchange exchange, int status) throws IOException
	{
		System.out.println(exchange.getRequestURI().getPath() + " " + status);

		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}
}
