// Backend stand-in: a small HTTP server that answers the app's REST calls from an in-memory Store.
package yesicity.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

	public interface Handler {
		Res handle(Req r) throws Exception;
	}

	public static class Res {
		public final int status;
		public final Object body;

		public Res(int status, Object body) {
			this.status = status;
			this.body = body;
		}

		public static Res ok(Object body) {
			return new Res(200, body);
		}
	}

	/** Thrown by a handler to answer status with {"error": message}. */
	public static class Fail extends RuntimeException {
		public final int status;

		public Fail(int status, String error) {
			super(error);
			this.status = status;
		}
	}

	public final Store store = Store.seeded();
	/** Routes by "METHOD path-regex", in registration order. */
	private final Map<Pattern, Handler> routes = new LinkedHashMap<Pattern, Handler>();
	private HttpServer http;

	private BackendServer() {
		// Route registration list: one line per routes class.
		AccountRoutes.register(this);
		OutsideRoutes.register(this);
		MallRoutes.register(this);
		ShopRoutes.register(this);
		PeopleRoutes.register(this);
		TimelineRoutes.register(this);
		EventRoutes.register(this);
		GroupRoutes.register(this);
	}

	public void route(String method, String pathRegex, Handler h) {
		routes.put(Pattern.compile(method + " " + pathRegex), h);
	}

	public static BackendServer start(int port) {
		BackendServer s = new BackendServer();
		try {
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.http.createContext("/", s::serve);
		s.http.start();
		return s;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		Res res;
		try {
			synchronized (store) {
				res = dispatch(ex);
			}
		} catch (Fail f) {
			res = new Res(f.status, Store.obj("error", f.getMessage()));
		} catch (Exception e) {
			res = new Res(500, Store.obj("error", String.valueOf(e)));
		}
		byte[] out = Store.GSON.toJson(res.body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		if (res.status == 401) {
			// as a Basic-auth API answers; HttpURLConnection needs the challenge to read the body
			ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"api\"");
		}
		ex.sendResponseHeaders(res.status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private Res dispatch(HttpExchange ex) throws Exception {
		// "//api/x" parses as authority "api", so the path is taken from the raw request target.
		String raw = ex.getRequestURI().toString().replaceAll("[?#].*", "");
		String path = URLDecoder.decode(raw.replaceAll("/{2,}", "/"), "UTF-8");
		for (Map.Entry<Pattern, Handler> r : routes.entrySet()) {
			Matcher m = r.getKey().matcher(ex.getRequestMethod() + " " + path);
			if (m.matches()) return r.getValue().handle(new Req(ex, path, m));
		}
		throw new Fail(404, "no route: " + ex.getRequestMethod() + " " + path);
	}

	public static void main(String[] args) {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
	}
}
