// Backend stand-in: events, their comments, photos, watchers and joiners, my events and event orders.
package yesicity.server;

import yesicity.server.BackendServer.Fail;
import yesicity.server.BackendServer.Res;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EventRoutes {

	static void register(BackendServer s) {
		final Store st = s.store;
		s.route("GET", "/api/events", r -> Res.ok(Store.page(r, "events", eventsJson(st, st.table("events")))));
		s.route("GET", "/api/events/top", r -> Res.ok(Store.page(r, "events", eventsJson(st, top(st)))));
		s.route("GET", "/api/events/search", r -> Res.ok(search(st, r)));
		s.route("GET", "/api/event_categories", r -> Res.ok(st.table("event_categories")));
		s.route("GET", "/api/users/me/events", r -> Res.ok(mine(st, r)));
		s.route("POST", "/api/event_orders", r -> order(st, r));
		s.route("GET", "/api/events/(\\d+)", r -> Res.ok(detail(st, event(st, r))));
		s.route("GET", "/api/events/(\\d+)/comments", r -> Res.ok(Store.page(r, "comments", comments(st, event(st, r)))));
		s.route("POST", "/api/events/(\\d+)/comments", r -> comment(st, r));
		s.route("GET", "/api/events/(\\d+)/photos", r -> Res.ok(st.findAll("event_photos", "event_id", event(st, r).get("id"))));
		s.route("POST", "/api/events/(\\d+)/photos", r -> upload(st, r));
		s.route("GET", "/api/events/(\\d+)/joined_users", r -> Res.ok(users(st, "event_joins", event(st, r))));
		s.route("GET", "/api/events/(\\d+)/has_(watched|joined)", r -> Res.ok(status(st, r)));
		s.route("POST", "/api/events/(\\d+)/(watch|join)", r -> mark(st, r, true));
		s.route("DELETE", "/api/events/(\\d+)/un(watch|join)", r -> mark(st, r, false));
	}

	static Map<String, Object> event(Store st, Req r) {
		Map<String, Object> e = st.find("events", "id", r.group(1));
		if (e == null) throw new Fail(404, "活动不存在");
		return e;
	}

	static String table(String kind) {
		return kind.startsWith("watch") ? "event_watches" : "event_joins";
	}

	/** An event as YCEvent reads it: the row plus its category and counts. */
	static Map<String, Object> eventJson(Store st, Map<String, Object> e) {
		Map<String, Object> j = Store.obj();
		j.putAll(e);
		Object id = e.get("id");
		j.put("event_category", st.find("event_categories", "id", e.get("event_category_id")));
		j.put("event_joined_users_count", st.findAll("event_joins", "event_id", id).size());
		j.put("event_watched_users_count", st.findAll("event_watches", "event_id", id).size());
		j.put("event_photos_count", st.findAll("event_photos", "event_id", id).size());
		j.put("comments_count", st.findAll("event_comments", "event_id", id).size());
		return j;
	}

	static List<Map<String, Object>> eventsJson(Store st, List<Map<String, Object>> rows) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : rows) out.add(eventJson(st, e));
		return out;
	}

	/** An event as SearchEvent reads it: cover as a plain URL and the category's name. */
	static Map<String, Object> searchJson(Store st, Map<String, Object> e) {
		Map<String, Object> j = eventJson(st, e);
		Object cover = e.get("cover");
		j.put("cover", cover instanceof Map ? ((Map<?, ?>) cover).get("url") : cover);
		Map<String, Object> c = st.find("event_categories", "id", e.get("event_category_id"));
		j.put("event_category_name", c == null ? null : c.get("name"));
		j.remove("event_category");
		return j;
	}

	static List<Map<String, Object>> top(Store st) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(st.table("events"));
		rows.sort((a, b) -> st.findAll("event_watches", "event_id", b.get("id")).size()
				- st.findAll("event_watches", "event_id", a.get("id")).size());
		return rows;
	}

	/** Title, address or description containing q, in category c (0 = all), one page as a bare list. */
	static List<Map<String, Object>> search(Store st, Req r) {
		String q = r.param("q") == null ? "" : r.param("q").trim().toLowerCase();
		long c = r.intParam("c", 0);
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : st.table("events")) {
			String text = (e.get("title") + " " + e.get("address") + " " + e.get("desc")).toLowerCase();
			if (text.contains(q) && (c == 0 || String.valueOf(c).equals(String.valueOf(e.get("event_category_id"))))) {
				found.add(searchJson(st, e));
			}
		}
		return slice(r, found);
	}

	static List<Map<String, Object>> slice(Req r, List<Map<String, Object>> rows) {
		int page = Math.max(1, r.intParam("page", 1));
		int size = Math.max(1, r.intParam("per_page", r.intParam("page_size", 20)));
		int from = (int) Math.min(rows.size(), (long) (page - 1) * size);
		return new ArrayList<Map<String, Object>>(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	/** The signed-in user's joined, created or watched events. */
	static List<Map<String, Object>> mine(Store st, Req r) {
		Object uid = r.user(st).get("id");
		String type = r.require("type");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if ("created".equals(type)) {
			rows.addAll(st.findAll("events", "user_id", uid));
		} else if ("joined".equals(type) || "watched".equals(type)) {
			for (Map<String, Object> m : st.findAll(table(type), "user_id", uid)) {
				rows.add(st.find("events", "id", m.get("event_id")));
			}
		} else {
			throw new Fail(422, "type 不正确");
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : rows) out.add(searchJson(st, e));
		return slice(r, out);
	}

	static List<Map<String, Object>> users(Store st, String table, Map<String, Object> e) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : st.findAll(table, "event_id", e.get("id"))) {
			out.add(Store.userJson(st.find("users", "id", m.get("user_id"))));
		}
		return out;
	}

	static Map<String, Object> detail(Store st, Map<String, Object> e) {
		return Store.obj("event", eventJson(st, e), "joined_users", users(st, "event_joins", e),
				"watched_users", users(st, "event_watches", e));
	}

	/** Newest first, each with its author. */
	static List<Map<String, Object>> comments(Store st, Map<String, Object> e) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : st.findAll("event_comments", "event_id", e.get("id"))) {
			Map<String, Object> j = Store.obj("id", c.get("id"), "body", c.get("body"), "created_at", c.get("created_at"));
			j.put("user", Store.userJson(st.find("users", "id", c.get("user_id"))));
			out.add(j);
		}
		Collections.reverse(out);
		return out;
	}

	static Res comment(Store st, Req r) {
		Map<String, Object> u = r.user(st);
		Map<String, Object> e = event(st, r);
		String body = r.require("body");
		return new Res(201, st.insert("event_comments", Store.obj("event_id", e.get("id"), "user_id", u.get("id"),
				"body", body.trim(), "created_at", Store.now())));
	}

	static Res upload(Store st, Req r) {
		Map<String, Object> u = r.user(st);
		Map<String, Object> e = event(st, r);
		String name = r.require("image");
		String url = "/uploads/events/" + e.get("id") + "/" + name;
		return new Res(201, st.insert("event_photos", Store.obj("event_id", e.get("id"), "user_id", u.get("id"),
				"image_url", url, "url", url)));
	}

	/** {count, joined, watched}: count is the number of watchers (has_watched) or joiners (has_joined). */
	static Map<String, Object> status(Store st, Req r) {
		Object uid = r.user(st).get("id");
		Object id = event(st, r).get("id");
		return Store.obj("count", st.findAll(table(r.group(2)), "event_id", id).size(),
				"joined", has(st, "event_joins", id, uid) == null ? 0 : 1,
				"watched", has(st, "event_watches", id, uid) == null ? 0 : 1);
	}

	static Map<String, Object> has(Store st, String table, Object eventId, Object userId) {
		for (Map<String, Object> m : st.findAll(table, "event_id", eventId)) {
			if (String.valueOf(userId).equals(String.valueOf(m.get("user_id")))) return m;
		}
		return null;
	}

	static Res mark(Store st, Req r, boolean on) {
		Object uid = r.user(st).get("id");
		Object id = event(st, r).get("id");
		String table = table(r.group(2));
		Map<String, Object> m = has(st, table, id, uid);
		if (on == (m != null)) throw new Fail(422, on ? "已经操作过了" : "还没有操作过");
		if (on) {
			st.table(table).add(Store.obj("event_id", id, "user_id", uid));
		} else {
			st.table(table).remove(m);
		}
		return Res.ok(Store.obj("count", st.findAll(table, "event_id", id).size()));
	}

	/** An unpaid order for a priced event; the answer carries the UnionPay transaction number. */
	static Res order(Store st, Req r) {
		Map<String, Object> u = r.user(st);
		Map<String, Object> e = st.find("events", "id", r.require("event_id"));
		String mobile = r.require("mobile");
		if (e == null) throw new Fail(404, "活动不存在");
		Object price = e.get("price_info");
		if (!(price instanceof Number) || ((Number) price).doubleValue() <= 0) throw new Fail(422, "免费活动无需支付");
		// A UnionPay tn is normally issued to the merchant's server by UnionPay's payment gateway.
		// This stub contacts no gateway. It builds the tn locally from the first 20 hex digits of
		// a random UUID, dashes removed, and stores it as the order's trade_no.
		String tn = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
		Map<String, Object> o = st.insert("event_orders", Store.obj("event_id", e.get("id"), "user_id", u.get("id"),
				"mobile", mobile, "trade_no", tn, "total_fee", price, "status", "unpaid", "created_at", Store.now()));
		return new Res(201, Store.obj("tn", tn, "item_order", o));
	}
}
