// Backend stand-in: sign-up, sign-in (Basic auth) and the signed-in account.
package yesicity.server;

import yesicity.server.BackendServer.Fail;
import yesicity.server.BackendServer.Res;

import java.util.Map;
import java.util.UUID;

public class AccountRoutes {

	static void register(BackendServer s) {
		final Store st = s.store;
		s.route("POST", "/api/users(\\.json)?", r -> signUp(st, r));
		s.route("POST", "/account/sign_in\\.json", r -> signIn(st, r));
		s.route("GET", "/api/users/me", r -> Res.ok(account(st, r.user(st))));
	}

	static Res signUp(Store st, Req r) {
		String email = r.require("email");
		String login = r.require("login");
		String password = r.require("password");
		String name = r.param("name");
		if (name == null) throw new Fail(422, "name 不能为空");
		if (st.find("users", "email", email) != null) throw new Fail(422, "邮箱已被注册");
		Map<String, Object> u = st.insert("users", Store.obj("email", email, "login", login, "name", name,
				"mobile", "", "city_name", r.param("city_name"), "sex", 0L, "avatar_url", "",
				"created_at", Store.now(), "password", password, "access_token", UUID.randomUUID().toString()));
		return new Res(201, Store.userJson(u));
	}

	static Res signIn(Store st, Req r) {
		String[] c = r.basicAuth();
		Map<String, Object> u = c == null ? null : st.find("users", "email", c[0]);
		if (u == null || !c[1].equals(u.get("password"))) throw new Fail(401, "邮箱或密码错误");
		return Res.ok(Store.obj("access_token", u.get("access_token"), "id", u.get("id"),
				"login", u.get("login"), "mobile", u.get("mobile")));
	}

	/** Account JSON: the user with follow counts and unread notification/message counts from the store. */
	public static Map<String, Object> account(Store st, Map<String, Object> u) {
		Object id = u.get("id");
		int notes = 0;
		for (Map<String, Object> n : st.findAll("notifications", "user_id", id)) {
			if (!Boolean.TRUE.equals(n.get("read"))) notes++;
		}
		int msgs = 0;
		for (Map<String, Object> m : st.findAll("messages", "receiver_id", id)) {
			if ("unread".equals(m.get("state"))) msgs++;
		}
		return Store.obj("followers_count", st.findAll("follows", "following_id", id).size(),
				"following_count", st.findAll("follows", "user_id", id).size(),
				"unread_notifications_count", notes, "unread_messages_count", msgs, "user", Store.userJson(u));
	}
}
