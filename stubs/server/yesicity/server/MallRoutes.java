// Backend stand-in: the mall (items, categories, reviews, item orders), coupons and deals.
package yesicity.server;

import yesicity.server.BackendServer.Fail;
import yesicity.server.BackendServer.Res;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MallRoutes {

	static void register(BackendServer s) {
		final Store st = s.store;
		s.route("GET", "/api/items/seasons", r -> Res.ok(cards(filter(st.table("items"), "season", true))));
		s.route("GET", "/api/items/search", r -> search(st, r));
		s.route("GET", "/api/item_categories", r -> categories(st));
		s.route("GET", "/api/items/(\\d+)", r -> Res.ok(Store.obj("item", item(st, r.group(1)))));
		s.route("GET", "/api/items/(\\d+)/reviews", r -> reviews(st, r));
		s.route("POST", "/api/item_orders", r -> buy(st, r));
		s.route("GET", "/api/item_orders", r -> Res.ok(slice(r, newest(st.findAll("item_orders", "user_id", r.user(st).get("id"))), 10)));
		s.route("POST", "/api/item_orders/(\\d+)/review", r -> review(st, r));
		s.route("GET", "/api/coupons", r -> Res.ok(st.table("coupons")));
		s.route("GET", "/api/coupons/(\\d+)", r -> Res.ok(coupon(st, r.group(1))));
		s.route("POST", "/api/coupons/coupon_orders", r -> buyCoupon(st, r));
		s.route("GET", "/api/deals", r -> Res.ok(slice(r, newest(filter(st.table("deals"), "ended", false)), 10)));
		s.route("GET", "/api/deals/last", r -> Res.ok(slice(r, newest(filter(st.table("deals"), "ended", true)), 10)));
	}

	static Map<String, Object> item(Store st, Object id) {
		Map<String, Object> i = st.find("items", "id", id);
		if (i == null) throw new Fail(404, "商品不存在");
		return i;
	}

	static Map<String, Object> coupon(Store st, Object id) {
		Map<String, Object> c = st.find("coupons", "id", id);
		if (c == null) throw new Fail(404, "优惠券不存在");
		return c;
	}

	static List<Map<String, Object>> filter(List<Map<String, Object>> rows, String key, Object value) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : rows) {
			if (value.equals(m.get(key))) out.add(m);
		}
		return out;
	}

	/** Newest first (created_at, then id). */
	static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(rows);
		Collections.sort(out, Comparator.comparing((Map<String, Object> m) -> String.valueOf(m.get("created_at")))
				.thenComparing(m -> ShopRoutes.num(m.get("id"))).reversed());
		return out;
	}

	/** One page (page, per_page else size) of a plain list. */
	static List<?> slice(Req r, List<?> rows, int size) {
		int page = Math.max(1, r.intParam("page", 1));
		size = Math.max(1, r.intParam("per_page", size));
		int from = (int) Math.min(rows.size(), (long) (page - 1) * size);
		return new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	/** Items as YCItemSearch: id, name, price, image (url). */
	static List<Object> cards(List<Map<String, Object>> rows) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> i : rows) {
			Object img = i.get("image");
			out.add(Store.obj("id", i.get("id"), "name", i.get("name"), "price", i.get("price"),
					"image", img instanceof Map ? ((Map<?, ?>) img).get("url") : img));
		}
		return out;
	}

	static double price(Object p) {
		try {
			return Double.parseDouble(String.valueOf(p));
		} catch (NumberFormatException e) {
			return Double.MAX_VALUE;
		}
	}

	/** q (name) pages by 10; sort price|sold|(newest) and cid (either category level) page by 50. */
	static Res search(Store st, Req r) {
		String q = r.param("q"), cid = r.param("cid"), sort = r.param("sort");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> i : st.table("items")) {
			if (q != null && !String.valueOf(i.get("name")).contains(q.trim())) continue;
			if (cid != null && !cid.equals(String.valueOf(i.get("first_item_category_id")))
					&& !cid.equals(String.valueOf(i.get("second_item_category_id")))) continue;
			rows.add(i);
		}
		if ("price".equals(sort)) {
			Collections.sort(rows, Comparator.comparingDouble(i -> price(i.get("price"))));
		} else if ("sold".equals(sort)) {
			Collections.sort(rows, Comparator.comparingDouble((Map<String, Object> i) -> ShopRoutes.num(i.get("sold_count"))).reversed());
		} else if (sort != null && !sort.isEmpty()) {
			throw new Fail(422, "sort 不支持");
		} else {
			rows = newest(rows);
		}
		return Res.ok(slice(r, cards(rows), q != null ? 10 : 50));
	}

	static Res categories(Store st) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : st.table("item_categories")) {
			int n = st.findAll("items", "first_item_category_id", c.get("id")).size()
					+ st.findAll("items", "second_item_category_id", c.get("id")).size();
			Map<String, Object> m = new LinkedHashMap<String, Object>(c);
			m.put("items_count", n);
			out.add(m);
		}
		return Res.ok(out);
	}

	static Res reviews(Store st, Req r) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> v : newest(st.findAll("item_reviews", "item_id", item(st, r.group(1)).get("id")))) {
			out.add(Store.obj("user", Store.userJson(st.find("users", "id", v.get("user_id"))), "body", v.get("body"),
					"created_at", v.get("created_at")));
		}
		return Res.ok(Store.page(r, "reviews", out));
	}

	static Res buy(Store st, Req r) {
		Map<String, Object> u = r.user(st);
		Map<String, Object> item = item(st, r.require("item_id"));
		Map<?, ?> sku = null;
		for (Object o : (List<?>) item.get("skus")) {
			if (String.valueOf(((Map<?, ?>) o).get("id")).equals(r.param("sku_id"))) sku = (Map<?, ?>) o;
		}
		if (sku == null) throw new Fail(422, "请选择商品规格");
		Map<String, Object> addr = st.find("user_addresses", "id", r.require("user_address_id"));
		if (addr == null || !String.valueOf(u.get("id")).equals(String.valueOf(addr.get("user_id")))) throw new Fail(422, "请选择收货地址");
		int count = r.intParam("count", 0);
		if (count < 1 || count > ShopRoutes.num(item.get("amount_count"))) throw new Fail(422, "购买数量超出库存");
		double each = price(sku.get("price"));
		if (each == Double.MAX_VALUE) throw new Fail(422, "该商品暂未定价");
		StringBuilder info = new StringBuilder();
		for (int i = 1; i <= 3; i++) {
			Object v = sku.get("option" + i + "_value");
			if (v != null && !"".equals(v)) info.append(info.length() > 0 ? " " : "").append(item.get("option" + i + "_name")).append(":").append(v);
		}
		double fee = ShopRoutes.num(item.get("express2Fee"));
		Object img = item.get("image");
		long id = st.nextId("item_orders");
		Map<String, Object> o = st.insert("item_orders", Store.obj("user_id", u.get("id"), "item_id", item.get("id"),
				"sku_id", sku.get("id"), "user_address_id", addr.get("id"), "trade_no", String.format("YC%08d", id),
				"title", item.get("name"), "cover", img instanceof Map ? ((Map<?, ?>) img).get("url") : img,
				"sku_info", info.toString(), "status", "pending", "status_sent", "待付款", "count", count,
				"total_fee", each * count + fee, "express_name", "EXPRESS", "express_fee", fee, "created_at", Store.now()));
		return new Res(201, Store.obj("tn", "TN-ITEM-" + o.get("id"), "item_order", o));
	}

	static Res review(Store st, Req r) {
		Map<String, Object> u = r.user(st);
		Map<String, Object> o = st.find("item_orders", "id", r.group(1));
		if (o == null || !String.valueOf(u.get("id")).equals(String.valueOf(o.get("user_id")))) throw new Fail(404, "订单不存在");
		if (!"confirm".equals(o.get("status"))) throw new Fail(422, "该订单不能评价");
		String body = r.require("body");
		double rate = price(r.require("rate"));
		if (rate < 1 || rate > 5) throw new Fail(422, "rate 应为1到5");
		int value = r.intParam("review_value", -1);
		if (value < 0 || value > 2) throw new Fail(422, "review_value 应为0到2");
		Map<String, Object> v = st.insert("item_reviews", Store.obj("item_id", o.get("item_id"), "user_id", u.get("id"),
				"item_order_id", o.get("id"), "body", body, "rate", rate, "review_value", value, "created_at", Store.now()));
		o.put("status", "reviewed");
		o.put("status_sent", "已评价");
		return new Res(201, v);
	}

	static Res buyCoupon(Store st, Req r) {
		Map<String, Object> u = r.user(st);
		Map<String, Object> c = coupon(st, r.require("coupon_id"));
		int count = r.intParam("count", 0);
		if (count < 1 || count > ShopRoutes.num(c.get("count"))) throw new Fail(422, "购买数量超出库存");
		long id = st.nextId("coupon_orders");
		Map<String, Object> o = st.insert("coupon_orders", Store.obj("user_id", u.get("id"), "coupon_id", c.get("id"),
				"trade_no", String.format("CP%08d", id), "title", c.get("full_name"), "cover", c.get("cover_url"),
				"status", "pending", "status_sent", "待付款", "count", count,
				"total_fee", ShopRoutes.num(c.get("price")) * count, "created_at", Store.now()));
		return new Res(201, Store.obj("tn", "TN-COUPON-" + o.get("id"), "item_order", o));
	}
}
