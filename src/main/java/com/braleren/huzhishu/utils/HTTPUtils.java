/*
 * Sends text fields and files as one multipart/form-data POST and returns the response body as
 * UTF-8 text; any status other than 200 throws IOException.
 */
package com.braleren.huzhishu.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 表单加文件的multipart上传
 */
public class HTTPUtils {
	/**
	 * One boundary is fixed per process when the class loads, and it must not appear inside the
	 * content of any part.
	 */
	private static final String BOUNDARY = "----huzhishu" + System.currentTimeMillis();

	public static String uploadPost(String url, Map<String, String> params, Map<String, File> files) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		// Each part is --boundary, its headers, a blank line, then the content followed by CRLF.
		for (Map.Entry<String, String> e : params.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(e.getValue());
			// copy reads the file to the end and then closes the file stream.
			copy(in, out);
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing delimiter adds -- after the boundary to end the body.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		copy(conn.getInputStream(), body);
		return body.toString("UTF-8");
	}

	private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int len;
		// read returns -1 at end of stream; the loop also stops on a read of 0 bytes.
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
	}
}
