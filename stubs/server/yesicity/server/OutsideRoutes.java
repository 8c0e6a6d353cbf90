// Backend stand-in: sharing a page into the app (area 1, issue #10).
package yesicity.server;

import yesicity.server.BackendServer.Res;

import java.util.Map;

public class OutsideRoutes {

	static void register(BackendServer s) {
		final Store st = s.store;
		s.route("POST", "/api/shares", r -> share(st, r));
	}

	static Res share(Store st, Req r) {
		Map<String, Object> u = r.user(st);
		Map<String, Object> row = st.insert("shares", Store.obj("user_id", u.get("id"),
				"title", r.require("share[title]"), "url", r.require("share[url]"),
				"comment", r.param("share[comment]"), "created_at", Store.now()));
		return new Res(201, row);
	}
}
