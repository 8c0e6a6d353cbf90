// Backend stand-in: sharing a page into the app and to Weibo.
package yesicity.server;

import yesicity.server.BackendServer.Res;

import java.util.Map;

public class OutsideRoutes {

	static void register(BackendServer s) {
		final Store st = s.store;
		s.route("POST", "/api/shares", r -> share(st, r));
		s.route("POST", "/2/statuses/update\\.json", r -> weiboStatus(st, r));
	}

	static Res share(Store st, Req r) {
		Map<String, Object> u = r.user(st);
		Map<String, Object> row = st.insert("shares", Store.obj("user_id", u.get("id"),
				"title", r.require("share[title]"), "url", r.require("share[url]"),
				"comment", r.param("share[comment]"), "created_at", Store.now()));
		return new Res(201, row);
	}

	/** Weibo's statuses/update: a missing or empty token gets Weibo's token error. */
	static Res weiboStatus(Store st, Req r) {
		String token = r.param("access_token");
		if (token == null || token.isEmpty()) {
			return new Res(403, Store.obj("error", "invalid_access_token", "error_code", 21332, "request", r.path));
		}
		return Res.ok(st.insert("weibo_statuses", Store.obj("text", r.require("status"), "access_token", token, "created_at", Store.now())));
	}
}
