// Backend stand-in: users (profiles, follows, search, phone book, avatar) and mailing addresses.
package yesicity.server;

import yesicity.server.BackendServer.Fail;
import yesicity.server.BackendServer.Res;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PeopleRoutes {

	static void register(BackendServer s) {
		final Store st = s.store;
		s.route("GET", "/api/users/search", r -> search(st, r));
		s.route("GET", "/api/users/unfollow_mobile_users", r -> Res.ok(phoneUsers(st, r.user(st), !"true".equals(r.param("all")))));
		s.route("GET", "/api/users/unregistered_mobiles", r -> Res.ok(unregistered(st, r.user(st))));
		s.route("POST", "/api/users/upload_phones", r -> uploadPhones(st, r));
		s.route("POST", "/api/users/set_avatar", r -> setAvatar(st, r));
		s.route("GET", "/api/users/me/addresses", r -> Res.ok(Store.page(r, "user_addresses",
				st.findAll("user_addresses", "user_id", r.user(st).get("id")))));
		s.route("GET", "/api/users/(me|\\d+)/(following_users|followers)", r -> follows(st, r));
		s.route("POST", "/api/users/(\\d+)/(follow|unfollow)", r -> follow(st, r));
		s.route("GET", "/api/users/(\\d+)/timeline", r -> Res.ok(Store.page(r, "timeline_events", timeline(st, r))));
		s.route("GET", "/api/users/(\\d+)", r -> Res.ok(AccountRoutes.account(st, user(st, r.group(1)))));
		s.route("PUT", "/api/users/(\\d+)", r -> update(st, r));
		s.route("POST", "/api/user_addresses", r -> new Res(201, st.insert("user_addresses",
				address(r, Store.obj("user_id", r.user(st).get("id"))))));
		s.route("PUT", "/api/user_addresses/(\\d+)", r -> Res.ok(address(r, ownAddress(st, r))));
		s.route("DELETE", "/api/user_addresses/(\\d+)", r -> {
			Map<String, Object> a = ownAddress(st, r);
			st.table("user_addresses").remove(a);
			return Res.ok(a);
		});
	}

	static Map<String, Object> user(Store st, String id) {
		Map<String, Object> u = st.find("users", "id", id);
		if (u == null) throw new Fail(404, "用户不存在");
		return u;
	}

	static List<Object> users(Store st, List<Map<String, Object>> rows, String key) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> row : rows) out.add(Store.userJson(user(st, String.valueOf(row.get(key)))));
		return out;
	}

	/** The user's own timeline events, newest first. */
	static List<Object> timeline(Store st, Req r) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> e : st.findAll("timeline_events", "user_id", user(st, r.group(1)).get("id"))) {
			out.add(0, TimelineRoutes.timelineJson(st, e));
		}
		return out;
	}

	static Res search(Store st, Req r) {
		String q = r.require("q").toLowerCase();
		List<Object> found = new ArrayList<Object>();
		for (Map<String, Object> u : st.table("users")) {
			if (String.valueOf(u.get("login")).toLowerCase().contains(q) || String.valueOf(u.get("name")).contains(q)) {
				found.add(Store.obj("id", u.get("id"), "login", u.get("login"), "avatar", u.get("avatar_url")));
			}
		}
		return Res.ok(Store.page(r, "users", found).get("users"));
	}

	static Res follows(Store st, Req r) {
		Object id = "me".equals(r.group(1)) ? r.user(st).get("id") : user(st, r.group(1)).get("id");
		boolean following = "following_users".equals(r.group(2));
		List<Object> rows = users(st, st.findAll("follows", following ? "user_id" : "following_id", id),
				following ? "following_id" : "user_id");
		return Res.ok(Store.page(r, r.group(2), rows));
	}

	static Res follow(Store st, Req r) {
		Object me = r.user(st).get("id");
		Object other = user(st, r.group(1)).get("id");
		if (String.valueOf(me).equals(String.valueOf(other))) throw new Fail(422, "不能关注自己");
		Map<String, Object> row = isFollowing(st, me, other);
		if ("follow".equals(r.group(2))) {
			if (row != null) throw new Fail(422, "已经关注过了");
			st.table("follows").add(Store.obj("user_id", me, "following_id", other));
		} else {
			if (row == null) throw new Fail(422, "还没有关注");
			st.table("follows").remove(row);
		}
		return Res.ok(AccountRoutes.account(st, user(st, String.valueOf(other))));
	}

	static Res update(Store st, Req r) {
		Map<String, Object> u = r.user(st);
		if (!r.group(1).equals(String.valueOf(u.get("id")))) throw new Fail(403, "只能修改自己的资料");
		r.require("user[login]");
		r.require("user[email]");
		int sex = r.intParam("user[sex]", 0);
		if (sex < 0 || sex > 2) throw new Fail(422, "性别不正确");
		for (String k : new String[] {"login", "name", "email", "mobile", "company_name", "college_name", "sign",
				"interest_list", "city_name"}) {
			String v = r.param("user[" + k + "]");
			if (v != null) u.put(k, v);
		}
		u.put("sex", (long) sex);
		return Res.ok(Store.userJson(u));
	}

	static Res setAvatar(Store st, Req r) {
		Map<String, Object> u = r.user(st);
		String file = r.require("avatar");
		u.put("avatar_url", "/uploads/avatars/" + u.get("id") + "/" + file);
		return Res.ok(Store.userJson(u));
	}

	static Res uploadPhones(Store st, Req r) {
		Object me = r.user(st).get("id");
		List<Object> added = new ArrayList<Object>();
		for (String p : r.require("phones").split(",")) {
			String phone = p.trim();
			if (phone.isEmpty()) continue;
			boolean known = false;
			for (Map<String, Object> row : st.findAll("phone_books", "user_id", me)) {
				known |= phone.equals(row.get("mobile"));
			}
			if (!known) added.add(st.insert("phone_books", Store.obj("user_id", me, "mobile", phone)).get("mobile"));
		}
		return Res.ok(Store.obj("uploaded", added));
	}

	/** Users whose mobile is in my uploaded phone book; unfollowedOnly drops those I follow. */
	static List<Object> phoneUsers(Store st, Map<String, Object> me, boolean unfollowedOnly) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> row : st.findAll("phone_books", "user_id", me.get("id"))) {
			for (Map<String, Object> u : st.findAll("users", "mobile", row.get("mobile"))) {
				if (u == me || unfollowedOnly && isFollowing(st, me.get("id"), u.get("id")) != null) continue;
				out.add(Store.userJson(u));
			}
		}
		return out;
	}

	/** My follows row for other, or null. */
	static Map<String, Object> isFollowing(Store st, Object me, Object other) {
		for (Map<String, Object> f : st.findAll("follows", "user_id", me)) {
			if (String.valueOf(other).equals(String.valueOf(f.get("following_id")))) return f;
		}
		return null;
	}

	static List<Object> unregistered(Store st, Map<String, Object> me) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> row : st.findAll("phone_books", "user_id", me.get("id"))) {
			if (st.find("users", "mobile", row.get("mobile")) == null) out.add(row.get("mobile"));
		}
		return out;
	}

	static Map<String, Object> ownAddress(Store st, Req r) {
		Map<String, Object> a = st.find("user_addresses", "id", r.group(1));
		if (a == null) throw new Fail(404, "地址不存在");
		if (!String.valueOf(r.user(st).get("id")).equals(String.valueOf(a.get("user_id")))) throw new Fail(403, "不能修改别人的地址");
		return a;
	}

	static Map<String, Object> address(Req r, Map<String, Object> a) {
		String[] keys = {"name", "mobile", "address", "postcode"};
		for (String k : keys) r.require(k);
		for (String k : keys) a.put(k, r.param(k));
		return a;
	}
}
