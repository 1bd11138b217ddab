package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.imageio.ImageIO;

/**
 * Stand-in endpoints of the courier's profile: the regions of the area wheels, saving the address
 * and emergency contact, the uploaded photo and ID-card pictures (decoded and kept, then served
 * at their links), a plain picture at the links of the games' and the couriers' pictures, the
 * card info, the game check and binding an inviter. State keys: regions, addresses, uploads (link
 * to the image's bytes), cards, games, inviters.
 */
class ProfileApi {

	static void install(final StubServer server) throws Exception {
		final JSONObject state = server.state;
		state.put("uploads", new JSONObject());
		// the pictures at the links of the games and the couriers' photos: a plain one
		byte[] plain = plainPicture();
		for (Object game : state.getJSONArray("games")) {
			serve(server, ((JSONObject) game).getString("activityImageUrl"), plain);
		}
		for (Object courier : state.getJSONObject("couriers").values()) {
			serve(server, ((JSONObject) courier).getString("picUrl"), plain);
		}

		server.route("security.example/training/getprovincelist.json", request -> {
			JSONArray provinces = new JSONArray();
			for (Object o : state.getJSONArray("regions")) {
				provinces.add(named((JSONObject) o));
			}
			return StubServer.ok(provinces);
		});
		server.route("security.example/training/getcityanddistrict.json", request -> {
			JSONObject province = find(state.getJSONArray("regions"), request.body.getIntValue("provinceId"));
			if (province == null) {
				return StubServer.answer("100", "省份不存在", null);
			}
			JSONArray cities = new JSONArray();
			for (Object c : province.getJSONArray("cities")) {
				JSONObject city = named((JSONObject) c);
				JSONArray districts = new JSONArray();
				for (Object d : ((JSONObject) c).getJSONArray("districts")) {
					JSONObject district = named((JSONObject) d);
					district.put("parentId", city.getIntValue("id"));
					districts.add(district);
				}
				city.put("districts", districts);
				cities.add(city);
			}
			JSONObject result = new JSONObject();
			result.put("cities", cities);
			return StubServer.ok(result);
		});
		server.route("security.example/training/commitmaterial.json", request -> {
			JSONObject courier = byField(state, "deliveryManNo", request.body.getString("deliveryManNo"));
			JSONObject province = find(state.getJSONArray("regions"), request.body.getIntValue("provinceId"));
			JSONObject city = province == null ? null : find(province.getJSONArray("cities"), request.body.getIntValue("cityId"));
			JSONObject district = city == null ? null : find(city.getJSONArray("districts"), request.body.getIntValue("districtId"));
			if (courier == null) {
				return StubServer.answer("100", "配送员不存在", null);
			}
			if (district == null) {
				return StubServer.answer("100", "请选择所在区域", null);
			}
			JSONObject address = new JSONObject();
			String[] kinds = {"province", "city", "district"};
			JSONObject[] regions = {province, city, district};
			for (int i = 0; i < kinds.length; i++) {
				address.put(kinds[i] + "Id", regions[i].getIntValue("id"));
				address.put(kinds[i] + "Name", regions[i].getString("fullName"));
			}
			address.put("emerContract", request.body.getString("emerContract"));
			address.put("emerPhone", request.body.getString("emerPhone"));
			state.getJSONObject("addresses").put(courier.getString("id"), address);
			courier.put("cityId", city.getString("id"));
			JSONObject result = new JSONObject();
			result.put("cityId", city.getString("id"));
			return StubServer.answer("0", "提交成功", result);
		});

		// The avatar: the courier is named in the query.
		server.route("api.example/deliveryManPhoto/uploadImage.json", request -> {
			JSONObject courier = server.courier(request.params.get("deliveryManId"));
			String link = keep(server, request.raw, "photo");
			if (courier == null || link == null) {
				return StubServer.answer("100", "图片上传失败", null);
			}
			courier.put("picUrl", link);
			JSONObject result = new JSONObject();
			result.put("picUrl", link);
			return StubServer.ok(result);
		});
		// An ID-card picture: the answer's result is its link.
		server.route("img.example/register/uploadImage", request -> {
			String link = keep(server, request.raw, "card");
			return link == null ? StubServer.answer("100", "图片上传失败", null) : StubServer.ok(link);
		});

		server.route("register/saveCardInfomation", request -> {
			if (request.courier == null) {
				return StubServer.answer("202", "请重新登录", null);
			}
			JSONObject card = request.body.getJSONObject("card");
			JSONArray urls = card.getJSONArray("cardUrls");
			for (Object o : urls) {
				JSONObject url = (JSONObject) o;
				if (!state.getJSONObject("uploads").containsKey(url.getString("cardUrl"))) {
					return StubServer.answer("100", "请上传证件照", null);
				}
				url.put("deliveryManId", request.courier.getIntValue("id"));
			}
			JSONObject saved = new JSONObject();
			saved.put("deliveryManId", request.courier.getIntValue("id"));
			saved.put("realName", card.getString("realName"));
			saved.put("cardNo", card.getString("cardNo"));
			saved.put("cardUrls", urls);
			state.getJSONObject("cards").put(request.courier.getString("id"), saved);
			return StubServer.answer("0", "保存成功", "保存成功");
		});
		server.route("register/getCardInfomation", request -> request.courier == null ? StubServer.answer("202", "请重新登录", null)
				: StubServer.ok(state.getJSONObject("cards").getJSONObject(request.courier.getString("id"))));

		server.route("security.example/winning/checkSurprise.json", request -> {
			JSONObject game = null;
			for (Object o : state.getJSONArray("games")) {
				if (((JSONObject) o).getString("activityNo").equals(request.body.getString("activityNo"))) {
					game = (JSONObject) o;
				}
			}
			if (game == null) {
				return StubServer.answer("100", "活动不存在", null);
			}
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			return today.compareTo(game.getString("endTime")) > 0 ? StubServer.answer("100", "活动已结束", null) : StubServer.ok(null);
		});

		server.route("security.example/auth/addInviteCode.json", request -> {
			String id = request.body.getString("deliveryManId");
			JSONObject inviter = byField(state, "selfInviteCode", request.body.getString("inviteCode"));
			if (server.courier(id) == null) {
				return StubServer.answer("100", "配送员不存在", null);
			}
			if (inviter == null) {
				return StubServer.answer("100", "邀请码不存在", null);
			}
			if (inviter.getString("id").equals(id)) {
				return StubServer.answer("100", "不能绑定自己的邀请码", null);
			}
			if (state.getJSONObject("inviters").containsKey(id)) {
				return StubServer.answer("100", "您已绑定过邀请码", null);
			}
			state.getJSONObject("inviters").put(id, inviter.getString("id"));
			return StubServer.ok(null);
		});
	}

	/**
	 * Keeps the image of a multipart body's first part when it decodes, serves it at a new link on
	 * the image host and returns the link; null when it is no image.
	 */
	private static String keep(StubServer server, byte[] body, String folder) throws Exception {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = text.substring(0, text.indexOf("\r\n"));
		int start = text.indexOf("\r\n\r\n") + 4;
		final byte[] image = Arrays.copyOfRange(body, start, text.indexOf("\r\n" + delimiter, start));
		if (ImageIO.read(new ByteArrayInputStream(image)) == null) {
			return null;
		}
		JSONObject uploads = server.state.getJSONObject("uploads");
		String link = "http://img.example/" + folder + "/" + (uploads.size() + 1) + ".jpg";
		uploads.put(link, image);
		serve(server, link, image);
		return link;
	}

	/** Serves the image at its link, when it is one. */
	private static void serve(StubServer server, String link, byte[] image) {
		if (link != null && link.startsWith("http://")) {
			server.route(link.substring("http://".length()), request -> image);
		}
	}

	/** A small grey PNG. */
	private static byte[] plainPicture() throws Exception {
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		graphics.setColor(Color.LIGHT_GRAY);
		graphics.fillRect(0, 0, 100, 100);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/** A region's id and name without its sub-regions. */
	private static JSONObject named(JSONObject region) {
		JSONObject named = new JSONObject();
		named.put("id", region.getIntValue("id"));
		named.put("fullName", region.getString("fullName"));
		return named;
	}

	private static JSONObject find(JSONArray regions, int id) {
		for (Object o : regions) {
			if (((JSONObject) o).getIntValue("id") == id) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** The courier whose field has the given value, or null. */
	static JSONObject byField(JSONObject state, String field, String value) {
		for (Object o : state.getJSONObject("couriers").values()) {
			if (String.valueOf(value).equals(((JSONObject) o).getString(field))) {
				return (JSONObject) o;
			}
		}
		return null;
	}
}
