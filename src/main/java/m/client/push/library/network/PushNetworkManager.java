/*
 * Sends one form-encoded POST per call and returns the reply body as text.
 * PushConstants.NETWORK_CONTENT_CHARSET is used both to encode the form and to decode the reply.
 * The only state is the timeout, which applies to both connecting and reading, so one instance can
 * serve several calls with the same timeout.
 */
package m.client.push.library.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import m.client.push.library.common.PushConstants;

/**
 * HTTP client for the receiver and log servers.
 */
public class PushNetworkManager {
	/**
	 * In milliseconds. A value of 0 means HttpURLConnection waits without limit.
	 */
	private int mTimeout = 10000;

	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}

	/**
	 * Posts params as form fields (a null value as an empty field).
	 *
	 * @return the reply body
	 * @throws IOException when the connection fails or the status is not 2xx
	 */
	public String post(String url, Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		// Fields follow the map's iteration order. For example, APP_ID "a b" and LOG "x&y" give
		// APP_ID=a+b&LOG=x%26y, so a value containing & or = cannot break the form.
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (form.length() > 0) form.append('&');
			String value = param.getValue() == null ? "" : param.getValue();
			form.append(URLEncoder.encode(param.getKey(), PushConstants.NETWORK_CONTENT_CHARSET)).append('=')
					.append(URLEncoder.encode(value, PushConstants.NETWORK_CONTENT_CHARSET));
		}
		byte[] body = form.toString().getBytes(PushConstants.NETWORK_CONTENT_CHARSET);

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(mTimeout);
			connection.setReadTimeout(mTimeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + PushConstants.NETWORK_CONTENT_CHARSET);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
			// getResponseCode sends the request and reads the status line. An error status becomes
			// an IOException before any body is read.
			int status = connection.getResponseCode();
			if (status < 200 || status > 299) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					reply.write(buffer, 0, read);
				}
				return reply.toString(PushConstants.NETWORK_CONTENT_CHARSET);
			}
		} finally {
			// Runs on every path, including after errors, so each connection is released when the
			// call ends.
			connection.disconnect();
		}
	}
}
