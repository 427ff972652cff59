/*
 * 应用后台的替身(stand-in for the app's backend), 供测试和本地运行使用.
 * 只监听 127.0.0.1, 按 ../shared/API.md 的约定应答 /index.php?m=appapi&c=index&a=ACTION,
 * 并提供占位图片(/img/...)、上传的文件(/uploadfile/...)和新版本安装包(/download/...).
 * 本地运行: StubServer [端口, 默认 8080]; 测试里: StubServer.start(0).
 */
package com.priderex.stub.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	/**
	 * 测试用: 这些 a=ACTION 的请求答 HTTP 500, 即应用一方的网络失败. 放在系统属性里, 每个 Robolectric
	 * 沙箱各自载入的这个类都用同一个集合, 不管服务器是在哪个沙箱里起的.
	 */
	@SuppressWarnings("unchecked")
	public static final Set<String> failing = (Set<String>) System.getProperties()
			.computeIfAbsent("priderex.failing", k -> ConcurrentHashMap.newKeySet());

	private final HttpServer http;
	private final ExecutorService pool;
	private final Backend backend;

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		backend = new Backend(new Store(dataDir(), "http://127.0.0.1:" + http.getAddress().getPort()));
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	/** 在给定端口启动(0 = 任一空闲端口) */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in backend listening on " + server.baseUrl());
	}

	/** 数据目录 stubs/server/data: 先找当前目录下, 再从编译输出目录(target/test-classes)往上找 */
	private static File dataDir() {
		File dir = new File("stubs/server/data");
		if (new File(dir, "seed.json").isFile()) {
			return dir;
		}
		try {
			File classes = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			for (File f = classes; f != null; f = f.getParentFile()) {
				dir = new File(f, "stubs/server/data");
				if (new File(dir, "seed.json").isFile()) {
					return dir;
				}
			}
		} catch (Exception e) {
			// 落到下面的错误
		}
		throw new IllegalStateException("stubs/server/data/seed.json not found");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			byte[] body = readAll(ex.getRequestBody());
			if (path.equals("/index.php") || path.equals("/")) {
				Params p = params(ex, body);
				if (failing.contains(p.get("a"))) {
					send(ex, 500, "text/plain; charset=utf-8", "failing".getBytes(StandardCharsets.UTF_8));
					return;
				}
				String json = backend.call(p.get("a"), p);
				send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] file = backend.file(path);
			if (file == null) {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				String type = path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif"
						: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg";
				send(ex, 200, type, file);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			String json = "{\"status\":1,\"message\":\"服务器错误\",\"data\":\"\"}";
			send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** 查询串在前, 请求体在后; 请求体可以是表单、multipart 或裸图片 */
	private static Params params(HttpExchange ex, byte[] body) {
		Params p = new Params(ex.getRequestMethod());
		p.addEncoded(ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type.toLowerCase();
		if (body.length == 0) {
			return p;
		}
		if (type.startsWith("multipart/")) {
			int b = type.indexOf("boundary=");
			if (b >= 0) {
				String boundary = ex.getRequestHeaders().getFirst("Content-Type").substring(b + 9).split(";")[0].trim();
				multipart(p, body, boundary.replace("\"", ""));
			}
		} else if (type.startsWith("image/") || type.startsWith("application/octet-stream")) {
			p.file = body;
		} else {
			p.addEncoded(new String(body, StandardCharsets.UTF_8));
		}
		return p;
	}

	/** 取第一个文件段(不论字段名), 其余段当普通字段; ISO-8859-1 让字节和字符一一对应 */
	private static void multipart(Params p, byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1), delim = "\r\n--" + boundary;
		int pos = all.indexOf("--" + boundary);
		while (pos >= 0 && !all.startsWith("--", pos + delim.length() - 2)) {
			int head = pos + delim.length() - 2, data = all.indexOf("\r\n\r\n", head), next = data < 0 ? -1 : all.indexOf(delim, data);
			if (next < 0) {
				break;
			}
			String headers = new String(body, head, data - head, StandardCharsets.UTF_8), low = headers.toLowerCase();
			String name = attr(headers, "name"), fileName = attr(headers, "filename");
			if (fileName != null || low.contains("content-type: image") || low.contains("octet-stream")) {
				if (p.file == null) {
					p.file = all.substring(data + 4, next).getBytes(StandardCharsets.ISO_8859_1);
					p.fileName = fileName == null ? "" : fileName;
				}
			} else if (name != null) {
				p.add(name, new String(body, data + 4, next - data - 4, StandardCharsets.UTF_8));
			}
			pos = next + 2;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + key.length() + 3;
		int e = head.indexOf('"', s);
		return e < 0 ? null : head.substring(s, e);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[16384];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
