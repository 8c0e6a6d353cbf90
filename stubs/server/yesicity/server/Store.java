// Backend stand-in: the in-memory tables, seeded from seed.json beside this class.
package yesicity.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
	/** Whole JSON numbers read as Long, others as Double. */
	public static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	private final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();

	public static Store seeded() {
		Store s = new Store();
		try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
			Map<String, List<Map<String, Object>>> seed = GSON.fromJson(in,
					new TypeToken<Map<String, List<Map<String, Object>>>>() {}.getType());
			s.tables.putAll(seed);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return s;
	}

	/** The live rows of a table (created empty when unknown). */
	public List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> t = tables.get(name);
		if (t == null) tables.put(name, t = new ArrayList<Map<String, Object>>());
		return t;
	}

	/** First row whose key has the same text as value (1 matches "1"), or null. */
	public Map<String, Object> find(String table, String key, Object value) {
		List<Map<String, Object>> all = findAll(table, key, value);
		return all.isEmpty() ? null : all.get(0);
	}

	public List<Map<String, Object>> findAll(String table, String key, Object value) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(table)) {
			if (value != null && String.valueOf(value).equals(String.valueOf(row.get(key)))) out.add(row);
		}
		return out;
	}

	public long nextId(String table) {
		long max = 0;
		for (Map<String, Object> row : table(table)) {
			Object id = row.get("id");
			if (id instanceof Number) max = Math.max(max, ((Number) id).longValue());
		}
		return max + 1;
	}

	/** Adds row with the next id and returns it. */
	public Map<String, Object> insert(String table, Map<String, Object> row) {
		row.put("id", nextId(table));
		table(table).add(row);
		return row;
	}

	/** A user row without its password and token, as the app reads a user. */
	public static Map<String, Object> userJson(Map<String, Object> row) {
		Map<String, Object> u = new LinkedHashMap<String, Object>(row);
		u.remove("password");
		u.remove("access_token");
		return u;
	}

	/**
	 * One page of rows from page (default 1) and page_size or per_page (default 20):
	 * {"current_page", "per_page", "total_pages" (at least 1), "total_entries", listKey: [...]}.
	 */
	public static Map<String, Object> page(Req r, String listKey, List<?> rows) {
		int page = Math.max(1, r.intParam("page", 1));
		int size = r.intParam("page_size", r.intParam("per_page", 20));
		if (size < 1) size = 20;
		int total = rows.size();
		int from = (int) Math.min(total, (long) (page - 1) * size);
		return obj("current_page", page, "per_page", size, "total_pages", Math.max(1, (total + size - 1) / size),
				"total_entries", total, listKey, new ArrayList<Object>(rows.subList(from, Math.min(total, from + size))));
	}

	/** An ordered JSON object from key, value, key, value... */
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date());
	}
}
