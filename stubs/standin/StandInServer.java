package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the outside servers that the code names (PT params, Umeng online parameters, ...),
 * on 127.0.0.1:80; the JVM maps their host names here with -Djdk.net.hosts.file=stubs/hosts.
 * Each path answers the body given to it with answer(path, body), and 404 otherwise, as
 * application/octet-stream.
 * The update server (POST /diff/upcheck): the request and answer are xor-masked with the
 * protocol's key and base64-coded; an update is offered (offerUpdate) only to a request whose vc is
 * below the held version, and its files are served under /diff/files/ honouring Range, unless
 * ignoreRange is set: then each answer is the whole file, as from a server without ranges.
 * The stat server (POST /stat/upload): the body is deflated and masked (two bytes flipped); the
 * report in it is base64 text. Each report is kept and printed, and the answer, base64 too,
 * carries ret 0 and the online config given with statConfig, or a 500 while failStat is set. While
 * cutFirstStat is set, the first URL (not the retry, ?retry=1) gets the coded answer cut off
 * halfway, which is no base64.
 */
public class StandInServer {

	private static StandInServer instance;

	private final HttpServer server;
	private final Map<String, byte[]> answers = new ConcurrentHashMap<String, byte[]>();
	private static final byte[] UPDATE_KEY = "PLACEHOLDER".getBytes(StandardCharsets.US_ASCII);
	private static final String FILES = "/diff/files/";
	private volatile int updateVersion;
	private volatile String updateAnswer;
	private volatile String noUpdateAnswer = "{\"ret\":false}";
	private final Map<String, File> files = new ConcurrentHashMap<String, File>();
	/** The stat reports received, as JSON text. */
	public final List<String> statReports = new CopyOnWriteArrayList<String>();
	public volatile String statConfig = "{}";
	public volatile boolean failStat;
	public volatile boolean cutFirstStat;
	public volatile boolean ignoreRange;
	/** The form fields of the last update check received. */
	public volatile Map<String, String> lastUpdateCheck;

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
		answers.put(path, body.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Offers an update to versions below versionCode: the patch (null for none) and the full APK,
	 * served from their files, with the token, force flag and message given.
	 */
	public void offerUpdate(int versionCode, File patch, File apk, String token, boolean force, String msg) {
		files.clear();
		StringBuilder json = new StringBuilder("{\"ret\":true,\"force\":" + force + ",\"wauto\":false");
		json.append(",\"token\":\"").append(token).append("\",\"msg\":\"").append(msg).append('"');
		for (File file : new File[] { patch, apk }) {
			if (file != null) {
				String name = file == patch ? "\"purl\":\"" : "\"aurl\":\"";
				json.append(',').append(name).append("http://diff.service.example").append(FILES)
						.append(file.getName()).append("\",").append(file == patch ? "\"psize\":" : "\"asize\":")
						.append(file.length());
				files.put(file.getName(), file);
			}
		}
		updateAnswer = json.append('}').toString();
		updateVersion = versionCode;
	}

	/** No update for any version; msg (null for none) goes with the answer. */
	public void offerNoUpdate(String msg) {
		updateAnswer = null;
		noUpdateAnswer = msg == null ? "{\"ret\":false}" : "{\"ret\":false,\"msg\":\"" + msg + "\"}";
	}

	private static byte[] xor(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			data[i] ^= UPDATE_KEY[i % UPDATE_KEY.length];
		}
		return data;
	}

	private void updateCheck(HttpExchange exchange) throws IOException {
		byte[] masked = Base64.getMimeDecoder().decode(exchange.getRequestBody().readAllBytes());
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(xor(masked), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		lastUpdateCheck = form;
		String answer = updateAnswer;
		if (answer == null || Integer.parseInt(form.get("vc")) >= updateVersion) {
			answer = noUpdateAnswer;
		}
		reply(exchange, 200, Base64.getEncoder().encode(xor(answer.getBytes(StandardCharsets.UTF_8))));
	}

	private void serveFile(HttpExchange exchange, File file) throws IOException {
		byte[] data = Files.readAllBytes(file.toPath());
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range == null || ignoreRange) {
			reply(exchange, 200, data);
			return;
		}
		int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
		exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
		reply(exchange, 206, Arrays.copyOfRange(data, Math.min(from, data.length), data.length));
	}

	private void statUpload(HttpExchange exchange) throws IOException {
		if (failStat) {
			reply(exchange, 500, new byte[0]);
			return;
		}
		byte[] packed = exchange.getRequestBody().readAllBytes();
		packed[0] ^= '$';
		packed[packed.length / 2] ^= 0x11;
		Inflater inflater = new Inflater();
		inflater.setInput(packed);
		ByteArrayOutputStream report = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			while (!inflater.finished()) {
				report.write(buf, 0, inflater.inflate(buf));
			}
		} catch (DataFormatException e) {
			throw new IOException(e);
		}
		String received = new String(Base64.getDecoder().decode(report.toByteArray()), StandardCharsets.UTF_8);
		statReports.add(received);
		System.out.println("stat report " + received);
		String answer = "{\"ret\":0,\"config\":" + statConfig + "}";
		byte[] coded = Base64.getEncoder().encode(answer.getBytes(StandardCharsets.UTF_8));
		if (cutFirstStat && exchange.getRequestURI().getQuery() == null) {
			// One character past a whole group of four is no base64.
			coded = Arrays.copyOf(coded, coded.length / 8 * 4 + 1);
		}
		reply(exchange, 200, coded);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/stat/upload")) {
			statUpload(exchange);
			return;
		}
		if (path.equals("/diff/upcheck")) {
			updateCheck(exchange);
			return;
		}
		File file = path.startsWith(FILES) ? files.get(path.substring(FILES.length())) : null;
		if (file != null) {
			serveFile(exchange, file);
			return;
		}
		byte[] body = answers.get(path);
		reply(exchange, body == null ? 404 : 200, body == null ? ("no answer for " + path).getBytes(StandardCharsets.UTF_8) : body);
	}

	static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
