// Backend stand-in: ads, shops, trades, reviews, food menus, seat orders and their pay tn.
package yesicity.server;

import yesicity.server.BackendServer.Fail;
import yesicity.server.BackendServer.Res;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ShopRoutes {

	static void register(BackendServer s) {
		final Store st = s.store;
		s.route("GET", "/api/ads", r -> Res.ok(st.table("ads")));
		s.route("GET", "/api/shops", r -> Res.ok(page(r, "shops", list(st, st.table("shops"), 0), 5)));
		s.route("GET", "/api/shops/top", r -> top(st));
		s.route("GET", "/api/shops/within", r -> within(st, r));
		s.route("GET", "/api/shops/search", r -> search(st, r));
		s.route("GET", "/api/trades", r -> trades(st));
		s.route("GET", "/api/shops/(\\d+)", r -> Res.ok(Store.obj("is_life", false, "shop", shopJson(st, shop(st, r.group(1)), 1))));
		s.route("GET", "/api/shops/(\\d+)/reviews", r -> reviews(st, r));
		s.route("POST", "/api/shops/(\\d+)/reviews", r -> review(st, r));
		s.route("GET", "/api/shops/(\\d+)/items", r -> Res.ok(st.findAll("items", "shop_id", shop(st, r.group(1)).get("id"))));
		s.route("GET", "/api/shops/(\\d+)/food_categories", r -> Res.ok(Store.obj("food_categories",
				st.findAll("food_categories", "shop_id", shop(st, r.group(1)).get("id")))));
		s.route("GET", "/api/food_categories/(\\d+)/foods", r -> Res.ok(Store.obj("foods", st.findAll("foods", "food_category_id", r.group(1)))));
		s.route("POST", "/api/shops/(\\d+)/seat_orders", r -> seatOrder(st, r));
		s.route("POST", "/api/seat_orders/(\\d+)/food_orders", r -> foodOrder(st, r));
		s.route("GET", "/api/seat_orders/(\\d+)/get_jd_my", r -> Res.ok(Store.obj("jd_my", String.format("A000000333%04X", ((Number) myOrder(st, r, r.group(1)).get("id")).longValue()))));
		s.route("GET", "/api/seat_orders/(\\d+)", r -> Res.ok(orderJson(st, order(st, r.group(1)))));
		s.route("GET", "/api/users/me/seat_orders", r -> myOrders(st, r));
		s.route("POST", "/api/pay/upmp_tn\\.json", r -> payTn(st, r));
	}

	static Map<String, Object> shop(Store st, Object id) {
		Map<String, Object> s = st.find("shops", "id", id);
		if (s == null) throw new Fail(404, "商家不存在");
		return s;
	}

	static Map<String, Object> order(Store st, Object id) {
		Map<String, Object> o = st.find("seat_orders", "id", id);
		if (o == null) throw new Fail(404, "订单不存在");
		return o;
	}

	static Map<String, Object> myOrder(Store st, Req r, Object id) {
		Map<String, Object> o = order(st, id);
		if (!String.valueOf(r.user(st).get("id")).equals(String.valueOf(o.get("user_id")))) throw new Fail(403, "不是你的订单");
		return o;
	}

	/** A shop row as the app reads it: kind 0 Shop (cover map), 1 ShopTemp (cover {url}), 2 ShopSearch (cover_url). */
	static Map<String, Object> shopJson(Store st, Map<String, Object> s, int kind) {
		Map<String, Object> m = new java.util.LinkedHashMap<String, Object>(s);
		Object url = m.remove("cover_url");
		int reviews = st.findAll("shop_reviews", "shop_id", s.get("id")).size();
		m.put("zone", Store.obj("name", m.remove("zone")));
		if (kind == 0) m.put("cover", Store.obj("cover", Store.obj("url", url)));
		if (kind == 1) m.put("cover", Store.obj("url", url));
		if (kind == 2) {
			m.put("cover", url);
			m.put("cover_url", url);
		}
		m.put(kind == 1 ? "review_count" : "reviews_count", reviews);
		return m;
	}

	static List<Object> list(Store st, List<Map<String, Object>> rows, int kind) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> s : rows) out.add(shopJson(st, s, kind));
		return out;
	}

	/** Store.page with this route's own default page size. */
	static Map<String, Object> page(Req r, String key, List<?> rows, int size) {
		if (r.param("per_page") == null && r.param("page_size") == null) r.query.put("per_page", String.valueOf(size));
		return Store.page(r, key, rows);
	}

	static double num(Object o) {
		return o instanceof Number ? ((Number) o).doubleValue() : 0;
	}

	static Res top(Store st) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(st.table("shops"));
		Collections.sort(rows, (a, b) -> Double.compare(num(b.get("review_rate")), num(a.get("review_rate"))));
		return Res.ok(list(st, rows.subList(0, Math.min(10, rows.size())), 2));
	}

	/** Shops sorted by distance (km) from "lon,lat"; range (km) limits them when given. */
	static List<Map<String, Object>> near(Store st, String center, double range) {
		String[] c = center.split(",");
		if (c.length != 2) throw new Fail(422, "center 格式错误");
		final double lon, lat;
		try {
			lon = Double.parseDouble(c[0].trim());
			lat = Double.parseDouble(c[1].trim());
		} catch (NumberFormatException e) {
			throw new Fail(422, "center 格式错误");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : st.table("shops")) {
			if (range <= 0 || km(s, lon, lat) <= range) rows.add(s);
		}
		Collections.sort(rows, Comparator.comparingDouble(s -> km(s, lon, lat)));
		return rows;
	}

	static double km(Map<String, Object> s, double lon, double lat) {
		double dx = (num(s.get("lng")) - lon) * 111.32 * Math.cos(Math.toRadians(lat));
		double dy = (num(s.get("lat")) - lat) * 110.57;
		return Math.sqrt(dx * dx + dy * dy);
	}

	static Res within(Store st, Req r) {
		double range;
		try {
			range = Double.parseDouble(r.require("range"));
		} catch (NumberFormatException e) {
			throw new Fail(422, "range 不是数字");
		}
		return Res.ok(list(st, near(st, r.require("center"), range), 2));
	}

	/** By trade_id (trade or sub-trade), by center (nearest first) or by q (name/address), 10 a page. */
	static Res search(Store st, Req r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		String trade = r.param("trade_id");
		if (trade != null) {
			for (Map<String, Object> s : st.table("shops")) {
				if (trade.equals(String.valueOf(s.get("trade_id"))) || trade.equals(String.valueOf(s.get("sub_trade_id")))) rows.add(s);
			}
			return Res.ok(list(st, rows, 2));
		}
		if (r.param("center") != null) {
			rows = near(st, r.param("center"), 0);
		} else {
			String q = r.require("q");
			for (Map<String, Object> s : st.table("shops")) {
				if (String.valueOf(s.get("name")).contains(q) || String.valueOf(s.get("address")).contains(q)) rows.add(s);
			}
		}
		int page = Math.max(1, r.intParam("page", 1));
		int from = Math.min(rows.size(), (page - 1) * 10);
		return Res.ok(list(st, rows.subList(from, Math.min(rows.size(), from + 10)), 2));
	}

	static Res trades(Store st) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> t : st.findAll("trades", "parent_id", 0L)) {
			List<Object> kids = new ArrayList<Object>();
			for (Map<String, Object> c : st.findAll("trades", "parent_id", t.get("id"))) kids.add(Store.obj("id", c.get("id"), "name", c.get("name")));
			out.add(Store.obj("id", t.get("id"), "name", t.get("name"), "children", kids));
		}
		return Res.ok(out);
	}

	static Res reviews(Store st, Req r) {
		Object id = shop(st, r.group(1)).get("id");
		List<Object> out = new ArrayList<Object>();
		List<Map<String, Object>> rows = st.findAll("shop_reviews", "shop_id", id);
		for (int i = rows.size() - 1; i >= 0; i--) {
			Map<String, Object> v = rows.get(i);
			Map<String, Object> u = st.find("users", "id", v.get("user_id"));
			out.add(Store.obj("id", v.get("id"), "body", v.get("body"), "rate", v.get("rate"), "price", v.get("price"),
					"created_at", v.get("created_at"), "user", u == null ? null : Store.userJson(u)));
		}
		return Res.ok(page(r, "reviews", out, 5));
	}

	static Res review(Store st, Req r) {
		Map<String, Object> u = r.user(st);
		Object id = shop(st, r.group(1)).get("id");
		String body = r.require("body");
		double price, rate;
		try {
			price = Double.parseDouble(r.require("price"));
			rate = r.param("rate") == null ? 0 : Double.parseDouble(r.param("rate"));
		} catch (NumberFormatException e) {
			throw new Fail(422, "价格不是数字");
		}
		return new Res(201, st.insert("shop_reviews", Store.obj("shop_id", id, "user_id", u.get("id"), "body", body,
				"rate", rate, "price", price, "created_at", Store.now())));
	}

	static Res seatOrder(Store st, Req r) {
		Map<String, Object> u = r.user(st);
		Map<String, Object> s = shop(st, r.group(1));
		if (!Boolean.TRUE.equals(s.get("is_seat_order_opened")) || !Boolean.TRUE.equals(s.get("has_seat"))) throw new Fail(422, "该商家暂不接受预订");
		boolean waimai = "1".equals(r.param("iswaimai"));
		int people = r.intParam("people_count", 0);
		if (people < 1) throw new Fail(422, "人数不正确");
		Map<String, Object> o = Store.obj("user_id", u.get("id"), "shop_id", s.get("id"), "contact", r.require("contact"),
				"phone", r.require("phone"), "order_date", r.require("order_date"), "people_count", (long) people,
				"order_period", (long) r.intParam("order_period", 0), "iswaimai", waimai,
				"waimai_address", waimai ? r.require("waimai_address") : null, "note", r.param("note"),
				"status", "pending", "created_at", Store.now(), "updated_at", Store.now());
		st.insert("seat_orders", o);
		o.put("order_number", "SO" + (100000 + (Long) o.get("id")));
		return new Res(201, orderJson(st, o));
	}

	static Map<String, Object> orderJson(Store st, Map<String, Object> o) {
		Map<String, Object> m = new java.util.LinkedHashMap<String, Object>(o);
		m.put("shop", shopJson(st, shop(st, o.get("shop_id")), 1));
		return m;
	}

	static Res foodOrder(Store st, Req r) throws Exception {
		Map<String, Object> o = myOrder(st, r, r.group(1));
		List<String> ids = r.queryValues("selected_food_ids[]");
		if (ids.isEmpty()) throw new Fail(422, "请至少选择一个菜");
		List<Object> foods = new ArrayList<Object>();
		for (String id : ids) {
			Map<String, Object> f = st.find("foods", "id", id);
			Map<String, Object> c = f == null ? null : st.find("food_categories", "id", f.get("food_category_id"));
			if (c == null || !String.valueOf(c.get("shop_id")).equals(String.valueOf(o.get("shop_id")))) throw new Fail(422, "菜品不存在");
			foods.add(f.get("id"));
		}
		return new Res(201, st.insert("food_orders", Store.obj("seat_order_id", o.get("id"), "food_ids", foods,
				"pay_type", (long) r.intParam("pay_type", 1), "created_at", Store.now())));
	}

	static Res myOrders(Store st, Req r) {
		List<Map<String, Object>> rows = st.findAll("seat_orders", "user_id", r.user(st).get("id"));
		List<Object> out = new ArrayList<Object>();
		for (int i = rows.size() - 1; i >= 0; i--) out.add(orderJson(st, rows.get(i)));
		return Res.ok(Store.page(r, "seat_orders", out));
	}

	static Res payTn(Store st, Req r) {
		if (!"seat_order".equals(r.require("order_type"))) throw new Fail(422, "order_type 不支持");
		Map<String, Object> o = myOrder(st, r, r.require("order_id"));
		String tn = "TN" + System.currentTimeMillis() + o.get("id");
		st.insert("pay_requests", Store.obj("order_type", "seat_order", "order_id", o.get("id"), "tn", tn, "created_at", Store.now()));
		return Res.ok(Store.obj("tn", tn));
	}
}
