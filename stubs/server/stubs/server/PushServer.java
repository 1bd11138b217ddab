/*
 * Stand-in for the push SDK's server (com.weltetia.cloud.jdpush reaches it by host name,
 * jmp1.jcloud.com:80). The JVM's raw sockets reach it as their SOCKS proxy (socksProxyHost /
 * socksProxyPort): each connection first gets the SOCKS v5 or v4 CONNECT answer, then speaks the
 * SDK's framing, a 4-byte big-endian length and UTF-8 JSON, with the SDK's opcodes. It keeps what
 * devices tell it in memory and pushes a message (SMSG) on request.
 */
package stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer implements Closeable {

	/** A registered device, by its register id (rid). */
	public static class Device {
		public final String aid, uuid, rid;
		public final Set<String> tags = ConcurrentHashMap.newKeySet();
		/** mids the device acknowledged (FIN). */
		public final Set<String> receipts = ConcurrentHashMap.newKeySet();
		/** The bound user (BPID), null when none. */
		public volatile String pid;
		public volatile boolean loggedIn, stopped;
		public volatile int heartbeats;
		volatile OutputStream out;

		Device(String aid, String uuid, String rid) {
			this.aid = aid;
			this.uuid = uuid;
			this.rid = rid;
		}
	}

	public final Map<String, Device> devices = new ConcurrentHashMap<String, Device>();
	private final ServerSocket serverSocket;
	private final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();

	public PushServer() throws IOException {
		serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket socket = serverSocket.accept();
					sockets.add(socket);
					Thread connection = new Thread(() -> serve(socket), "push-server-connection");
					connection.setDaemon(true);
					connection.start();
				}
			} catch (IOException closed) {
			}
		}, "push-server");
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Pushes a message to a device; ct is the message's JSON. Returns its mid, or null while the device stopped its pushes (STAD). */
	public String send(String rid, String ct) throws IOException, JSONException {
		Device device = devices.get(rid);
		if (device == null || device.out == null) {
			throw new IllegalStateException("no connected device " + rid);
		}
		if (device.stopped) {
			return null;
		}
		String mid = UUID.randomUUID().toString();
		JSONObject msg = new JSONObject().put("o", "SMSG").put("aid", device.aid).put("rid", rid)
				.put("mid", mid).put("ct", ct);
		if (device.pid != null) {
			msg.put("pid", device.pid);
		}
		write(device.out, msg);
		return mid;
	}

	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			socksHandshake(in, out);
			Device device = null;
			while (true) {
				byte[] body = new byte[in.readInt()];
				in.readFully(body);
				device = handle(new JSONObject(new String(body, StandardCharsets.UTF_8)), device, out);
			}
		} catch (IOException | JSONException e) {
			close(socket);
		}
	}

	/** Answers one request of the connection's device; returns the device the connection now speaks for. */
	private Device handle(JSONObject req, Device device, OutputStream out) throws IOException, JSONException {
		String op = req.getString("o");
		String aid = req.optString("aid");
		JSONObject reply = new JSONObject().put("o", "OK").put("aid", aid).put("reqid", req.optString("reqid"));
		if ("PI".equals(op)) {
			if (device != null) {
				device.heartbeats++;
			}
			return device;
		} else if ("REGX".equals(op)) {
			// The SDK keeps a rid whose text after 32 characters is a UUID version >= 2.1.
			device = new Device(aid, req.optString("ct"), UUID.randomUUID().toString().replace("-", "") + req.optString("uv", "2.1"));
			devices.put(device.rid, device);
			reply.put("rid", device.rid);
		} else if ("LOGN".equals(op)) {
			Device known = devices.get(req.optString("rid"));
			if (known == null || !known.aid.equals(aid)) {
				reply.put("o", "ERR").put("err", "unknown rid");
			} else {
				device = known;
				device.loggedIn = true;
				reply.put("rid", device.rid);
			}
		} else if (device == null) {
			reply.put("o", "ERR").put("err", "not registered");
		} else if ("ATAG".equals(op)) {
			device.tags.addAll(Arrays.asList(req.getString("tags").split(",")));
		} else if ("RTAG".equals(op)) {
			device.tags.removeAll(Arrays.asList(req.getString("tags").split(",")));
		} else if ("BPID".equals(op) || "RTAP".equals(op)) {
			device.pid = req.getString("pid");
			reply.put("pid", device.pid);
		} else if ("STOP".equals(op)) {
			if (req.getString("pid").equals(device.pid)) {
				device.pid = null;
			}
		} else if ("STAD".equals(op) || "RTAD".equals(op)) {
			device.stopped = "STAD".equals(op);
		} else if ("FIN".equals(op)) {
			device.receipts.add(req.getString("mid"));
		} else {
			reply.put("o", "ERR").put("err", "unknown opcode " + op);
		}
		if (device != null) {
			device.out = out;
		}
		write(out, reply);
		return device;
	}

	private static void write(OutputStream out, JSONObject json) throws IOException {
		byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
		byte[] frame = ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array();
		synchronized (out) {
			out.write(frame);
			out.flush();
		}
	}

	/** The JVM's SOCKS client asks to CONNECT to the SDK's host; whatever it names, this server is it. */
	private static void socksHandshake(DataInputStream in, OutputStream out) throws IOException {
		if (in.readUnsignedByte() == 5) {
			in.readFully(new byte[in.readUnsignedByte()]); // offered auth methods
			out.write(new byte[] { 5, 0 }); // no authentication
			in.readFully(new byte[3]); // version, CONNECT, reserved
			int type = in.readUnsignedByte();
			int length = type == 1 ? 4 : type == 4 ? 16 : in.readUnsignedByte();
			in.readFully(new byte[length + 2]); // address, port
			out.write(new byte[] { 5, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
		} else {
			byte[] head = new byte[7]; // CONNECT, port, IPv4 address
			in.readFully(head);
			skipString(in); // user id
			if (head[3] == 0 && head[4] == 0 && head[5] == 0 && head[6] != 0) {
				skipString(in); // SOCKS 4a: host name
			}
			out.write(new byte[] { 0, 90, 0, 0, 0, 0, 0, 0 });
		}
		out.flush();
	}

	private static void skipString(InputStream in) throws IOException {
		while (in.read() > 0) {
		}
	}

	private static void close(Closeable c) {
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	@Override
	public void close() {
		close(serverSocket);
		for (Socket socket : sockets) {
			close(socket);
		}
	}
}
