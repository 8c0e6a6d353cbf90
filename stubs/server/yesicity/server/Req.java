// Backend stand-in: one parsed request (path groups, query, form and multipart fields, headers, Basic auth).
package yesicity.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Req {
	public final String method;
	public final String path;
	public final Headers headers;
	public final Map<String, String> query;
	public final Map<String, String> form;
	/** Multipart fields: text parts by value, file parts by file name. */
	public final Map<String, String> parts;
	private final Matcher groups;
	private final String rawQuery;

	Req(HttpExchange ex, String path, Matcher groups) throws IOException {
		this.method = ex.getRequestMethod();
		this.path = path;
		this.groups = groups;
		this.headers = ex.getRequestHeaders();
		this.query = decode(ex.getRequestURI().getRawQuery());
		this.rawQuery = ex.getRequestURI().getRawQuery();
		byte[] body = readAll(ex.getRequestBody());
		String type = String.valueOf(headers.getFirst("Content-Type"));
		String raw = new String(body, StandardCharsets.ISO_8859_1);
		this.form = decode(type.startsWith("application/x-www-form-urlencoded") ? raw : null);
		this.parts = type.startsWith("multipart/") ? multipart(raw, type) : new HashMap<String, String>();
	}

	public String group(int i) {
		return groups.group(i);
	}

	/** A query, form or multipart field, in that order; null when absent. */
	public String param(String name) {
		String v = query.get(name);
		if (v == null) v = form.get(name);
		return v != null ? v : parts.get(name);
	}

	/** Every value of a repeated query field (e.g. ids[]), in order. */
	public java.util.List<String> queryValues(String name) throws UnsupportedEncodingException {
		java.util.List<String> out = new java.util.ArrayList<String>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0 && URLDecoder.decode(pair.substring(0, i), "UTF-8").equals(name)) out.add(URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return out;
	}

	/** A non-empty field, else 422. */
	public String require(String name) {
		String v = param(name);
		if (v == null || v.trim().isEmpty()) throw new BackendServer.Fail(422, name + " 不能为空");
		return v;
	}

	public int intParam(String name, int def) {
		String v = param(name);
		try {
			return v == null ? def : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			throw new BackendServer.Fail(422, name + " 不是数字");
		}
	}

	/** {user, password} from "Authorization: Basic ...", or null. */
	public String[] basicAuth() {
		String h = headers.getFirst("Authorization");
		if (h == null || !h.startsWith("Basic ")) return null;
		String s = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
		int i = s.indexOf(':');
		return i < 0 ? null : new String[] {s.substring(0, i), s.substring(i + 1)};
	}

	/** The user whose access_token (and user_id, when sent) this request carries, else 401. */
	public Map<String, Object> user(Store store) {
		Map<String, Object> u = store.find("users", "access_token", param("access_token"));
		String uid = param("user_id");
		if (u == null || uid != null && !uid.equals(String.valueOf(u.get("id")))) {
			throw new BackendServer.Fail(401, "请先登录");
		}
		return u;
	}

	private static Map<String, String> decode(String s) throws UnsupportedEncodingException {
		Map<String, String> m = new HashMap<String, String>();
		if (s == null) return m;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			if (!m.containsKey(k)) m.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	private static Map<String, String> multipart(String raw, String type) {
		Map<String, String> m = new HashMap<String, String>();
		String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : raw.split(Pattern.quote("--" + boundary))) {
			int i = part.indexOf("\r\n\r\n");
			if (i < 0) continue;
			String head = part.substring(0, i);
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (!name.find()) continue;
			String value = part.substring(i + 4).replaceAll("\r\n$", "");
			m.put(name.group(1), file.find() ? file.group(1)
					: new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}
}
