/*
 * 应用后台的替身(stand-in for the app's backend), 供测试和本地运行使用.
 * 一次请求的参数: 查询串和表单合在一起, 按出现顺序保存.
 */
package com.priderex.stub.server;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

class Params {

	final String method;
	private final List<String[]> pairs = new ArrayList<String[]>();
	/** 上传的文件(multipart 的第一个文件段, 或裸的图片请求体) */
	byte[] file;
	String fileName = "";

	Params(String method) {
		this.method = method;
	}

	/** 解析 a=1&b=2 形式的串; 没有值的键记为 "" */
	void addEncoded(String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String part : s.split("&")) {
			if (part.isEmpty()) {
				continue;
			}
			int eq = part.indexOf('=');
			add(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
		}
	}

	void add(String key, String value) {
		pairs.add(new String[] { key, value == null ? "" : value });
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	boolean has(String key) {
		for (String[] p : pairs) {
			if (p[0].equals(key)) {
				return true;
			}
		}
		return false;
	}

	/** 同名键取最后一个非空值, 没有则 "" */
	String get(String key) {
		String v = "";
		for (String[] p : pairs) {
			if (p[0].equals(key) && !p[1].isEmpty()) {
				v = p[1];
			}
		}
		return v;
	}

	/** 重复的键(pictures[], select_item[])的全部非空值 */
	List<String> all(String key) {
		List<String> list = new ArrayList<String>();
		for (String[] p : pairs) {
			if (p[0].equals(key) && !p[1].isEmpty()) {
				list.add(p[1]);
			}
		}
		return list;
	}

	/** 整数参数, 也接受 "480.0" 这样的小数 */
	int num(String key, int def) {
		String v = get(key).trim();
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(v);
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}
}
