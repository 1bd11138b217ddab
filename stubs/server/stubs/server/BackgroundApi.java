package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in endpoints of the background jobs: the courier's position uploads and the update's APK
 * download. (Crash reports and analytics are in AppApi.)
 */
class BackgroundApi {

	static void install(final StubServer server) {
		final JSONObject state = server.state;

		// The position of a signed-in courier, kept in order of arrival and on the courier.
		server.route("security.example/deliveryman/updatePositionInfo.json", request -> {
			JSONObject courier = server.courier(request.body.getString("deliveryManId"));
			if (courier == null) {
				return StubServer.answer("100", "配送员不存在", null);
			}
			JSONObject position = new JSONObject();
			position.put("deliveryManId", courier.getLongValue("id"));
			position.put("longitude", request.body.getDoubleValue("longitude"));
			position.put("latitude", request.body.getDoubleValue("latitude"));
			position.put("time", System.currentTimeMillis());
			state.getJSONArray("positions").add(position);
			courier.put("longitude", position.get("longitude"));
			courier.put("latitude", position.get("latitude"));
			return StubServer.ok(null);
		});

		// The newest version's APK: a zip whose manifest entry names the version, padded so that
		// the download takes several reads.
		server.route("download.example/lp.apk", request -> {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			ZipEntry manifest = new ZipEntry("AndroidManifest.xml");
			manifest.setMethod(ZipEntry.STORED);
			byte[] text = ("versionName=" + state.getJSONObject("latestVersion").getString("version")
					+ String.format("%65536s", "")).getBytes("UTF-8");
			CRC32 crc = new CRC32();
			crc.update(text);
			manifest.setSize(text.length);
			manifest.setCrc(crc.getValue());
			zip.putNextEntry(manifest);
			zip.write(text);
			zip.close();
			return bytes.toByteArray();
		});
	}
}
