/*
 * 应用后台的替身(stand-in for the app's backend), 供测试和本地运行使用.
 * 全部状态都在内存里, 启动时从 data/seed.json 读入; 图片是 data/img 下的几个纯色 PNG.
 */
package com.priderex.stub.server;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Store {

	final String base;
	final Map<Integer, JSONObject> members = new LinkedHashMap<Integer, JSONObject>();
	/** 医院资料, 键是医院账号的 userid */
	final Map<Integer, JSONObject> hospitals = new LinkedHashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> books = new LinkedHashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> posts = new LinkedHashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> comments = new LinkedHashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> offers = new LinkedHashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> favorites = new LinkedHashMap<Integer, JSONObject>();
	final List<JSONObject> doctors = new ArrayList<JSONObject>();
	final List<JSONObject> messages = new ArrayList<JSONObject>();
	final List<JSONObject> dynamics = new ArrayList<JSONObject>();
	final List<JSONObject> applications = new ArrayList<JSONObject>();
	final List<JSONObject> notices = new ArrayList<JSONObject>();
	/** 项目树: id -> {id,name,parentid,detail(叶子项目才有)}, 按种子顺序 */
	final Map<String, JSONObject> items = new LinkedHashMap<String, JSONObject>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	final JSONObject ads, version, memberDefaults, hospitalDefaults;
	final byte[][] images;
	final byte[] apk;
	private int seq = 10000;
	private final SecureRandom random = new SecureRandom();

	Store(File dir, String base) throws IOException {
		this.base = base;
		File[] pngs = new File(dir, "img").listFiles((d, n) -> n.endsWith(".png"));
		Arrays.sort(pngs);
		images = new byte[pngs.length][];
		for (int i = 0; i < pngs.length; i++) {
			images[i] = read(pngs[i]);
		}
		try {
			JSONObject seed = new JSONObject(new String(read(new File(dir, "seed.json")), StandardCharsets.UTF_8));
			ads = seed.getJSONObject("ads");
			version = seed.getJSONObject("version");
			memberDefaults = seed.getJSONObject("memberDefaults");
			hospitalDefaults = seed.getJSONObject("hospitalDefaults");
			load(seed);
		} catch (JSONException e) {
			throw new IOException("bad seed.json: " + e.getMessage(), e);
		}
		apk = new byte[version.optInt("size", 32768)];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
	}

	private void load(JSONObject seed) throws JSONException {
		long now = now();
		JSONArray a = seed.getJSONArray("items");
		for (int i = 0; i < a.length(); i++) {
			JSONArray it = a.getJSONArray(i);
			items.put(it.getString(0), new JSONObject().put("id", it.getString(0)).put("name", it.getString(1)).put("parentid", it.getString(2))
					.put("detail", it.optJSONObject(3)));
		}
		a = seed.getJSONArray("members");
		for (int i = 0; i < a.length(); i++) {
			addMember(a.getJSONObject(i));
		}
		a = seed.getJSONArray("hospitals");
		for (int i = 0; i < a.length(); i++) {
			JSONObject h = a.getJSONObject(i);
			int id = h.getInt("userid");
			if (h.has("username")) {
				addMember(new JSONObject().put("userid", id).put("username", h.remove("username")).put("nickname", h.getString("title"))
						.put("modelid", 12).put("sign", h.remove("sign")));
			}
			addHospital(h.put("listed", h.optBoolean("listed", true)));
		}
		a = seed.getJSONArray("doctors");
		for (int i = 0; i < a.length(); i++) {
			doctors.add(a.getJSONObject(i));
		}
		a = seed.getJSONArray("books");
		for (int i = 0; i < a.length(); i++) {
			JSONObject s = a.getJSONObject(i);
			int id = s.getInt("id"), hid = s.getInt("hid");
			JSONArray pics = new JSONArray();
			for (int k = 1; k <= s.getInt("pics"); k++) {
				pics.put(img("book-" + id, "before" + k));
			}
			JSONObject h = hospitals.get(hid);
			addBook(id, s.getInt("uid"), hid, h == null ? s.optString("hname") : h.getString("title"), s.getString("doctor"),
					s.getString("price"), day(now + s.getInt("op") * 86400L), s.getJSONArray("items"), pics,
					now + Math.min(0, s.getInt("op") + 1) * 86400L - id);
		}
		a = seed.getJSONArray("posts");
		for (int i = 0; i < a.length(); i++) {
			JSONObject s = a.getJSONObject(i);
			int id = s.getInt("id"), type = s.getInt("type");
			JSONArray content = new JSONArray().put(new JSONObject().put("1", s.getString("text")));
			for (int k = 1; k <= s.optInt("img"); k++) {
				content.put(new JSONObject().put("2", img("post-" + id, "p" + k)));
			}
			JSONArray r = s.optJSONArray("raty");
			int uid = type == 0 ? books.get(s.getInt("gid")).getInt("uid") : s.getInt("uid");
			JSONObject post = addPost(id, uid, type, s.optInt("gid"), s.getString("title"), s.getInt("show"),
					day(now + s.getInt("day") * 86400L), content, r == null ? new int[4] : new int[] { r.getInt(0), r.getInt(1), r.getInt(2), r.getInt(3) });
			post.put("create_time", now + s.getInt("day") * 86400L - 3600).put("sticky", s.optInt("sticky")).put("views", 10 + id % 97);
		}
		a = seed.getJSONArray("comments");
		for (int i = 0; i < a.length(); i++) {
			JSONObject s = a.getJSONObject(i);
			int n = dynamics.size();
			addComment(s.getInt("id"), posts.get(s.getInt("post")), s.getInt("uid"), s.getString("text"), s.optInt("anonymous"),
					comments.get(s.optInt("reply"))).put("creat_at", now - 3600L * (a.length() - i));
			backdate(n, now - 3600L * (a.length() - i));
		}
		a = seed.getJSONArray("favorites");
		for (int i = 0; i < a.length(); i++) {
			JSONObject s = a.getJSONObject(i);
			int n = dynamics.size();
			addFavorite(s.getInt("uid"), s.getInt("type"), s.getInt("id"));
			backdate(n, now - 86400L * (a.length() - i));
		}
		a = seed.getJSONArray("messages");
		for (int i = 0; i < a.length(); i++) {
			JSONObject s = a.getJSONObject(i);
			addMessage(s.getInt("from"), s.getInt("to"), s.getString("text")).put("time", now + s.getInt("min") * 60L).put("read", s.optBoolean("read"));
		}
		a = seed.getJSONArray("notices");
		for (int i = 0; i < a.length(); i++) {
			JSONObject s = a.getJSONObject(i);
			notices.add(s.put("inputtime", now + s.getInt("day") * 86400L));
		}
		a = seed.getJSONArray("offers");
		for (int i = 0; i < a.length(); i++) {
			JSONObject s = a.getJSONObject(i);
			int id = s.getInt("id");
			offers.put(id, s.put("startTime", day(now + s.getInt("start") * 86400L)).put("endTime", day(now + s.getInt("end") * 86400L))
					.put("content", rich(s.getJSONArray("content")).put(new JSONObject().put("2", img("offer-" + id, "content"))))
					.put("rule", rich(s.getJSONArray("rule"))));
		}
		a = seed.getJSONArray("applications");
		for (int i = 0; i < a.length(); i++) {
			JSONObject s = a.getJSONObject(i);
			applications.add(s.put("time", now + s.getInt("day") * 86400L));
		}
	}

	/** 种子里的评论和关注产生的动态用它们自己的时间 */
	private void backdate(int from, long time) throws JSONException {
		for (int i = from; i < dynamics.size(); i++) {
			dynamics.get(i).put("time", time);
		}
	}

	private static JSONArray rich(JSONArray texts) throws JSONException {
		JSONArray a = new JSONArray();
		for (int i = 0; i < texts.length(); i++) {
			a.put(new JSONObject().put("1", texts.getString(i)));
		}
		return a;
	}

	// ---- 写入状态的共用操作(种子和接口都用) ----

	int nextId() {
		return ++seq;
	}

	String newSign() {
		return String.format("%032x", new BigInteger(128, random));
	}

	/** 新会员: 没给的字段用种子里的 memberDefaults */
	JSONObject addMember(JSONObject fields) throws JSONException {
		JSONObject m = merge(new JSONObject(memberDefaults.toString()).put("lastdate", now()).put("sign", newSign()), fields);
		members.put(m.getInt("userid"), m);
		return m;
	}

	JSONObject addHospital(JSONObject fields) throws JSONException {
		JSONObject h = merge(new JSONObject(hospitalDefaults.toString()).put("inTime", day(now())), fields);
		hospitals.put(h.getInt("userid"), h);
		return h;
	}

	private static JSONObject merge(JSONObject to, JSONObject from) throws JSONException {
		for (java.util.Iterator<?> it = from.keys(); it.hasNext();) {
			String k = (String) it.next();
			to.put(k, from.get(k));
		}
		return to;
	}

	JSONObject addBook(int id, int uid, int hid, String hname, String doctor, String price, String opDate, JSONArray selItems,
			JSONArray pics, long time) throws JSONException {
		JSONObject b = new JSONObject().put("id", id).put("uid", uid).put("title", name(member(uid)) + "的美丽日记").put("hospital_id", hid)
				.put("hospital_name", hname).put("doctor_name", doctor).put("price", price).put("operation_date", opDate)
				.put("items", selItems).put("pictures", pics).put("create_time", time);
		books.put(id, b);
		return b;
	}

	JSONObject addPost(int id, int uid, int type, int gid, String title, int show, String postDate, JSONArray content, int[] raty)
			throws JSONException {
		JSONObject p = new JSONObject().put("id", id).put("uid", uid).put("post_type", type).put("gid", gid).put("title", title)
				.put("show_status", show).put("post_date", postDate).put("create_time", now()).put("sticky", 0).put("views", 0)
				.put("content", content).put("raty", new JSONObject().put("satisfication", raty[0]).put("swelling", raty[1])
						.put("pain", raty[2]).put("scar", raty[3]));
		posts.put(id, p);
		return p;
	}

	/** 评论: reply 是被回复的评论(可为 null), 挂到它的顶层评论下; 通知帖子作者 */
	JSONObject addComment(int id, JSONObject post, int uid, String text, int anonymous, JSONObject reply) throws JSONException {
		int top = reply == null ? 0 : reply.getInt("top") == 0 ? reply.getInt("id") : reply.getInt("top");
		JSONObject c = new JSONObject().put("id", id).put("post", post.getInt("id")).put("uid", uid).put("text", text)
				.put("anonymous", anonymous).put("top", top).put("creat_at", now());
		comments.put(id, c);
		addDynamic(post.getInt("uid"), uid, "评论了", post.getString("title"), post.getInt("post_type") == 1 ? 5 : 6, post.getInt("id"));
		return c;
	}

	/** 关注: type 1 医院, 4 帖子或日记; 成功返回记录, 目标不存在返回 null, 已关注抛出提示 */
	JSONObject addFavorite(int uid, int type, int target) throws JSONException {
		int kind, owner;
		String title;
		if (type == 1 && hospitals.containsKey(target)) {
			kind = 1;
			owner = target;
			title = hospitals.get(target).getString("title");
		} else if (type == 4 && posts.containsKey(target)) {
			JSONObject p = posts.get(target);
			kind = p.getInt("post_type") == 1 ? 5 : 6;
			owner = p.getInt("uid");
			title = p.getString("title");
		} else {
			return null;
		}
		for (JSONObject f : favorites.values()) {
			if (f.getInt("uid") == uid && f.getInt("type") == kind && f.getInt("favoriteid") == target) {
				throw new IllegalStateException("您已经关注过了");
			}
		}
		int id = nextId();
		JSONObject f = new JSONObject().put("id", id).put("uid", uid).put("type", kind).put("favoriteid", target).put("title", title);
		favorites.put(id, f);
		addDynamic(owner, uid, "关注了", title, kind, target);
		return f;
	}

	JSONObject addMessage(int from, int to, String text) throws JSONException {
		JSONObject m = new JSONObject().put("id", nextId()).put("from", from).put("to", to).put("text", text).put("time", now()).put("read", false);
		messages.add(m);
		return m;
	}

	void addDynamic(int receiver, int actor, String op, String title, int kind, int kindid) throws JSONException {
		if (receiver != actor && members.containsKey(receiver)) {
			dynamics.add(new JSONObject().put("id", nextId()).put("uid", receiver).put("actor", actor).put("op", op).put("title", title)
					.put("kind", kind).put("kindid", kindid).put("time", now()).put("read", false));
		}
	}

	// ---- 查询 ----

	JSONObject member(int uid) {
		return members.get(uid);
	}

	/** 显示名: 昵称, 没有则用户名 */
	static String name(JSONObject m) {
		if (m == null) {
			return "";
		}
		String n = m.optString("nickname");
		return n.isEmpty() ? m.optString("username") : n;
	}

	String avatar(int uid) {
		return img("avatar-" + uid, "a");
	}

	boolean isHospital(int uid) {
		JSONObject m = members.get(uid);
		return m != null && m.optInt("modelid") == 12;
	}

	/** 占位图地址: 每个图的最后两段路径都不同 */
	String img(String dir, String name) {
		return base + "/img/" + dir + "/" + name + ".png";
	}

	/** 项目 id 的祖先(含自身) */
	List<String> lineage(String id) {
		List<String> list = new ArrayList<String>();
		for (JSONObject it = items.get(id); it != null && !list.contains(it.optString("id")); it = items.get(it.optString("parentid"))) {
			list.add(it.optString("id"));
		}
		return list;
	}

	/** 一组项目是否与 itemid 相关: 相同, 或一方是另一方的祖先 */
	boolean matchItem(List<String> ids, String itemid) {
		for (String id : ids) {
			if (lineage(id).contains(itemid) || lineage(itemid).contains(id)) {
				return true;
			}
		}
		return false;
	}

	/** arrchildid: 自身加全部后代 */
	String children(String id) {
		StringBuilder sb = new StringBuilder(id);
		for (JSONObject it : items.values()) {
			if (it.optString("parentid").equals(id)) {
				sb.append(',').append(children(it.optString("id")));
			}
		}
		return sb.toString();
	}

	String itemName(String id) {
		JSONObject it = items.get(id);
		return it == null ? "" : it.optString("name");
	}

	static List<String> strings(JSONArray a) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(a.optString(i));
		}
		return list;
	}

	static List<String> commaList(String s) {
		List<String> list = new ArrayList<String>();
		for (String x : s.split(",")) {
			if (!x.trim().isEmpty()) {
				list.add(x.trim());
			}
		}
		return list;
	}

	/** 图片文件: /img/... 按路径选一张纯色图, /uploadfile/... 是上传的, /download/... 是安装包 */
	byte[] file(String path) {
		if (path.startsWith("/img/") && path.endsWith(".png") && images.length > 0) {
			return images[Math.floorMod(path.hashCode(), images.length)];
		}
		if (path.equals("/download/" + version.optString("file"))) {
			return apk;
		}
		return uploads.get(path);
	}

	// ---- 时间 ----

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String day(long secs) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(secs * 1000));
	}

	static String stamp(long secs) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(secs * 1000));
	}

	/** 聊天时间: 今天的只显示时分 */
	static String clock(long secs) {
		return day(secs).equals(day(now())) ? new SimpleDateFormat("HH:mm").format(new Date(secs * 1000))
				: new SimpleDateFormat("MM-dd HH:mm").format(new Date(secs * 1000));
	}

	/** "yyyy-MM-dd" 当天零点的秒数, 格式不对返回 -1 */
	static long parseDay(String s) {
		if (s == null || !s.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
			return -1;
		}
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			f.setLenient(false);
			return f.parse(s).getTime() / 1000;
		} catch (Exception e) {
			return -1;
		}
	}

	private static byte[] read(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}
}
