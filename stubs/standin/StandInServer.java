package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the outside servers that the code names (PT params, Umeng online parameters, ...),
 * on 127.0.0.1:80; the JVM maps their host names here with -Djdk.net.hosts.file=stubs/hosts.
 * Each path answers the body given to it with answer(path, body), and 404 otherwise.
 */
public class StandInServer {

	private static StandInServer instance;

	private final HttpServer server;
	private final Map<String, byte[]> answers = new ConcurrentHashMap<String, byte[]>();

	private StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server once in this JVM and returns it. */
	public static synchronized StandInServer start() throws IOException {
		if (instance == null) {
			instance = new StandInServer();
		}
		return instance;
	}

	public void answer(String path, String body) {
		answers.put(path, body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = answers.get(exchange.getRequestURI().getPath());
		reply(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body);
	}

	static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
