package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Stand-in for the servers the app talks to, run on this machine with its data in memory:
 * the app's HTTP server (Api) at http://localhost:8765/yaya (the string service_head),
 * the upload host that qiniu/IO posts to (Conf.UP_HOST = service_head + "/qiniu") which serves each
 * stored object back at service_head + "/qiniu/" + key, with "?vframe/jpg/..." for a frame of it,
 * and the chat relay (ChatRelay) that service/NioService connects to on port 8989.
 * Start alone with main; tests and the start run call start().
 */
public class Backend {

	public static final int PORT = 8765;
	public static final int CHAT_PORT = 8989;
	/** the path every address of the app starts with */
	static final String HEAD = "/yaya";
	/** the upload host, under HEAD */
	static final String UPLOAD = "/qiniu";

	private static final Api api = new Api();

	public static void main(String[] args) {
		start();
		System.out.println("backend: http://localhost:" + PORT + HEAD + ", chat on port " + CHAT_PORT);
	}

	/** Starts the servers on localhost, once in this JVM (also across Robolectric's class loaders); returns when they listen. */
	public static void start() {
		synchronized (System.getProperties()) {
			if (System.getProperty("backend.started") != null)
				return;
			try {
				HttpServer http = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
				http.createContext("/", Backend::handle);
				http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "backend-http")));
				ServerSocket chat = new ServerSocket();
				chat.bind(new InetSocketAddress("localhost", CHAT_PORT));
				http.start();
				daemon(new ChatRelay(chat, api), "backend-chat").start();
			} catch (IOException e) {
				throw new UncheckedIOException("backend: ports " + PORT + " and " + CHAT_PORT + " must be free", e);
			}
			System.setProperty("backend.started", "true");
		}
	}

	static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			// a head picture address can come with the head in front twice: keep its last part
			int at = path.lastIndexOf(HEAD + "/");
			path = at < 0 ? "" : path.substring(at + HEAD.length());
			Req r = new Req(ex);
			synchronized (api) {
				byte[] file = api.files.get(path);
				String query = ex.getRequestURI().getRawQuery();
				if (file != null && query != null && query.startsWith("vframe/"))
					send(ex, 200, "image/jpeg", frame(path, query));
				else if (file != null)
					send(ex, 200, path.startsWith(UPLOAD) ? "video/mp4" : path.endsWith(".jpg") ? "image/jpeg"
							: "application/octet-stream", file);
				else if (path.equals(UPLOAD))
					upload(ex, r);
				else {
					Function<Req, JSONObject> route = api.routes.get(path);
					JSONObject answer = route != null ? route.apply(r) : Api.error(404, "no such path: " + path);
					send(ex, route != null ? 200 : 404, "application/json; charset=UTF-8",
							answer.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=UTF-8",
					Api.error(500, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	/**
	 * The upload host's form upload: "token" (one that the app server handed out), optional "key"
	 * (else the object is named by its hash), optional "crc32" (checked), "x:..." parameters (given
	 * back) and the "file". Answers {"hash", "key", "x:..."}; failures answer {"error"} with 401, 400 or 406.
	 */
	private static void upload(HttpExchange ex, Req r) throws IOException {
		byte[] data = r.files.get("file");
		JSONObject answer;
		int status = 200;
		CRC32 crc = new CRC32();
		if (data != null)
			crc.update(data);
		if (!api.tokens.contains(r.s("token"))) {
			status = 401;
			answer = Api.o("error", "bad token");
		} else if (data == null) {
			status = 400;
			answer = Api.o("error", "file is missing");
		} else if (r.has("crc32") && !r.s("crc32").equals(String.valueOf(crc.getValue()))) {
			status = 406;
			answer = Api.o("error", "crc32 does not match");
		} else {
			String hash = sha1(data), key = r.has("key") ? r.s("key") : hash;
			api.files.put(UPLOAD + "/" + key, data);
			answer = Api.o("hash", hash, "key", key);
			for (Map.Entry<String, String> p : r.p.entrySet())
				if (p.getKey().startsWith("x:"))
					Api.with(answer, p.getKey(), p.getValue());
		}
		send(ex, status, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String sha1(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(data))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** a frame of a stored video ("vframe/jpg/offset/N/w/W/h/H"): a plain JPEG of that size in a colour of its own */
	private static byte[] frame(String path, String query) throws IOException {
		Matcher w = Pattern.compile("/w/(\\d+)").matcher(query), h = Pattern.compile("/h/(\\d+)").matcher(query);
		BufferedImage image = new BufferedImage(w.find() ? Integer.parseInt(w.group(1)) : 480,
				h.find() ? Integer.parseInt(h.group(1)) : 480, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), path.hashCode() | 0x404040);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/**
	 * A request's parameters from the query, a url-encoded or a multipart form, named with "_" for
	 * "." (the client writes both "userInfo_id" and "userInfo.id"), and its files.
	 */
	static class Req {
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();
		/** this server's address as the client reached it, e.g. http://localhost:8765/yaya */
		final String head;

		private static final Pattern NAME = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");
		private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

		Req(HttpExchange ex) throws IOException {
			head = "http://" + ex.getRequestHeaders().getFirst("Host") + HEAD;
			decode(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data"))
				multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			else
				decode(new String(body, StandardCharsets.UTF_8));
		}

		private void decode(String form) {
			if (form == null || form.isEmpty())
				return;
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					p.put(name(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8)),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}

		/** read byte for byte as ISO-8859-1, so that file parts keep their bytes */
		private void multipart(byte[] body, String boundary) {
			for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
				int end = part.indexOf("\r\n\r\n");
				Matcher name = NAME.matcher(end < 0 ? "" : part.substring(0, end));
				if (!name.find())
					continue;
				String value = part.substring(end + 4);
				byte[] data = (value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value)
						.getBytes(StandardCharsets.ISO_8859_1);
				Matcher file = FILE_NAME.matcher(part.substring(0, end));
				if (file.find()) {
					files.put(name.group(1), data);
					fileNames.put(name.group(1), file.group(1));
				} else
					p.put(name(name.group(1)), new String(data, StandardCharsets.UTF_8));
			}
		}

		private static String name(String name) {
			return name.replace('.', '_');
		}

		boolean has(String k) {
			return p.containsKey(k);
		}

		String s(String k) {
			return p.getOrDefault(k, "");
		}

		int i(String k) {
			return toInt(s(k));
		}

		/** a number the client sent as text ("25", "25.0"); 0 if none */
		static int toInt(String s) {
			try {
				return (int) Double.parseDouble(s.trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}
}
