// Backend stand-in: groups and their topics, topic replies, private messages and notifications.
package yesicity.server;

import yesicity.server.BackendServer.Fail;
import yesicity.server.BackendServer.Res;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupRoutes {

	static void register(BackendServer s) {
		final Store st = s.store;
		s.route("GET", "/api/groups/my", r -> myGroups(st, r));
		s.route("GET", "/api/groups/sections", r -> Res.ok(st.table("group_sections")));
		s.route("GET", "/api/groups", r -> groups(st, r));
		s.route("GET", "/api/groups/(\\d+)/topics", r -> topics(st, r));
		s.route("POST", "/api/groups/(\\d+)/topics", r -> newTopic(st, r));
		s.route("POST", "/api/groups/(\\d+)/join", r -> join(st, r));
		s.route("DELETE", "/api/groups/(\\d+)/unjoin", r -> unjoin(st, r));
		s.route("GET", "/api/groups/(\\d+)/members", r -> members(st, r));
		s.route("GET", "/api/topics/(\\d+)", r -> Res.ok(topicJson(st, topic(st, r.group(1)))));
		s.route("GET", "/api/topics/(\\d+)/replies", r -> replies(st, r));
		s.route("POST", "/api/topics/(\\d+)/replies", r -> reply(st, r));
		s.route("GET", "/api/messages/(received|sent)", r -> messages(st, r));
		s.route("POST", "/api/messages", r -> sendMessage(st, r));
		s.route("POST", "/api/messages/(\\d+)/reply", r -> replyMessage(st, r));
		s.route("PUT", "/api/messages/(\\d+)/view", r -> viewMessage(st, r));
		s.route("GET", "/api/notifications", r -> notifications(st, r));
		s.route("POST", "/api/notifications/read_all", r -> readAll(st, r));
	}

	static Map<String, Object> group(Store st, String id) {
		Map<String, Object> g = st.find("groups", "id", id);
		if (g == null) throw new Fail(404, "小组不存在");
		return g;
	}

	static Map<String, Object> member(Store st, Object groupId, Object userId) {
		for (Map<String, Object> m : st.findAll("group_users", "group_id", groupId)) {
			if (String.valueOf(userId).equals(String.valueOf(m.get("user_id")))) return m;
		}
		return null;
	}

	/** A group as the app reads it: section, counts from the store, and has_joined. */
	static Map<String, Object> groupJson(Store st, Map<String, Object> g, boolean joined) {
		return Store.obj("id", g.get("id"), "name", g.get("name"), "summary", g.get("summary"),
				"cover", g.get("cover"), "section_id", g.get("section_id"), "section", st.find("group_sections", "id", g.get("section_id")),
				"topics_count", st.findAll("topics", "group_id", g.get("id")).size(),
				"group_users_count", st.findAll("group_users", "group_id", g.get("id")).size(),
				"has_joined", joined, "created_at", g.get("created_at"));
	}

	static Res myGroups(Store st, Req r) {
		Map<String, Object> u = r.user(st);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> m : st.findAll("group_users", "user_id", u.get("id"))) {
			out.add(groupJson(st, group(st, String.valueOf(m.get("group_id"))), true));
		}
		return Res.ok(Store.page(r, "groups", out));
	}

	/** Groups of a section (section_id) whose name or summary contains q; a plain list, paged. The request carries no user, so has_joined is false. */
	static Res groups(Store st, Req r) {
		String section = r.param("section_id");
		String q = r.param("q");
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> g : st.table("groups")) {
			if (section != null && !section.equals(String.valueOf(g.get("section_id")))) continue;
			if (q != null && !(String.valueOf(g.get("name")) + g.get("summary")).toLowerCase().contains(q.toLowerCase())) continue;
			out.add(groupJson(st, g, false));
		}
		return Res.ok(Store.page(r, "groups", out).get("groups"));
	}

	/** Rows sorted by created_at, newest first. */
	static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
		rows.sort((a, b) -> String.valueOf(b.get("created_at")).compareTo(String.valueOf(a.get("created_at"))));
		return rows;
	}

	static Map<String, Object> topic(Store st, String id) {
		Map<String, Object> t = st.find("topics", "id", id);
		if (t == null) throw new Fail(404, "话题不存在");
		return t;
	}

	static Map<String, Object> topicJson(Store st, Map<String, Object> t) {
		Map<String, Object> j = new LinkedHashMap<String, Object>(t);
		j.put("user", Store.userJson(st.find("users", "id", t.get("user_id"))));
		j.put("replies_count", st.findAll("topic_replies", "topic_id", t.get("id")).size());
		return j;
	}

	static Res topics(Store st, Req r) {
		Map<String, Object> g = group(st, r.group(1));
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> t : newest(st.findAll("topics", "group_id", g.get("id")))) out.add(topicJson(st, t));
		return Res.ok(Store.page(r, "topics", out));
	}

	static Res newTopic(Store st, Req r) {
		Map<String, Object> u = r.user(st);
		Map<String, Object> g = group(st, r.group(1));
		String title = r.require("title");
		String body = r.require("body");
		if (member(st, g.get("id"), u.get("id")) == null) throw new Fail(403, "请先加入小组");
		List<Object> photos = new ArrayList<Object>();
		String ids = r.param("photo_ids");
		if (ids != null) {
			for (String id : ids.split(",")) {
				if (id.trim().isEmpty()) continue;
				if (st.find("photos", "id", id.trim()) == null) throw new Fail(422, "图片不存在");
				photos.add(Long.valueOf(id.trim()));
			}
		}
		String now = Store.now();
		Map<String, Object> t = st.insert("topics", Store.obj("group_id", g.get("id"), "user_id", u.get("id"), "title", title,
				"body", body, "photo_ids", photos, "created_at", now, "updated_at", now, "replied_at", now));
		return new Res(201, topicJson(st, t));
	}

	static Res join(Store st, Req r) {
		Map<String, Object> u = r.user(st);
		Map<String, Object> g = group(st, r.group(1));
		if (member(st, g.get("id"), u.get("id")) == null) {
			st.insert("group_users", Store.obj("group_id", g.get("id"), "user_id", u.get("id")));
		}
		return Res.ok(groupJson(st, g, true));
	}

	static Res unjoin(Store st, Req r) {
		Map<String, Object> u = r.user(st);
		Map<String, Object> g = group(st, r.group(1));
		Map<String, Object> m = member(st, g.get("id"), u.get("id"));
		if (m == null) throw new Fail(422, "你不是小组成员");
		st.table("group_users").remove(m);
		return Res.ok(groupJson(st, g, false));
	}

	static Res members(Store st, Req r) {
		Map<String, Object> g = group(st, r.group(1));
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> m : st.findAll("group_users", "group_id", g.get("id"))) {
			out.add(Store.userJson(st.find("users", "id", m.get("user_id"))));
		}
		return Res.ok(Store.page(r, "users", out).get("users"));
	}

	static Map<String, Object> replyJson(Store st, Map<String, Object> c) {
		return Store.obj("id", c.get("id"), "body", c.get("body"), "created_at", c.get("created_at"),
				"user", Store.userJson(st.find("users", "id", c.get("user_id"))));
	}

	static Res replies(Store st, Req r) {
		Map<String, Object> t = topic(st, r.group(1));
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : st.findAll("topic_replies", "topic_id", t.get("id"))) out.add(replyJson(st, c));
		return Res.ok(Store.page(r, "replies", out));
	}

	static Res reply(Store st, Req r) {
		Map<String, Object> u = r.user(st);
		Map<String, Object> t = topic(st, r.group(1));
		String body = r.require("body");
		String now = Store.now();
		Map<String, Object> c = st.insert("topic_replies", Store.obj("topic_id", t.get("id"), "user_id", u.get("id"), "body", body, "created_at", now));
		t.put("replied_at", now);
		t.put("last_reply_user_id", u.get("id"));
		return new Res(201, replyJson(st, c));
	}

	/** A message row {sender_id, receiver_id, subject, body, state} as the app reads it: sender and receiver_users. */
	static Map<String, Object> messageJson(Store st, Map<String, Object> m) {
		return Store.obj("id", m.get("id"), "subject", m.get("subject"), "body", m.get("body"), "state", m.get("state"),
				"created_at", m.get("created_at"), "sender", Store.userJson(st.find("users", "id", m.get("sender_id"))),
				"receiver_users", Arrays.asList(Store.userJson(st.find("users", "id", m.get("receiver_id")))));
	}

	static Res messages(Store st, Req r) {
		Map<String, Object> u = r.user(st);
		String key = "received".equals(r.group(1)) ? "receiver_id" : "sender_id";
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> m : newest(st.findAll("messages", key, u.get("id")))) out.add(messageJson(st, m));
		return Res.ok(Store.page(r, "messages", out));
	}

	static Map<String, Object> insertMessage(Store st, Object from, Object to, String subject, String body) {
		return st.insert("messages", Store.obj("sender_id", from, "receiver_id", to, "subject", subject, "body", body,
				"state", "unread", "created_at", Store.now()));
	}

	static Res sendMessage(Store st, Req r) {
		Map<String, Object> u = r.user(st);
		Map<String, Object> to = st.find("users", "id", r.require("to_user_id"));
		if (to == null) throw new Fail(404, "用户不存在");
		String subject = r.require("subject");
		String body = r.require("body");
		return new Res(201, messageJson(st, insertMessage(st, u.get("id"), to.get("id"), subject, body)));
	}

	static Map<String, Object> ownMessage(Store st, Req r, Map<String, Object> u) {
		Map<String, Object> m = st.find("messages", "id", r.group(1));
		String me = String.valueOf(u.get("id"));
		if (m == null || !me.equals(String.valueOf(m.get("sender_id"))) && !me.equals(String.valueOf(m.get("receiver_id")))) {
			throw new Fail(404, "私信不存在");
		}
		return m;
	}

	/** The reply goes to the other party of the message, under its subject. */
	static Res replyMessage(Store st, Req r) {
		Map<String, Object> u = r.user(st);
		Map<String, Object> m = ownMessage(st, r, u);
		String body = r.require("body");
		boolean mine = String.valueOf(u.get("id")).equals(String.valueOf(m.get("sender_id")));
		Object to = mine ? m.get("receiver_id") : m.get("sender_id");
		return new Res(201, messageJson(st, insertMessage(st, u.get("id"), to, String.valueOf(m.get("subject")), body)));
	}

	static Res viewMessage(Store st, Req r) {
		Map<String, Object> u = r.user(st);
		Map<String, Object> m = ownMessage(st, r, u);
		if (String.valueOf(u.get("id")).equals(String.valueOf(m.get("receiver_id")))) m.put("state", "read");
		return Res.ok(messageJson(st, m));
	}

	static Res notifications(Store st, Req r) {
		Map<String, Object> u = r.user(st);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> n : newest(st.findAll("notifications", "user_id", u.get("id")))) {
			Map<String, Object> j = new LinkedHashMap<String, Object>(n);
			Map<String, Object> actor = st.find("users", "id", n.get("actor_id"));
			j.put("actor", actor == null ? null : Store.userJson(actor));
			out.add(j);
		}
		return Res.ok(Store.page(r, "notifications", out));
	}

	/** ids like "4,7,": the user's notifications among them become read. */
	static Res readAll(Store st, Req r) {
		Map<String, Object> u = r.user(st);
		List<String> ids = new ArrayList<String>(Arrays.asList(r.require("ids").split(",")));
		int n = 0;
		for (Map<String, Object> row : st.findAll("notifications", "user_id", u.get("id"))) {
			if (ids.contains(String.valueOf(row.get("id")))) {
				row.put("read", true);
				n++;
			}
		}
		return Res.ok(Store.obj("read", n));
	}
}
