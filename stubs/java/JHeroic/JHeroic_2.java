/*
 * Small working stand-in for the outside JHeroic client library, written for this project.
 * It talks to stubs/heroic/HeroicServer.java.
 */
package JHeroic;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * TCP client of one model server. Each call opens a socket, sends one request, reads the
 * reply and closes the socket.
 * <p>
 * Wire format, both ways: an int count, then that many fields, each an int byte length and
 * that many UTF-8 bytes (big-endian ints). A request is the operation name and its
 * arguments; a reply is "ok" followed by results, or "error" followed by the message.
 */
public class JHeroic_2 implements JHeroicInterface {

	/** Server address. */
	private final String addr;

	/** Server port. */
	private final int port;

	/**
	 * @param mode client option given by the callers (0 or 1); not used by this stand-in
	 * @param addr server address
	 * @param port server port
	 */
	public JHeroic_2(int mode, String addr, int port) {
		this.addr = addr;
		this.port = port;
	}

	@Override
	public ArrayList<JHModel> getModelList() throws Exception {
		String[] r = call("list");
		ArrayList<JHModel> list = new ArrayList<>();
		for (int i = 0; i + 1 < r.length; i += 2) {
			list.add(new JHModel(r[i], r[i + 1]));
		}
		return list;
	}

	@Override
	public String getUserModel(String userName, String modelName, String format, String parts) throws Exception {
		return call("get", userName, modelName, format, parts)[0];
	}

	@Override
	public String addUserModel(String userName, String modelName, String model, String format) throws Exception {
		return call("add", userName, modelName, model, format)[0];
	}

	@Override
	public String removeUserModel(String userName, String modelName) throws Exception {
		return call("remove", userName, modelName)[0];
	}

	@Override
	public String runInference(String userName, String modelName, String infType, ArrayList<String> tables,
			String state) throws Exception {
		String[] req = new String[5 + (tables == null ? 0 : tables.size())];
		req[0] = "run";
		req[1] = userName;
		req[2] = modelName;
		req[3] = infType;
		req[4] = state;
		for (int i = 5; i < req.length; i++) {
			req[i] = tables.get(i - 5);
		}
		return call(req)[0];
	}

	@Override
	public String addStateToModel(String userName, String modelName, String stateName, String stateDef)
			throws Exception {
		return call("addstate", userName, modelName, stateName, stateDef)[0];
	}

	@Override
	public String removeStateFromModel(String userName, String modelName, String stateName) throws Exception {
		return call("removestate", userName, modelName, stateName)[0];
	}

	@Override
	public String verifyModel(String userName, String modelName, String mode, String schema) throws Exception {
		return call("verify", userName, modelName, mode, schema)[0];
	}

	@Override
	public String generateTestsForModel(String userName, String modelName, String schema) throws Exception {
		return call("tests", userName, modelName, schema)[0];
	}

	/**
	 * Sends one request and reads its reply.
	 *
	 * @param request operation name and arguments; null is sent as ""
	 * @return the reply's results, without the leading "ok"; at least one element
	 * @throws Exception with the server's message when the server answers "error"
	 */
	private String[] call(String... request) throws Exception {
		try (Socket s = new Socket(addr, port)) {
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			out.writeInt(request.length);
			for (String f : request) {
				byte[] b = (f == null ? "" : f).getBytes(StandardCharsets.UTF_8);
				out.writeInt(b.length);
				out.write(b);
			}
			out.flush();
			DataInputStream in = new DataInputStream(s.getInputStream());
			int n = in.readInt();
			if (n < 1) {
				throw new IOException("Empty reply");
			}
			String[] r = new String[Math.max(n - 1, 1)];
			r[0] = "";
			String status = null;
			for (int i = 0; i < n; i++) {
				byte[] b = new byte[in.readInt()];
				in.readFully(b);
				String f = new String(b, StandardCharsets.UTF_8);
				if (i == 0) {
					status = f;
				} else {
					r[i - 1] = f;
				}
			}
			if (!"ok".equals(status)) {
				throw new Exception(r[0]);
			}
			return r;
		}
	}
}
