/*
 * 应用后台的替身(stand-in for the app's backend), 供测试和本地运行使用.
 * 每个 a=ACTION 的处理: 读写 Store 里的状态, 回复 {status,message,data}.
 */
package com.priderex.stub.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Backend {

	private static final String[] PROFILE_FIELDS = { "sex", "birthday", "nickname", "intro", "want", "title", "address", "type", "website", "contact" };
	private static final List<String> HOSPITAL_FIELDS = Arrays.asList("title", "founding_time", "address", "opening_time", "type", "website", "contact", "items");
	private static final List<String> LOGIN_STR = Arrays.asList("modifyPassword", "sendPrivateMsg", "addLiked", "delFavorite",
			"createPostGroup", "createPost", "addPostComment", "applyActivity");
	private static final List<String> LOGIN_OBJ = Arrays.asList("editMemberInfo", "getMessageNoticeNum");
	private static final List<String> LOGIN_LIST = Arrays.asList("getPrivateMsg", "getPrivateMsgList", "getSystemMessage", "getDynamic",
			"getFavorite", "getDiary", "getAllDiarys", "getMyActivities");
	private static final Pattern IMG = Pattern.compile("<img[^>]*?src\\s*=\\s*[\"']?([^\"'\\s>]+)[\"']?[^>]*>", Pattern.CASE_INSENSITIVE);

	private final Store s;

	Backend(Store store) {
		s = store;
	}

	synchronized byte[] file(String path) {
		return s.file(path);
	}

	synchronized String call(String a, Params p) {
		try {
			return dispatch(a, p).toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return "{\"status\":1,\"message\":\"服务器错误\",\"data\":\"\"}";
		}
	}

	private JSONObject dispatch(String a, Params p) throws JSONException {
		JSONObject u = user(p);
		// 没有或不认识的 sign: 99, data 给调用方要的类型, 免得界面线程解析出错
		if (u == null && (LOGIN_STR.contains(a) || LOGIN_OBJ.contains(a) || LOGIN_LIST.contains(a))) {
			return reply(99, "请先登录", LOGIN_OBJ.contains(a) ? new JSONObject() : LOGIN_LIST.contains(a) ? new JSONArray() : "");
		}
		switch (a) {
		case "login": return login(p);
		case "register": return register(p);
		case "qq_login": return qqLogin(p);
		case "modifyPassword": return modifyPassword(p, u);
		case "editMemberInfo": return editMemberInfo(p, u);
		case "getMessageNoticeNum": return noticeNum(p, u);
		case "sendPrivateMsg": return sendPrivateMsg(p, u);
		case "getPrivateMsg": return getPrivateMsg(p, u);
		case "getPrivateMsgList": return getPrivateMsgList(p, u);
		case "getSystemMessage": return getSystemMessage(p, u);
		case "getDynamic": return getDynamic(p, u);
		case "addLiked": return addLiked(p, u);
		case "getFavorite": return getFavorite(p, u);
		case "delFavorite": return delFavorite(p, u);
		case "getAdvertisement": return getAdvertisement(p);
		case "getItems": return getItems();
		case "getItemDetail": return getItemDetail(p);
		case "getHospitals": return getHospitals(p);
		case "getHospital": return getHospital(p);
		case "getAllHospitals": return getAllHospitals();
		case "getDoctors": return getDoctors(p);
		case "getHospitalAlbums": return getHospitalAlbums(p);
		case "getPostGroups": return getPostGroups(p);
		case "createPostGroup": return createPostGroup(p, u);
		case "getDetailGroup": return getDetailGroup(p);
		case "getDiary": return myBooks(p, u, true);
		case "getAllDiarys": return myBooks(p, u, false);
		case "createPost": return createPost(p, u);
		case "getPosts": return getPosts(p, u);
		case "getDetailPost": return getDetailPost(p);
		case "addPostComment": return addPostComment(p, u);
		case "getActivities": return getActivities(p);
		case "getDetailActivity": return getDetailActivity(p);
		case "applyActivity": return applyActivity(p, u);
		case "getMyActivities": return getMyActivities(p, u);
		case "uploadSingleImage": return upload(p);
		case "appUpdate": return ok(new JSONObject().put("version_code", s.version.getInt("version_code"))
				.put("apk_url", s.base + "/download/" + s.version.getString("file")).put("type", s.version.getInt("type")));
		default: return fail("未知的接口: " + a);
		}
	}

	// ---- 回复 ----

	private static JSONObject reply(int status, String message, Object data) throws JSONException {
		return new JSONObject().put("status", status).put("message", message).put("data", data);
	}

	private static JSONObject ok(Object data) throws JSONException {
		return reply(0, "", data);
	}

	private static JSONObject fail(String message) throws JSONException {
		return reply(1, message, "");
	}


	private JSONObject user(Params p) {
		String sign = p.get("sign");
		for (JSONObject m : s.members.values()) {
			if (!sign.isEmpty() && sign.equals(m.optString("sign"))) {
				return m;
			}
		}
		return null;
	}

	/** 把一条记录转成回复里的一行 */
	private interface Row {
		JSONObject of(JSONObject x) throws JSONException;
	}

	/** 排序, 分页(page<1 当作 1, pageSize 缺省 10; p 为 null 则不分页), 逐行转换 */
	private static JSONObject list(List<JSONObject> rows, Comparator<JSONObject> order, Params p, Row row) throws JSONException {
		if (order != null) {
			rows.sort(order);
		}
		int size = p == null ? rows.size() : p.num("pageSize", 10) > 0 ? p.num("pageSize", 10) : 10;
		long from = p == null ? 0 : (long) (Math.max(1, p.num("page", 1)) - 1) * size;
		JSONArray out = new JSONArray();
		for (long i = from; i < rows.size() && i < from + size; i++) {
			out.put(row.of(rows.get((int) i)));
		}
		return ok(out);
	}

	/** 把 src 的这些键按字符串抄到新对象里 */
	private static JSONObject pick(JSONObject src, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, src.optString(k));
		}
		return o;
	}

	/** 纯文字内容 [{"1":text}] */
	private static JSONArray text(String t) throws JSONException {
		return new JSONArray().put(new JSONObject().put("1", t));
	}

	private static List<JSONObject> where(Iterable<JSONObject> all, java.util.function.Predicate<JSONObject> test) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : all) {
			if (test.test(o)) {
				list.add(o);
			}
		}
		return list;
	}

	private static Comparator<JSONObject> desc(String key) {
		return (x, y) -> Long.compare(y.optLong(key), x.optLong(key));
	}

	private JSONObject names(JSONArray ids) throws JSONException {
		JSONObject o = new JSONObject();
		for (String id : Store.strings(ids)) {
			if (!s.itemName(id).isEmpty()) {
				o.put(s.itemName(id), id);
			}
		}
		return o;
	}

	private JSONObject itemsWithNames(List<String> ids) throws JSONException {
		JSONObject o = new JSONObject();
		for (String id : ids) {
			o.put(id, new JSONObject().put("name", s.itemName(id)));
		}
		return o;
	}

	// ---- 账号 ----

	private JSONObject byName(String username) {
		for (JSONObject m : s.members.values()) {
			if (m.optString("username").equals(username)) {
				return m;
			}
		}
		return null;
	}

	private void bindQQ(JSONObject m, String connectid) throws JSONException {
		for (JSONObject o : s.members.values()) {
			if (connectid.equals(o.optString("connectid"))) {
				o.remove("connectid");
			}
		}
		m.put("connectid", connectid);
	}

	private JSONObject loginReply(JSONObject m, int status) throws JSONException {
		int uid = m.getInt("userid");
		JSONObject info = new JSONObject().put("userid", String.valueOf(uid)).put("username", m.getString("username"))
				.put("point", m.optInt("point")).put("email", m.optString("email")).put("nickname", m.optString("nickname"))
				.put("lastdate", m.optLong("lastdate")).put("avatar", s.avatar(uid)).put("modelid", m.optInt("modelid"))
				.put("status", m.optInt("status"));
		m.put("lastdate", Store.now());
		return reply(status, "", new JSONObject().put("memberInfo", info).put("sign", m.getString("sign")));
	}

	private JSONObject login(Params p) throws JSONException {
		JSONObject m = byName(p.get("username"));
		if (m == null) {
			return fail("用户名不存在");
		}
		if (!m.optString("password").equals(p.get("password"))) {
			return fail("密码错误");
		}
		if (!p.get("connectid").isEmpty()) {
			bindQQ(m, p.get("connectid"));
		}
		return loginReply(m, 0);
	}

	private JSONObject register(Params p) throws JSONException {
		String username = p.get("username").trim();
		String err = username.isEmpty() ? "请输入用户名" : byName(username) != null ? "用户名已存在" : p.get("password").isEmpty() ? "请输入密码"
				: !p.get("password").equals(p.get("pwdconfirm")) ? "两次输入的密码不一致" : null;
		if (err != null) {
			return fail(err);
		}
		int id = s.nextId(), modelid = p.num("modelid", 10) == 12 ? 12 : 10;
		JSONObject m = s.addMember(new JSONObject().put("userid", id).put("username", username).put("password", p.get("password"))
				.put("email", p.get("email")).put("nickname", p.get("nickname")).put("modelid", modelid).put("status", modelid == 12 ? 0 : 1));
		if (!p.get("connectid").isEmpty()) {
			bindQQ(m, p.get("connectid"));
		}
		if (modelid == 12) {
			s.addHospital(new JSONObject().put("userid", id).put("title", Store.name(m)));
		}
		return loginReply(m, 0);
	}

	private JSONObject qqLogin(Params p) throws JSONException {
		String connectid = p.get("connectid");
		for (JSONObject m : s.members.values()) {
			if (!connectid.isEmpty() && connectid.equals(m.optString("connectid"))) {
				return loginReply(m, 1);
			}
		}
		return reply(0, "该QQ号尚未绑定账号", "");
	}

	private JSONObject modifyPassword(Params p, JSONObject u) throws JSONException {
		String err = !p.get("username").isEmpty() && !p.get("username").equals(u.optString("username")) ? "用户名与登录账号不符"
				: !u.optString("password").equals(p.get("password")) ? "原密码错误" : p.get("newpassword").isEmpty() ? "请输入新密码" : null;
		if (err != null) {
			return fail(err);
		}
		u.put("password", p.get("newpassword"));
		return ok("");
	}

	/** 没有 dosubmit 是读, 有则写(写时只带一个字段; want 是开关) */
	private JSONObject editMemberInfo(Params p, JSONObject u) throws JSONException {
		boolean write = p.has("dosubmit");
		for (String f : PROFILE_FIELDS) {
			write |= p.method.equals("POST") && p.has(f);
		}
		JSONObject h = s.hospitals.get(u.getInt("userid"));
		if (!write) {
			JSONObject d = new JSONObject().put("sex", u.optInt("sex")).put("intro", u.optString("intro"))
					.put("birthday", u.optString("birthday")).put("want", u.optString("want"));
			for (String f : HOSPITAL_FIELDS) {
				d.put(f, (h != null ? h : u).optString(f));
			}
			return ok(d);
		}
		boolean changed = false;
		for (String f : PROFILE_FIELDS) {
			if (!p.has(f)) {
				continue;
			}
			String v = p.get(f).trim();
			if (f.equals("sex")) {
				if (!v.equals("1") && !v.equals("2")) {
					return fail("性别不对");
				}
				u.put("sex", Integer.parseInt(v));
			} else if (f.equals("birthday")) {
				if (!v.isEmpty() && Store.parseDay(v) < 0) {
					return fail("生日格式不对");
				}
				u.put("birthday", v);
			} else if (f.equals("want")) {
				if (v.isEmpty()) {
					return fail("请选择项目");
				}
				List<String> want = Store.commaList(u.optString("want"));
				if (!want.remove(v)) {
					want.add(v);
				}
				u.put("want", String.join(",", want));
			} else {
				(h != null && HOSPITAL_FIELDS.contains(f) ? h : u).put(f, v);
			}
			changed = true;
		}
		return changed ? ok("") : fail("没有要修改的资料");
	}

	// ---- 消息、通知、动态 ----

	private JSONObject noticeNum(Params p, JSONObject u) throws JSONException {
		int uid = u.getInt("userid");
		int dyn = where(s.dynamics, d -> d.optInt("uid") == uid && !d.optBoolean("read")).size();
		int priv = where(s.messages, m -> m.optInt("to") == uid && !m.optBoolean("read")).size();
		return ok(new JSONObject().put("dynamicNoticeNum", dyn).put("privateNoticeNum", priv)
				.put("new_group_count", Math.max(0, s.notices.size() - u.optInt("noticeSeen"))));
	}

	private JSONObject sendPrivateMsg(Params p, JSONObject u) throws JSONException {
		int to = p.num("id", 0);
		String err = s.member(to) == null ? "收信人不存在" : to == u.getInt("userid") ? "不能给自己发私信"
				: p.get("content").trim().isEmpty() ? "内容不能为空" : null;
		if (err != null) {
			return fail(err);
		}
		s.addMessage(u.getInt("userid"), to, p.get("content"));
		return ok("");
	}

	private JSONObject getPrivateMsg(Params p, JSONObject u) throws JSONException {
		int me = u.getInt("userid"), other = p.num("id", 0);
		List<JSONObject> rows = where(s.messages, m -> m.optInt("from") == me && m.optInt("to") == other
				|| m.optInt("from") == other && m.optInt("to") == me);
		for (JSONObject m : rows) {
			if (m.optInt("to") == me) {
				m.put("read", true);
			}
		}
		return list(rows, desc("time").thenComparing(desc("id")), p, m -> new JSONObject().put("id", m.optString("id"))
				.put("fid", m.optString("from")).put("hid", m.optString("to")).put("content", text(m.optString("text")))
				.put("formatCreateTime", Store.clock(m.optLong("time"))));
	}

	private JSONObject getPrivateMsgList(Params p, JSONObject u) throws JSONException {
		int me = u.getInt("userid");
		List<JSONObject> mine = where(s.messages, m -> m.optInt("from") == me || m.optInt("to") == me);
		mine.sort(desc("time").thenComparing(desc("id")));
		// 按最近一条排序, 每个对方一行
		Map<Integer, JSONObject> last = new LinkedHashMap<Integer, JSONObject>();
		Map<Integer, Integer> unread = new HashMap<Integer, Integer>();
		for (JSONObject m : mine) {
			int other = m.optInt("from") == me ? m.optInt("to") : m.optInt("from");
			last.putIfAbsent(other, m);
			if (m.optInt("to") == me && !m.optBoolean("read")) {
				unread.merge(other, 1, Integer::sum);
			}
		}
		return list(new ArrayList<JSONObject>(last.values()), null, p, m -> {
			int other = m.optInt("from") == me ? m.optInt("to") : m.optInt("from");
			return new JSONObject().put("showUsername", Store.name(s.member(other))).put("showUserid", String.valueOf(other))
					.put("count", unread.containsKey(other) ? unread.get(other) : 0).put("lastUpdate", Store.clock(m.optLong("time")))
					.put("last_content", m.optString("text")).put("showUserAvatar", s.avatar(other));
		});
	}

	private JSONObject getSystemMessage(Params p, JSONObject u) throws JSONException {
		u.put("noticeSeen", s.notices.size());
		return list(new ArrayList<JSONObject>(s.notices), desc("inputtime"), p,
				n -> pick(n, "subject", "content").put("inputtime", n.optLong("inputtime")));
	}

	private JSONObject getDynamic(Params p, JSONObject u) throws JSONException {
		int me = u.getInt("userid");
		List<JSONObject> rows = where(s.dynamics, d -> d.optInt("uid") == me);
		for (JSONObject d : rows) {
			d.put("read", true);
		}
		return list(rows, desc("time").thenComparing(desc("id")), p, d -> pick(d, "id", "op", "title", "kindid")
				.put("userid", d.optString("actor")).put("op_username", Store.name(s.member(d.optInt("actor"))))
				.put("create_time", Store.stamp(d.optLong("time"))).put("kind", d.optInt("kind")).put("avatar", s.avatar(d.optInt("actor"))));
	}

	// ---- 关注 ----

	private JSONObject addLiked(Params p, JSONObject u) throws JSONException {
		try {
			return s.addFavorite(u.getInt("userid"), p.num("type", 0), p.num("id", 0)) == null ? fail("关注的对象不存在") : ok("");
		} catch (IllegalStateException e) {
			return fail(e.getMessage());
		}
	}

	private JSONObject getFavorite(Params p, JSONObject u) throws JSONException {
		int me = u.getInt("userid");
		return list(where(s.favorites.values(), f -> f.optInt("uid") == me), desc("id"), p,
				f -> pick(f, "title", "id", "favoriteid").put("type", f.optInt("type")));
	}

	private JSONObject delFavorite(Params p, JSONObject u) throws JSONException {
		JSONObject f = s.favorites.get(p.num("id", 0));
		if (f == null || f.optInt("uid") != u.getInt("userid")) {
			return fail("关注记录不存在");
		}
		s.favorites.remove(f.getInt("id"));
		return ok("");
	}

	// ---- 广告、项目 ----

	private JSONObject getAdvertisement(Params p) throws JSONException {
		JSONArray src = s.ads.optJSONArray(p.get("id")), out = new JSONArray();
		for (int i = 0; src != null && i < src.length(); i++) {
			JSONObject ad = src.getJSONObject(i);
			JSONObject one = pick(ad, "linkurl", "alt").put("imageurl", s.img("ad-" + p.get("id") + "-" + (i + 1), "slide"));
			out.put(pick(ad, "name", "description").put("setting", new JSONObject().put("1", one)));
		}
		return ok(out);
	}

	private JSONObject getItems() throws JSONException {
		JSONObject out = new JSONObject();
		for (JSONObject it : s.items.values()) {
			String id = it.getString("id");
			out.put(id, new JSONObject().put("linkageid", id).put("name", it.getString("name")).put("parentid", it.getString("parentid"))
					.put("arrchildid", s.children(id)));
		}
		return ok(out);
	}

	private JSONObject getItemDetail(Params p) throws JSONException {
		String id = p.get("itemid");
		JSONObject it = s.items.get(id), d = it == null ? null : it.optJSONObject("detail");
		if (d == null) {
			return reply(1, "项目不存在", new JSONObject().put("notice", new JSONArray()));
		}
		return ok(new JSONObject(d.toString()).put("id", id).put("title", it.getString("name")));
	}

	// ---- 医院 ----

	private JSONObject getHospitals(Params p) throws JSONException {
		String itemid = p.get("itemid");
		List<JSONObject> rows = where(s.hospitals.values(), h -> h.optBoolean("listed")
				&& (itemid.isEmpty() || s.matchItem(Store.commaList(h.optString("items")), itemid)));
		return list(rows, p.get("latest").equals("1") ? (x, y) -> y.optString("inTime").compareTo(x.optString("inTime")) : desc("popularity"), p,
				h -> pick(h, "userid", "title", "type", "items", "popularity", "founding_time", "address")
						.put("thumb", s.img("hospital-" + h.optString("userid"), "thumb")));
	}

	private JSONObject getHospital(Params p) throws JSONException {
		JSONObject h = s.hospitals.get(p.num("hid", 0));
		if (h == null) {
			return reply(1, "医院不存在", new JSONObject());
		}
		return ok(pick(h, "userid", "title", "type", "popularity", "founding_time", "address", "website", "contact", "opening_time",
				"content", "inTime", "qq", "weixin").put("items", itemsWithNames(Store.commaList(h.optString("items"))))
				.put("thumb", s.img("hospital-" + h.optString("userid"), "thumb")));
	}

	private JSONObject getAllHospitals() throws JSONException {
		return list(new ArrayList<JSONObject>(s.hospitals.values()), null, null, h -> pick(h, "userid", "title"));
	}

	private JSONObject getDoctors(Params p) throws JSONException {
		String hid = p.get("hid");
		return list(where(s.doctors, d -> hid.isEmpty() || d.optString("hid").equals(hid)), null, p, d -> pick(d, "id", "name", "sex",
				"duty", "experience").put("photo", s.img("doctor-" + d.optString("id"), "photo"))
				.put("items", itemsWithNames(Store.strings(d.optJSONArray("items")))));
	}

	private JSONObject getHospitalAlbums(Params p) throws JSONException {
		int hid = p.num("hid", 0), type = p.num("type", 0);
		JSONObject h = s.hospitals.get(hid);
		JSONObject albums = h == null ? null : h.optJSONObject("albums");
		JSONArray out = new JSONArray();
		for (int t = 1; t <= 4 && albums != null; t++) {
			for (int k = 1; (type == 0 || type == t) && k <= albums.optInt(String.valueOf(t)); k++) {
				out.put(new JSONObject().put("url", s.img("album-" + hid + "-" + t, String.valueOf(k))));
			}
		}
		return ok(out);
	}

	// ---- 日记本、日记、帖子 ----

	private List<JSONObject> entries(int gid) {
		List<JSONObject> rows = where(s.posts.values(), x -> x.optInt("post_type") == 0 && x.optInt("gid") == gid);
		rows.sort((x, y) -> y.optString("post_date").compareTo(x.optString("post_date")));
		return rows;
	}

	private static String firstImage(JSONArray content) {
		for (int i = 0; content != null && i < content.length(); i++) {
			JSONObject c = content.optJSONObject(i);
			if (c != null && c.has("2")) {
				return c.optString("2");
			}
		}
		return "";
	}

	private JSONObject getPostGroups(Params p) throws JSONException {
		String hid = p.get("hid"), itemid = p.get("itemid");
		List<JSONObject> rows = where(s.books.values(), b -> (hid.isEmpty() || b.optString("hospital_id").equals(hid))
				&& (itemid.isEmpty() || s.matchItem(Store.strings(b.optJSONArray("items")), itemid)));
		return list(rows, desc("create_time").thenComparing(desc("id")), p, b -> {
			List<JSONObject> entries = entries(b.getInt("id"));
			String after = "";
			for (int i = 0; i < entries.size() && after.isEmpty(); i++) {
				after = firstImage(entries.get(i).optJSONArray("content"));
			}
			List<String> names = new ArrayList<String>();
			for (String id : Store.strings(b.optJSONArray("items"))) {
				names.add(s.itemName(id));
			}
			return pick(b, "id", "title", "hospital_id", "hospital_name", "doctor_name", "uid").put("project_names", String.join(" ", names))
					.put("post_num", String.valueOf(entries.size())).put("photos_before", b.getJSONArray("pictures")).put("photos_after", after)
					.put("is_hospital", s.isHospital(b.optInt("uid")));
		});
	}

	private JSONObject createPostGroup(Params p, JSONObject u) throws JSONException {
		int hid = p.num("info[hospital_id]", 0);
		JSONObject h = s.hospitals.get(hid);
		String hname = p.get("info[hospital_name]"), op = p.get("info[operation_date]");
		if (hname.isEmpty() && h != null) {
			hname = h.optString("title");
		}
		if (op.isEmpty()) {
			op = Store.day(Store.now());
		} else if (Store.parseDay(op) < 0) {
			return fail("手术日期格式不对");
		}
		if (p.all("select_item[]").isEmpty()) {
			return fail("请选择项目");
		}
		s.addBook(s.nextId(), u.getInt("userid"), h == null ? 0 : hid, hname, p.get("info[doctor_name]"), p.get("info[price]"), op,
				new JSONArray(p.all("select_item[]")), new JSONArray(p.all("pictures[]")), Store.now());
		return ok("");
	}

	private JSONObject getDetailGroup(Params p) throws JSONException {
		JSONObject b = s.books.get(p.num("gid", 0));
		if (b == null) {
			return reply(1, "日记本不存在", new JSONObject());
		}
		int uid = b.getInt("uid");
		JSONObject owner = s.member(uid);
		JSONArray photos = new JSONArray();
		for (String url : Store.strings(b.getJSONArray("pictures"))) {
			photos.put(new JSONObject().put("url", url));
		}
		return ok(pick(b, "id", "title", "uid", "hospital_name", "hospital_id", "doctor_name", "price", "operation_date")
				.put("username", Store.name(owner)).put("post_type", s.isHospital(uid) ? 1 : 0).put("avatar", s.avatar(uid))
				.put("projects", names(b.optJSONArray("items"))).put("identified", s.isHospital(uid) && owner.optInt("status") == 1 ? 1 : 0)
				.put("photos", photos).put("create_time", b.optLong("create_time")));
	}

	/** getDiary(分页) 和 getAllDiarys(全部): 自己的日记本 */
	private JSONObject myBooks(Params p, JSONObject u, boolean paged) throws JSONException {
		int me = u.getInt("userid");
		return list(where(s.books.values(), b -> b.optInt("uid") == me), desc("create_time").thenComparing(desc("id")), paged ? p : null,
				b -> pick(b, "id", "title", "uid").put("create_time", b.optLong("create_time"))
						.put("photos_before", b.getJSONArray("pictures").optString(0)));
	}

	/** "文字<img src="URL">文字" 拆成 [{"1":文字},{"2":URL},...] */
	private static JSONArray richText(String html) throws JSONException {
		JSONArray out = new JSONArray();
		Matcher m = IMG.matcher(html);
		int at = 0;
		while (true) {
			boolean found = m.find();
			String text = html.substring(at, found ? m.start() : html.length()).trim();
			if (!text.isEmpty()) {
				out.put(new JSONObject().put("1", text));
			}
			if (!found) {
				return out;
			}
			out.put(new JSONObject().put("2", m.group(1)));
			at = m.end();
		}
	}

	private JSONObject createPost(Params p, JSONObject u) throws JSONException {
		int me = u.getInt("userid"), type = p.num("info[post_type]", 1) == 0 ? 0 : 1, show = p.num("info[show_status]", 1), gid = 0;
		String title = p.get("info[title]").trim(), date = p.get("info[post_date]");
		JSONArray content = richText(p.get("info[content]"));
		if (title.isEmpty() && content.length() == 0) {
			return fail("标题和内容不能都为空");
		}
		int[] raty = new int[4];
		if (type == 0) {
			JSONObject b = s.books.get(p.num("info[comm_gid]", 0));
			if (b == null || b.getInt("uid") != me) {
				return fail("日记本不存在");
			}
			gid = b.getInt("id");
			raty = new int[] { p.num("satisfication", 0), p.num("swelling", 0), p.num("pain", 0), p.num("scar", 0) };
		} else if (u.optInt("modelid") == 12 && u.optInt("status") == 0) {
			return fail("账号尚未认证, 不能发帖");
		}
		s.addPost(s.nextId(), me, type, gid, title, show >= 1 && show <= 3 ? show : 1,
				Store.parseDay(date) < 0 ? Store.day(Store.now()) : date, content, raty);
		return ok("");
	}

	private int replyNum(int postId) {
		return where(s.comments.values(), c -> c.optInt("post") == postId).size();
	}

	private JSONObject getPosts(Params p, JSONObject u) throws JSONException {
		String type = p.get("type"), uid = p.get("uid"), gid = p.get("gid");
		int me = u == null ? -1 : u.getInt("userid");
		List<JSONObject> rows = where(s.posts.values(), x -> (type.isEmpty() || x.optString("post_type").equals(type))
				&& (gid.isEmpty() || x.optString("gid").equals(gid)) && (uid.isEmpty() || x.optString("uid").equals(uid))
				&& (x.optInt("show_status") != 2 || !uid.isEmpty() || x.optInt("uid") == me));
		Comparator<JSONObject> first = type.equals("0") ? (x, y) -> y.optString("post_date").compareTo(x.optString("post_date")) : desc("sticky");
		return list(rows, first.thenComparing(desc("create_time")).thenComparing(desc("id")), p, x -> pick(x, "id", "title", "show_status",
				"uid", "post_type", "post_date").put("username", Store.name(s.member(x.getInt("uid")))).put("create_time", x.optLong("create_time"))
				.put("sticky", x.optInt("sticky")).put("reply_nums", replyNum(x.getInt("id"))).put("views", x.optInt("views"))
				.put("is_hospital", s.isHospital(x.getInt("uid"))).put("contents", x.getJSONArray("content")));
	}

	private JSONObject getDetailPost(Params p) throws JSONException {
		JSONObject x = s.posts.get(p.num("id", 0));
		if (x == null) {
			return reply(1, "帖子不存在", new JSONObject().put("content", new JSONArray()).put("comments", new JSONArray()).put("raty", new JSONObject()));
		}
		int id = x.getInt("id"), author = x.getInt("uid");
		x.put("views", x.optInt("views") + 1);
		List<JSONObject> list = where(s.comments.values(), c -> c.optInt("post") == id);
		list.sort((a, b) -> Integer.compare(a.optInt("id"), b.optInt("id")));
		JSONArray comments = new JSONArray();
		for (JSONObject c : list) {
			int cu = c.optInt("uid");
			comments.put(pick(c, "id").put("userid", String.valueOf(cu)).put("username", Store.name(s.member(cu)))
					.put("creat_at", c.optLong("creat_at")).put("anonymous", c.optInt("anonymous")).put("content", text(c.optString("text")))
					.put("avatar", s.avatar(cu)).put("reply_to_comment_id", c.optString("top")));
		}
		long days = 0;
		JSONObject b = s.books.get(x.optInt("gid"));
		if (b != null) {
			days = Math.max(0, (Store.parseDay(x.optString("post_date")) - Store.parseDay(b.optString("operation_date")) + 3600) / 86400);
		}
		JSONObject m = s.member(author);
		return ok(pick(x, "id", "uid", "title", "post_date", "gid", "show_status").put("is_hospital", s.isHospital(author) ? 1 : 0)
				.put("identified", s.isHospital(author) && m.optInt("status") == 1 ? 1 : 0)
				.put("username", x.optInt("show_status") == 3 ? "匿名用户" : Store.name(m)).put("create_time", x.optLong("create_time"))
				.put("views", x.optInt("views")).put("photo", s.avatar(author)).put("post_type", x.optInt("post_type"))
				.put("content", x.getJSONArray("content")).put("comments", comments).put("raty", x.getJSONObject("raty"))
				.put("days", days).put("reply_nums", list.size()));
	}

	private JSONObject addPostComment(Params p, JSONObject u) throws JSONException {
		Matcher m = Pattern.compile("community-(\\d+)").matcher(p.get("commentid"));
		JSONObject post = m.find() ? s.posts.get(Integer.parseInt(m.group(1))) : null;
		if (post == null) {
			return fail("帖子不存在");
		}
		if (p.get("content").trim().isEmpty()) {
			return fail("评论内容不能为空");
		}
		JSONObject replyTo = null;
		if (!p.get("id").isEmpty() && !p.get("id").equals("0")) {
			replyTo = s.comments.get(p.num("id", 0));
			if (replyTo == null || replyTo.optInt("post") != post.getInt("id")) {
				return fail("回复的评论不存在");
			}
		}
		s.addComment(s.nextId(), post, u.getInt("userid"), p.get("content").trim(), p.num("anonymous", 0), replyTo);
		return ok("");
	}

	// ---- 优惠活动 ----

	private static long remaining(JSONObject o) {
		return Math.max(0, Store.parseDay(o.optString("endTime")) + 86400 - Store.now());
	}

	private String creatorName(JSONObject o) {
		JSONObject h = s.hospitals.get(o.optInt("creator"));
		return h != null ? h.optString("title") : Store.name(s.member(o.optInt("creator")));
	}

	private JSONObject getActivities(Params p) throws JSONException {
		boolean checked = p.get("checked").equals("1");
		String hid = p.get("hid");
		List<JSONObject> rows = where(s.offers.values(), o -> (!checked || o.optInt("checked") == 1)
				&& (hid.isEmpty() || o.optString("creator").equals(hid)));
		return list(rows, desc("id"), p, o -> pick(o, "id", "title", "startTime", "endTime").put("apply_num", o.optInt("apply_num"))
				.put("views", o.optInt("views")).put("image_url", s.img("offer-" + o.optString("id"), "cover")).put("remaing_time", remaining(o)));
	}

	private JSONObject getDetailActivity(Params p) throws JSONException {
		JSONObject o = s.offers.get(p.num("id", 0));
		if (o == null) {
			return reply(1, "活动不存在", new JSONObject().put("content", new JSONArray()).put("rule", new JSONArray()));
		}
		o.put("views", o.optInt("views") + 1);
		int creator = o.optInt("creator");
		JSONObject d = pick(o, "id", "title", "startTime", "endTime").put("apply_num", o.optInt("apply_num")).put("views", o.optInt("views"))
				.put("content", o.getJSONArray("content")).put("rule", o.getJSONArray("rule")).put("remaing_time", remaining(o))
				.put("creator_name", creatorName(o)).put("creator_id", String.valueOf(creator)).put("projects", names(o.optJSONArray("items")));
		for (int k = 1; k <= 4; k++) {
			d.put("image" + k, k <= o.optInt("images") ? s.img("offer-" + o.optString("id"), "slide" + k) : "");
		}
		JSONObject h = s.hospitals.get(creator);
		if (h != null) {
			d.put("hospitalInfo", pick(h, "title", "type", "qq", "weixin").put("thumb", s.img("hospital-" + creator, "thumb")));
		} else {
			d.put("avatar", s.avatar(creator));
		}
		return ok(d);
	}

	private JSONObject applyActivity(Params p, JSONObject u) throws JSONException {
		int me = u.getInt("userid");
		JSONObject o = s.offers.get(p.num("aid", 0));
		String err = o == null || o.optInt("checked") != 1 ? "活动不存在" : remaining(o) <= 0 ? "活动已结束"
				: !where(s.applications, a -> a.optInt("uid") == me && a.optInt("aid") == o.optInt("id")).isEmpty() ? "您已经报名过了"
				: p.get("qq").isEmpty() && p.get("weixin").isEmpty() && p.get("telephone").isEmpty() ? "请至少填写一种联系方式" : null;
		if (err != null) {
			return fail(err);
		}
		s.applications.add(new JSONObject().put("uid", me).put("aid", o.getInt("id")).put("time", Store.now()).put("qq", p.get("qq"))
				.put("weixin", p.get("weixin")).put("telephone", p.get("telephone")));
		o.put("apply_num", o.optInt("apply_num") + 1);
		return ok("");
	}

	private JSONObject getMyActivities(Params p, JSONObject u) throws JSONException {
		int me = u.getInt("userid");
		return list(where(s.applications, a -> a.optInt("uid") == me), desc("time"), p, a -> {
			JSONObject o = s.offers.get(a.optInt("aid"));
			return pick(o, "id", "title", "startTime", "endTime").put("remaining_time", remaining(o))
					.put("create_time", Store.stamp(a.optLong("time"))).put("isEnded", remaining(o) > 0 ? 0 : 1)
					.put("image_url", s.img("offer-" + o.optString("id"), "cover")).put("hospital_name", creatorName(o));
		});
	}

	// ---- 上传 ----

	private JSONObject upload(Params p) throws JSONException {
		if (p.file == null || p.file.length == 0) {
			return fail("没有收到文件");
		}
		String name = p.fileName.toLowerCase();
		String path = "/uploadfile/" + Store.day(Store.now()).replace("-", "") + "/" + s.newSign().substring(0, 20)
				+ (name.endsWith(".png") ? ".png" : name.endsWith(".gif") ? ".gif" : ".jpg");
		s.uploads.put(path, p.file);
		return ok(s.base + path);
	}
}
