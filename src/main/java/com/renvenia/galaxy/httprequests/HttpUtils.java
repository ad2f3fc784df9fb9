/*
 * Two entry points share one send routine that differs only in the HTTP method. Nothing throws to
 * the caller: a status of 300 or more, or any IOException, comes back as an error response
 * instead.
 */
package com.renvenia.galaxy.httprequests;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a JSON body and answers the reply's text, the id of the stored record.
 */
public class HttpUtils {

	public static GalaxyHttpResponse<String> sendRequest(String url, String json) {
		return send("POST", url, json);
	}

	public static GalaxyHttpResponse<String> sendUpdateRequest(String url, String json) {
		return send("PUT", url, json);
	}

	private static GalaxyHttpResponse<String> send(String method, String url, String json) {
		GalaxyHttpResponse<String> response = new GalaxyHttpResponse<String>();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			// Redirects and errors alike count as failure, with the status itself as the error
			// type.
			if (status >= 300) {
				response.setHasError(true);
				response.setErrorType(status);
			} else {
				// The body is trimmed and every double quote is removed, so a quoted JSON string
				// reply of 42 comes back as the bare text 42.
				response.setContent(read(connection.getInputStream()).trim().replace("\"", ""));
			}
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			response.setHasError(true);
			// An unreachable server, like any other I/O failure, maps to NO_CONNECTION.
			response.setErrorType(GalaxyHttpException.NO_CONNECTION);
		}
		return response;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies the stream in 4096-byte chunks until read returns no more bytes, then decodes the
		// whole as UTF-8.
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
