/*
 * Sends one file as a single multipart/form-data part named file, with type image/jpeg, then
 * returns the whole response body decoded as UTF-8. Any failure, from opening the file to reading
 * the response, is thrown to the caller.
 */
package com.priderex.core.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 以multipart/form-data上传一张图片，字段名file，返回服务器的回复
 */
public class UploadPic {
	private static final String LINE_END = "\r\n";

	public static String uploadFile(File file, String requestURL) throws Exception {
		// A fresh random boundary for each request, unlikely to appear inside the file bytes.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		byte[] head = ("--" + boundary + LINE_END
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
				+ "Content-Type: image/jpeg" + LINE_END + LINE_END).getBytes("UTF-8");
		// Closing delimiter: CRLF, then --boundary--.
		byte[] tail = (LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8");
		// 照片可能有几MB，边读边发，不整个读进内存
		conn.setFixedLengthStreamingMode(head.length + file.length() + tail.length);

		OutputStream out = conn.getOutputStream();
		out.write(head);
		InputStream in = new FileInputStream(file);
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// The bytes written must add up to exactly the declared length: head, then file.length()
		// bytes, then tail.
		out.write(tail);
		out.flush();
		out.close();

		// For error status codes HttpURLConnection throws here instead of returning a stream.
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		while ((len = is.read(buffer)) != -1) {
			result.write(buffer, 0, len);
		}
		is.close();
		conn.disconnect();
		return result.toString("UTF-8");
	}
}
