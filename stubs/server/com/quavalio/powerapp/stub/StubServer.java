/*
 * Stand-in HTTP server for the two outside servers the app talks to, which can't be had:
 *  - the shop's API (list/API/powerapp_info.html, powerapp_join.html, powerapp_push.html, powerapp_upload.html,
 *    the domain lookup, and the shop's images), and
 *  - the push vendor's API (api/insert_token_new.html, api/update_token_new.html, api/daily_push_stats2.html).
 * The shop's settings, members, benefits and offline shops come from a JSON data file (stubs/server/data.json, read
 * again on every request, so a run can edit it); what the app sends is kept in memory and changes later answers.
 * The settings always carry an end date that has passed (yesterday), so the app's service-period check stays in force.
 * Run: java -cp <classes>:<android-all.jar> com.quavalio.powerapp.stub.StubServer [port] [data file]
 * In tests: StubServer server = StubServer.start(18080); ... server.stop();
 */
package com.quavalio.powerapp.stub;

import com.quavalio.powerapp.push.util.CryptoUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Answers the app's API calls from the data file and from what the app sent before. */
public class StubServer {

	public static final int DEFAULT_PORT = 18080;
	/** Keys the app encrypts with (TokenUpdateTask / GCMIntentService, and BenefitCheckTask / InitTask). */
	static final String TOKEN_KEY = "YOUR_ENCRYPTION_KEY";
	static final String QUERY_KEY = "CHANGE_ME_32_BYTE_ENCRYPTION_KEY";

	private final HttpServer server;
	private final File dataFile;
	private final String base;

	/** Push consent set by members (user id -> Y/N), over the data file's push_agree. */
	private final Map<String, String> pushAgree = new HashMap<String, String>();
	/** Points granted by benefit pushes (user id -> points). */
	private final Map<String, Integer> grantedPoints = new HashMap<String, Integer>();
	/** Benefits received ("userId|pushId"). */
	private final Set<String> claimed = new HashSet<String>();
	/** Issued confirmation keys (msecure_key -> "userId|pushId"). */
	private final Map<String, String> confirmKeys = new HashMap<String, String>();
	/** Last figures answered per member, to tell whether they changed. */
	private final Map<String, String> lastUserInfo = new HashMap<String, String>();
	/** Push vendor's device records (device id or device info -> token record). */
	private final Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();
	/** Push opens per push key. */
	private final Map<String, Integer> pushOpens = new HashMap<String, Integer>();
	/** Referral codes per device, and uses per code. */
	private final Map<String, String> referrers = new HashMap<String, String>();
	private final Map<String, Integer> referrals = new HashMap<String, Integer>();
	/** Uploaded images by stored name. */
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	private StubServer(int port, File dataFile) throws IOException {
		this.dataFile = dataFile;
		this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		this.base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", this::handle);
	}

	/** Starts a server on the port (0 = any free port) with the default data file. */
	public static StubServer start(int port) throws IOException {
		return start(port, new File(System.getProperty("stub.data", "stubs/server/data.json")));
	}

	public static StubServer start(int port, File dataFile) throws IOException {
		StubServer stub = new StubServer(port, dataFile);
		stub.server.start();
		return stub;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		StubServer stub = args.length > 1 ? start(port, new File(args[1])) : start(port);
		System.out.println("stub server on " + stub.base + " with " + stub.dataFile.getAbsolutePath());
	}

	private void handle(HttpExchange exchange) throws IOException {
		// From the raw request target: "//list/..." (baseUrl ending in "/" + "/list/...") would otherwise parse as a host.
		String path = exchange.getRequestURI().toString().replaceFirst("[?#].*", "").replaceAll("/+", "/");
		try {
			Map<String, String> p = readParams(exchange);
			String type = p.containsKey("type") ? p.get("type") : "";
			JSONObject data = loadData();
			Object reply;
			if (path.equals("/list/API/powerapp_info.html") && type.equals("get_setting_data")) {
				reply = settings(data, p);
			} else if (path.equals("/list/API/powerapp_info.html") && type.equals("GET_PUSH_BENEFIT_LIST")) {
				reply = benefitList(data, p);
			} else if (path.equals("/list/API/powerapp_info.html") && type.equals("GET_OFFLINE_PUSH_DATA")) {
				reply = offlinePush(data, p);
			} else if (path.equals("/list/API/powerapp_info.html") && type.equals("get_user_name")) {
				reply = userName(data, p);
			} else if (path.equals("/list/API/powerapp_info.html") && type.equals("set_push_agree")) {
				reply = setPushAgree(data, p);
			} else if (path.equals("/list/API/powerapp_info.html") && type.equals("get_push_key")) {
				reply = pushKey(data, p);
			} else if (path.equals("/list/API/powerapp_info.html") && type.equals("set_referrer")) {
				reply = referrer(data, p);
			} else if (path.equals("/list/API/powerapp_info.html") && type.equals("SEARCH_MEMBER")) {
				reply = searchMember(data, p);
			} else if (path.equals("/list/API/powerapp_join.html") && type.equals("update_user_info")) {
				reply = userInfo(data, p);
			} else if (path.equals("/list/API/powerapp_push.html")) {
				reply = confirm(data, p);
			} else if (path.equals("/list/API/powerapp_domain.html")) {
				reply = data.optString("admin_id").equals(p.get("id")) ? data.optString("domain", "${host}")
						.replace("${host}", base.substring("http://".length(), base.length() - 1)) : "";
			} else if (path.equals("/list/API/powerapp_upload.html")) {
				reply = upload(p);
			} else if (path.equals("/api/insert_token_new.html") || path.equals("/api/update_token_new.html")) {
				reply = token(data, p, path.contains("insert"));
			} else if (path.equals("/api/daily_push_stats2.html")) {
				reply = pushStats(p);
			} else if (path.startsWith("/upload/") && uploads.containsKey(path.substring(8))) {
				send(exchange, 200, "image/jpeg", uploads.get(path.substring(8)));
				return;
			} else if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".gif")) {
				// The shop's own pictures are never served here: any .png, .jpg or .gif path that
				// is not an earlier upload gets a generated 64x64 PNG of one colour, taken from
				// the path's hash. It is sent as image/png whatever the extension, so an image the
				// app asks for only tells it that the path was reached, not what the shop would
				// show.
				send(exchange, 200, "image/png", placeholderPng(path));
				return;
			} else {
				send(exchange, 404, "text/plain", ("no such API: " + path + " " + type).getBytes(StandardCharsets.UTF_8));
				return;
			}
			String body = reply.toString();
			send(exchange, 200, reply instanceof JSONObject ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8",
					body.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The shop's data file, with ${base} standing for this server's address. */
	private JSONObject loadData() throws IOException, JSONException {
		String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
		return new JSONObject(text.replace("${base}", base));
	}

	/** get_setting_data: the shop's settings in the data file's key order (the app reads the menu order from it). */
	private JSONObject settings(JSONObject data, Map<String, String> p) throws JSONException {
		if (!data.optString("admin_id").equals(p.get("admin_id"))) {
			return result(false, "unknown shop");
		}
		JSONObject settings = data.getJSONObject("settings");
		// The service period has always ended: the end date answered is yesterday, whatever the data file says.
		settings.put("enddate", LocalDate.now().minusDays(1).toString());
		return result(true, "").put("data", settings);
	}

	/** GET_PUSH_BENEFIT_LIST: for each push id of push_list, whether its benefit is still to be had on this device. */
	private JSONObject benefitList(JSONObject data, Map<String, String> p) throws Exception {
		String[] q = CryptoUtil.decrypt(p.get("q"), QUERY_KEY).split("\\|");
		if (q.length != 3 || !q[0].equals(data.optString("admin_id")) || !q[2].equals("powerapp")) {
			return result(false, "bad query");
		}
		String userId = memberOfDevice(q[1]);
		JSONObject benefits = data.optJSONObject("benefits");
		JSONObject list = new JSONObject();
		for (String pushId : p.get("push_list").split(",")) {
			if (pushId.isEmpty()) continue;
			boolean has = benefits != null && benefits.has(pushId) && (userId == null || !claimed.contains(userId + "|" + pushId));
			list.put(pushId, new JSONObject().put("benefit", has));
		}
		return result(true, "").put("data", list);
	}

	/** GET_OFFLINE_PUSH_DATA: the offline push and its shops, unless nothing changed since update_time. */
	private JSONObject offlinePush(JSONObject data, Map<String, String> p) throws JSONException {
		JSONObject offline = data.optJSONObject("offline_push");
		String since = p.containsKey("update_time") ? p.get("update_time") : "";
		if (offline == null || !data.optString("admin_id").equals(p.get("admin_id"))
				|| (!since.isEmpty() && since.compareTo(offline.optString("reg_date")) >= 0)) {
			return result(false, "no new data").put("data", JSONObject.NULL);
		}
		JSONObject answer = new JSONObject();
		for (String key : new String[] { "title", "message", "image_url", "link_url", "radius", "reg_date" }) {
			answer.put(key, offline.getString(key));
		}
		JSONArray shops = offline.getJSONArray("shops");
		for (int i = 0; i < shops.length(); i++) {
			JSONObject shop = shops.getJSONObject(i);
			answer.put("s" + shop.getString("offline_uid"), shop);
		}
		return result(true, "").put("data", answer);
	}

	/** get_user_name: the member's name, URL-encoded. */
	private JSONObject userName(JSONObject data, Map<String, String> p) throws Exception {
		JSONObject member = member(data, decodeUserId(p.get("user_id")));
		if (member == null) {
			return result(false, "unknown member");
		}
		return result(true, "").put("user_name", URLEncoder.encode(member.getString("name"), "UTF-8"));
	}

	/** set_push_agree: the member's push consent, answered as push_agree afterwards. */
	private JSONObject setPushAgree(JSONObject data, Map<String, String> p) throws JSONException {
		String userId = decodeUserId(p.get("user_id"));
		String agree = p.get("push_agree");
		if (member(data, userId) == null || !("Y".equals(agree) || "N".equals(agree))) {
			return result(false, "unknown member or value");
		}
		pushAgree.put(userId, agree);
		return result(true, "");
	}

	/** get_push_key: one-time keys for confirming a benefit push; success is N when the benefit was received already. */
	private JSONObject pushKey(JSONObject data, Map<String, String> p) throws JSONException {
		String userId = decodeUserId(p.get("user_id"));
		String pushId = p.get("push_key");
		JSONObject benefits = data.optJSONObject("benefits");
		if (member(data, userId) == null || benefits == null || !benefits.has(pushId)) {
			return result(false, "no benefit");
		}
		String secureKey = UUID.randomUUID().toString().replace("-", "");
		confirmKeys.put(secureKey, userId + "|" + pushId);
		return result(true, "").put("success", claimed.contains(userId + "|" + pushId) ? "N" : "Y")
				.put("msecure_key", secureKey).put("mkey", Base64.getEncoder().encodeToString(userId.getBytes(StandardCharsets.UTF_8)));
	}

	/** powerapp_push.html: grants the push's benefit (its points) once per member; msg is URL-encoded. */
	private JSONObject confirm(JSONObject data, Map<String, String> p) throws Exception {
		String claim = confirmKeys.remove(p.get("msecure_key"));
		JSONObject benefits = data.optJSONObject("benefits");
		if (claim == null || !claim.startsWith(decodeUserId(p.get("mkey")) + "|") || benefits == null) {
			return result(false, URLEncoder.encode("잘못된 요청입니다.", "UTF-8"));
		}
		if (!"Y".equals(p.get("success")) || claimed.contains(claim)) {
			return result(false, URLEncoder.encode("이미 혜택을 받으셨습니다.", "UTF-8"));
		}
		JSONObject benefit = benefits.getJSONObject(claim.substring(claim.indexOf('|') + 1));
		String userId = claim.substring(0, claim.indexOf('|'));
		claimed.add(claim);
		Integer points = grantedPoints.get(userId);
		grantedPoints.put(userId, (points == null ? 0 : points) + benefit.optInt("point"));
		return result(true, URLEncoder.encode(benefit.getString("msg"), "UTF-8"));
	}

	/** SEARCH_MEMBER: the id of the member with the given name and e-mail. */
	private JSONObject searchMember(JSONObject data, Map<String, String> p) throws JSONException {
		JSONObject members = data.has("members") ? data.getJSONObject("members") : new JSONObject();
		for (Iterator<String> ids = members.keys(); ids.hasNext();) {
			String userId = ids.next();
			JSONObject member = members.getJSONObject(userId);
			if (member.optString("name").equals(p.get("name")) && member.optString("email").equalsIgnoreCase(p.get("email"))) {
				return result(true, "회원 아이디: " + userId);
			}
		}
		return result(false, "일치하는 회원이 없습니다.");
	}

	/** set_referrer: records the referral code of a device; answers how often the code was used. */
	private JSONObject referrer(JSONObject data, Map<String, String> p) throws JSONException {
		String code = p.get("referrer");
		if (code == null || code.isEmpty() || !data.optString("admin_id").equals(p.get("admin_id"))) {
			return result(false, "no referrer");
		}
		if (!code.equals(referrers.put(p.get("device_id"), code))) {
			Integer count = referrals.get(code);
			referrals.put(code, (count == null ? 0 : count) + 1);
		}
		return result(true, "").put("count", referrals.get(code));
	}

	/** update_user_info: the member's push consent and figures; user_update tells whether the figures changed. */
	private JSONObject userInfo(JSONObject data, Map<String, String> p) throws JSONException {
		String userId = decodeUserId(p.get("user_id"));
		JSONObject member = member(data, userId);
		if (member == null) {
			return result(false, "unknown member").put("push_agree", "Y").put("user_update", "false");
		}
		Integer granted = grantedPoints.get(userId);
		String point = String.valueOf(member.optInt("point") + (granted == null ? 0 : granted));
		String figures = member.optString("group") + "|" + member.optString("reserve") + "|" + member.optString("emoney")
				+ "|" + point + "|" + member.optString("coupon");
		boolean updated = !figures.equals(lastUserInfo.put(userId, figures));
		String agree = pushAgree.containsKey(userId) ? pushAgree.get(userId) : member.optString("push_agree", "Y");
		return result(true, "").put("push_agree", agree).put("user_update", String.valueOf(updated))
				.put("user_group", member.optString("group")).put("user_reserve", member.optString("reserve"))
				.put("user_emoney", member.optString("emoney")).put("user_point", point)
				.put("user_coupon", member.optString("coupon"));
	}

	/** powerapp_upload.html: keeps a Base64 JPEG and answers the name it is served under (upload/<file_name>). */
	private JSONObject upload(Map<String, String> p) throws Exception {
		byte[] image = p.get("image") == null ? new byte[0] : Base64.getMimeDecoder().decode(p.get("image"));
		if (image.length < 2 || (image[0] & 0xff) != 0xFF || (image[1] & 0xff) != 0xD8) {
			return result(false, URLEncoder.encode("이미지 파일이 아닙니다.", "UTF-8")).put("file_name", "").put("fileobj_name", "");
		}
		String name = uploads.size() + 1 + "_" + p.get("file_name");
		uploads.put(name, image);
		return result(true, "").put("file_name", base + "upload/" + name).put("fileobj_name", p.get("fileobj_name"));
	}

	/**
	 * insert_token_new / update_token_new: the push vendor's record of a device (key: the device id, from the
	 * decrypted uuid or from keycode "powerapp|deviceId|model|release"). An update also applies its consent to the
	 * member's other devices.
	 */
	private JSONObject token(JSONObject data, Map<String, String> p, boolean insert) throws Exception {
		String device;
		if (insert) {
			device = CryptoUtil.decrypt(p.get("uuid"), TOKEN_KEY);
		} else {
			String keycode = CryptoUtil.decrypt(p.get("keycode"), TOKEN_KEY);
			if (!keycode.startsWith("powerapp|")) {
				return result(false, "bad keycode");
			}
			// the device info is "deviceId|model|release" (AppUtil.getDeviceInfo)
			String[] info = keycode.split("\\|");
			device = info.length > 1 ? info[1] : "";
		}
		if (device.isEmpty() || !data.optString("shop_id").equals(p.get("shop_id"))) {
			return result(false, "unknown device or shop");
		}
		JSONObject record = devices.get(device);
		boolean known = record != null;
		if (!known) {
			record = new JSONObject();
			devices.put(device, record);
		}
		String hpNum = p.get("hp_num");
		for (String key : new String[] { "token", "app_id", "hp_num", "alim_yn", "common_uuid" }) {
			if (p.containsKey(key)) record.put(key, p.get(key));
		}
		record.put("user_name", URLDecoder.decode(p.containsKey("user_name") ? p.get("user_name") : "", "UTF-8"));
		if (!insert && hpNum != null && !hpNum.isEmpty()) {
			for (JSONObject other : devices.values()) {
				if (hpNum.equals(other.optString("hp_num"))) other.put("alim_yn", p.get("alim_yn"));
			}
		}
		return result(true, known ? "updated" : "inserted");
	}

	/** daily_push_stats2: counts an open of push skey; answers the count. */
	private JSONObject pushStats(Map<String, String> p) throws JSONException {
		String key = p.get("skey");
		if (key == null || key.isEmpty()) {
			return result(false, "no skey");
		}
		Integer count = pushOpens.get(key);
		pushOpens.put(key, count == null ? 1 : count + 1);
		return result(true, "").put("count", pushOpens.get(key));
	}

	/** The member of a device, as registered with the push vendor (null if unknown or anonymous). */
	private String memberOfDevice(String deviceId) {
		JSONObject record = devices.get(deviceId);
		String hpNum = record == null ? "" : record.optString("hp_num");
		return hpNum.isEmpty() ? null : hpNum;
	}

	private static JSONObject member(JSONObject data, String userId) {
		JSONObject members = data.optJSONObject("members");
		return members == null || userId == null || userId.isEmpty() ? null : members.optJSONObject(userId);
	}

	/** The app sends user ids Base64-encoded (with a line break). */
	private static String decodeUserId(String encoded) {
		try {
			return encoded == null ? "" : new String(Base64.getMimeDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private static JSONObject result(boolean ok, String msg) throws JSONException {
		return new JSONObject().put("result", ok).put("msg", msg);
	}

	/** Query and form-encoded body parameters. */
	private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
		}
		return params;
	}

	private static void parseForm(String form, Map<String, String> params) throws IOException {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A 64x64 one-colour PNG, its colour taken from the path, standing in for the shop's images. */
	static byte[] placeholderPng(String path) throws IOException {
		int size = 64;
		int rgb = path.hashCode() & 0xffffff;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(idat)) {
			deflater.write(raw.toByteArray());
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		pngChunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0)
				.put((byte) 0).put((byte) 0).array());
		pngChunk(png, "IDAT", idat.toByteArray());
		pngChunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void pngChunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		png.write(ByteBuffer.allocate(4).putInt(data.length).array());
		png.write(typeBytes);
		png.write(data);
		png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
