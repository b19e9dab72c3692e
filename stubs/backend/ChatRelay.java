package backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the chat socket server that service/NioService connects to. The client sends one
 * line of JSON a message, CharMessage.toString(): {"type","sender","receiver","message","imei"}.
 * "login" ties the connection to the sender; "char", "voice" and "image" are stored as chat records
 * (Api.chat) and written on to the receiver's connection, if he is on, as one JSON object
 * {"message":{"message","createTime","sender","receiver","type"}}; "logout" closes the connection.
 */
class ChatRelay implements Runnable {

	private final ServerSocket server;
	private final Api api;
	/** user id → his connection */
	private final Map<String, Socket> online = new ConcurrentHashMap<>();

	ChatRelay(ServerSocket server, Api api) {
		this.server = server;
		this.api = api;
	}

	public void run() {
		try {
			while (true) {
				Socket s = server.accept();
				Backend.daemon(() -> serve(s), "backend-chat-client").start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void serve(Socket s) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				JSONObject m;
				try {
					m = new JSONObject(line);
				} catch (JSONException e) {
					continue;
				}
				String type = m.optString("type"), sender = m.optString("sender"), receiver = m.optString("receiver");
				if (type.equals("login"))
					online.put(sender, s);
				else if (type.equals("logout"))
					break;
				else {
					JSONObject out;
					synchronized (api) {
						out = api.chat(sender, receiver, m.optString("message"), type);
					}
					Socket to = online.get(receiver);
					if (to != null)
						try {
							synchronized (to) {
								to.getOutputStream().write(out.toString().getBytes(StandardCharsets.UTF_8));
								to.getOutputStream().flush();
							}
						} catch (IOException e) {
							online.remove(receiver, to);
						}
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			online.values().removeIf(to -> to == s);
			try {
				s.close();
			} catch (IOException e) {
				// closed already
			}
		}
	}
}
