// Backend stand-in: timeline feed, status posts with photos, status comments, videos and specials.
package yesicity.server;

import yesicity.server.BackendServer.Fail;
import yesicity.server.BackendServer.Res;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TimelineRoutes {

	static void register(BackendServer s) {
		final Store st = s.store;
		s.route("GET", "/api/users/me/timeline", r -> Res.ok(Store.page(r, "timeline_events", feed(st, r.user(st)))));
		s.route("POST", "/api/photos", r -> photo(st, r));
		s.route("POST", "/api/timeline_events", r -> post(st, r));
		s.route("GET", "/api/timeline_events/(\\d+)/comments", r -> Res.ok(Store.page(r, "comments", comments(st, event(st, r)))));
		s.route("POST", "/api/timeline_events/(\\d+)/comments", r -> comment(st, r));
		s.route("GET", "/api/videos/category", r -> Res.ok(st.table("video_categories")));
		s.route("GET", "/api/videos", r -> videos(st, r));
		s.route("GET", "/api/videos/(\\d+)", r -> Res.ok(found(st.find("videos", "id", r.group(1)), "视频不存在")));
		s.route("GET", "/api/special/(arts|houses)", r -> special(st, r.group(1)));
	}

	static Map<String, Object> found(Map<String, Object> row, String error) {
		if (row == null) throw new Fail(404, error);
		return row;
	}

	/** The user's own events and those of the users they follow, newest first. */
	static List<Object> feed(Store st, Map<String, Object> me) {
		List<String> ids = new ArrayList<String>();
		ids.add(String.valueOf(me.get("id")));
		for (Map<String, Object> f : st.findAll("follows", "user_id", me.get("id"))) ids.add(String.valueOf(f.get("following_id")));
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> e : st.table("timeline_events")) {
			if (ids.contains(String.valueOf(e.get("user_id")))) out.add(timelineJson(st, e));
		}
		Collections.reverse(out);
		return out;
	}

	/** A timeline row as the app reads it: actor, photos and comment count resolved from the store. */
	public static Map<String, Object> timelineJson(Store st, Map<String, Object> e) {
		List<Object> photos = new ArrayList<Object>();
		for (Object id : (List<?>) e.getOrDefault("photo_ids", new ArrayList<Object>())) photos.add(st.find("photos", "id", id));
		return Store.obj("id", e.get("id"), "event_type", e.get("event_type"), "message", e.get("message"),
				"created_at", e.get("created_at"), "updated_at", e.get("created_at"),
				"comments_count", st.findAll("timeline_comments", "timeline_event_id", e.get("id")).size(),
				"actor", Store.userJson(st.find("users", "id", e.get("user_id"))), "subject", e.get("subject"),
				"secondary_subject", e.get("secondary_subject"), "photos", photos);
	}

	static Res photo(Store st, Req r) {
		Map<String, Object> u = r.user(st);
		r.require("file");
		Map<String, Object> p = st.insert("photos", Store.obj("user_id", u.get("id"), "created_at", Store.now()));
		p.put("url", "http://img.example/photos/" + p.get("id") + ".jpg");
		p.put("image_url", p.get("url"));
		return new Res(201, p);
	}

	static Res post(Store st, Req r) {
		Map<String, Object> u = r.user(st);
		String message = r.require("message");
		List<Object> ids = new ArrayList<Object>();
		for (String id : String.valueOf(r.param("photo_ids") == null ? "" : r.param("photo_ids")).split(",")) {
			if (id.trim().isEmpty()) continue;
			Map<String, Object> p = st.find("photos", "id", id.trim());
			if (p == null || !String.valueOf(u.get("id")).equals(String.valueOf(p.get("user_id")))) throw new Fail(422, "图片不存在");
			ids.add(p.get("id"));
		}
		if (ids.size() > 9) throw new Fail(422, "最多只能发9张图片");
		Map<String, Object> e = st.insert("timeline_events", Store.obj("user_id", u.get("id"), "event_type", "doing",
				"message", message, "photo_ids", ids, "created_at", Store.now()));
		return new Res(201, timelineJson(st, e));
	}

	static Map<String, Object> event(Store st, Req r) {
		return found(st.find("timeline_events", "id", r.group(1)), "动态不存在");
	}

	static List<Object> comments(Store st, Map<String, Object> e) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : st.findAll("timeline_comments", "timeline_event_id", e.get("id"))) out.add(commentJson(st, c));
		return out;
	}

	static Map<String, Object> commentJson(Store st, Map<String, Object> c) {
		return Store.obj("id", c.get("id"), "body", c.get("body"), "created_at", c.get("created_at"),
				"user", Store.userJson(st.find("users", "id", c.get("user_id"))));
	}

	static Res comment(Store st, Req r) {
		Map<String, Object> u = r.user(st);
		Map<String, Object> e = event(st, r);
		String body = r.require("body");
		return new Res(201, commentJson(st, st.insert("timeline_comments", Store.obj("timeline_event_id", e.get("id"),
				"user_id", u.get("id"), "body", body, "created_at", Store.now()))));
	}

	static Res videos(Store st, Req r) {
		Map<String, Object> c = found(st.find("video_categories", "id", r.require("cat_id")), "分类不存在");
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> v : st.findAll("videos", "category_id", c.get("id"))) {
			out.add(Store.obj("id", v.get("id"), "title", v.get("title"), "desc", v.get("desc"), "image", v.get("image")));
		}
		return Res.ok(out);
	}

	/** arts: {groups, events, shops, items}; houses: {groups, deals, shops, items}; rows of table specials (shops by shop_id). */
	static Res special(Store st, String name) {
		Map<String, Object> out = "arts".equals(name)
				? Store.obj("groups", new ArrayList<Object>(), "events", new ArrayList<Object>(), "shops", new ArrayList<Object>(), "items", new ArrayList<Object>())
				: Store.obj("groups", new ArrayList<Object>(), "deals", new ArrayList<Object>(), "shops", new ArrayList<Object>(), "items", new ArrayList<Object>());
		for (Map<String, Object> row : st.findAll("specials", "special", name)) {
			@SuppressWarnings("unchecked")
			List<Object> list = (List<Object>) out.get(row.get("kind"));
			if (list != null) list.add(row.containsKey("shop_id")
					? ShopRoutes.shopJson(st, found(st.find("shops", "id", row.get("shop_id")), "商家不存在"), 0) : row.get("item"));
		}
		return Res.ok(out);
	}
}
