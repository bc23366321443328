/*
 * Plain stand-in for the HeaRT and HQed servers, written for this project: it stores models
 * in memory and runs no inference, verification or format conversion.
 *
 * Run:  java stubs/heroic/HeroicServer.java 8090 8082
 * It listens on 127.0.0.1 on every port given (default 8090 and 8082), each port with its
 * own model store. Stop it with Ctrl+C or by killing its process.
 */

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Model store served over TCP, one request per connection. Both ways a message is an int
 * count, then that many fields, each an int byte length and that many UTF-8 bytes. A request
 * is an operation name and its arguments; the reply is "ok" and results, or "error" and a
 * message.
 */
public class HeroicServer {

	/** A stored model: its text, the format it was sent in and its named states. */
	private record Model(String text, String format, Map<String, String> states) {
	}

	/** Models by user, then by model name. */
	private final Map<String, Map<String, Model>> store = new TreeMap<>();

	/**
	 * Starts one server per port given.
	 *
	 * @param args ports; 8090 and 8082 when none
	 */
	public static void main(String[] args) throws IOException {
		if (args.length == 0) {
			args = new String[] { "8090", "8082" };
		}
		for (String a : args) {
			int port = Integer.parseInt(a);
			ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			HeroicServer server = new HeroicServer();
			new Thread(() -> server.serve(ss), "port-" + port).start();
			System.out.println("listening on 127.0.0.1:" + port);
		}
	}

	/** Accepts connections and answers one request on each, one at a time. */
	private void serve(ServerSocket ss) {
		while (true) {
			try (Socket s = ss.accept()) {
				s.setSoTimeout(30000);
				String[] req = read(new DataInputStream(s.getInputStream()));
				List<String> reply;
				try {
					reply = new ArrayList<>(List.of("ok"));
					reply.addAll(handle(req));
				} catch (IllegalArgumentException e) {
					reply = List.of("error", e.getMessage());
				}
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				out.writeInt(reply.size());
				for (String f : reply) {
					byte[] b = f.getBytes(StandardCharsets.UTF_8);
					out.writeInt(b.length);
					out.write(b);
				}
				out.flush();
			} catch (IOException e) {
				System.err.println("connection failed: " + e);
			}
		}
	}

	/** Reads one message. */
	private static String[] read(DataInputStream in) throws IOException {
		int n = in.readInt();
		if (n < 0 || n > 100000) {
			throw new IOException("bad field count " + n);
		}
		String[] fields = new String[n];
		for (int i = 0; i < n; i++) {
			int len = in.readInt();
			if (len < 0 || len > (64 << 20)) {
				throw new IOException("bad field length " + len);
			}
			byte[] b = new byte[len];
			in.readFully(b);
			fields[i] = new String(b, StandardCharsets.UTF_8);
		}
		return fields;
	}

	/**
	 * Carries out one request.
	 *
	 * @return the results to send after "ok"
	 * @throws IllegalArgumentException with the message of an error reply
	 */
	private synchronized List<String> handle(String[] r) {
		String op = r.length > 0 ? r[0] : "";
		int need = switch (op) {
			case "list" -> 1;
			case "remove" -> 3;
			case "removestate", "tests" -> 4;
			case "get", "add", "addstate", "verify", "run" -> 5;
			default -> throw new IllegalArgumentException("Unknown request '" + op + "'");
		};
		if (r.length < need) {
			throw new IllegalArgumentException("Too few arguments for '" + op + "'");
		}
		switch (op) {
			case "list": {
				List<String> out = new ArrayList<>();
				store.forEach((user, models) -> models.keySet().forEach(m -> {
					out.add(user);
					out.add(m);
				}));
				return out;
			}
			case "add":
				store.computeIfAbsent(r[1], u -> new TreeMap<>()).put(r[2], new Model(r[3], r[4], new TreeMap<>()));
				return List.of("[true]");
			case "get":
				return List.of(find(r).text());
			case "remove":
				find(r);
				store.get(r[1]).remove(r[2]);
				if (store.get(r[1]).isEmpty()) {
					store.remove(r[1]);
				}
				return List.of("[true]");
			case "addstate":
				find(r).states().put(r[3], r[4]);
				return List.of("[true]");
			case "removestate":
				if (find(r).states().remove(r[3]) == null) {
					throw new IllegalArgumentException("Unknown state '" + r[3] + "' of model '" + r[2] + "'");
				}
				return List.of("[true]");
			case "run": {
				// A stored state name gives its definition, other text is sent back if it is a list, and
				// any other name gives the pairs of the model's "xstat NAME: [attribute, value]." lines.
				Model m = find(r);
				String state = m.states().getOrDefault(r[4], r[4]).trim();
				if (!state.startsWith("[")) {
					List<String> pairs = new ArrayList<>();
					Matcher x = Pattern.compile("xstat\\s+" + Pattern.quote(state) + "\\s*:\\s*\\[\\s*([^,\\]]+?)\\s*,\\s*(.+?)\\s*\\]\\s*\\.")
							.matcher(m.text());
					while (x.find()) {
						pairs.add("[" + x.group(1) + "," + x.group(2) + "]");
					}
					state = "[" + String.join(",", pairs) + "]";
				}
				return List.of("[true," + state + ",[]]");
			}
			case "verify":
				find(r);
				return List.of("[true,[]]");
			default: {
				find(r);
				String name = r[2].replaceAll("[^A-Za-z0-9_$]", "_") + "Test";
				if (!Character.isJavaIdentifierStart(name.charAt(0))) {
					name = "_" + name;
				}
				return List.of("/**\n * Tests for model " + r[2] + " of user " + r[1] + ", schemas " + r[3]
						+ ".\n * The stand-in server generates no test cases.\n */\npublic class " + name + " {\n}\n");
			}
		}
	}

	/**
	 * @param r request whose fields 1 and 2 are the user and model name
	 * @return the stored model
	 * @throws IllegalArgumentException when there is no such model
	 */
	private Model find(String[] r) {
		Model m = store.getOrDefault(r[1], Map.of()).get(r[2]);
		if (m == null) {
			throw new IllegalArgumentException("Unknown model '" + r[2] + "' of user '" + r[1] + "'");
		}
		return m;
	}
}
