/*
 * Wraps one request made with Apache HttpClient. Build it with the URL and where parameters go,
 * add parameters, call execute once, then read the result through the getters. execute turns any
 * status of 300 or more, or any IOException, into a GalaxyHttpException, so the getters mean
 * something only after it returns normally. The result lands either as an open stream or as a
 * string, chosen by setRequestForInputStream before execute.
 */
package com.renvenia.galaxy.httprequests;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * One request to the web service. Parameters go in a form body when paramsInBody is set, else in
 * the query. The JVM's proxy settings are honoured.
 */
public class RestClientTemp {

	public enum RequestMethod {
		GET, POST, PUT
	}

	private final String url;
	private final boolean paramsInBody;
	/**
	 * Kept in insertion order; a name added twice is sent twice.
	 */
	private final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	private boolean requestForInputStream;
	private HttpResponse response;
	private InputStream content;
	private String responseString;

	public RestClientTemp(String url, boolean paramsInBody) {
		this.url = url;
		this.paramsInBody = paramsInBody;
	}

	public void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * When set, the content is left as a stream for getContent; else it is read into
	 * getResponseString.
	 */
	public void setRequestForInputStream(boolean requestForInputStream) {
		this.requestForInputStream = requestForInputStream;
	}

	public void execute(RequestMethod method) throws GalaxyHttpException {
		String target = url;
		// Query parameters are joined with & when the URL already has a query, else with ?; for
		// example, base?a=1 plus b=2 gives base?a=1&b=2, percent-encoded as UTF-8.
		if (!paramsInBody && !params.isEmpty()) {
			target += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "UTF-8");
		}
		HttpUriRequest request;
		if (method == RequestMethod.GET) {
			request = new HttpGet(target);
		} else {
			// A POST or PUT without paramsInBody carries no body, and its parameters go in the
			// query.
			HttpEntityEnclosingRequestBase withBody = method == RequestMethod.POST ? new HttpPost(target)
					: new HttpPut(target);
			if (paramsInBody) {
				withBody.setEntity(new UrlEncodedFormEntity(params, StandardCharsets.UTF_8));
			}
			request = withBody;
		}
		try {
			// The service is plain http. A connection manager of our own keeps the builder from making
			// its SSL socket factory, which fails against the older org.apache.http classes of Android.
			response = HttpClientBuilder.create().useSystemProperties()
					.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder
							.<ConnectionSocketFactory> create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
					.build().execute(request);
			int status = response.getStatusLine().getStatusCode();
			// The body of a failed reply is consumed so the connection is released before
			// throwing.
			if (status >= 300) {
				EntityUtils.consumeQuietly(response.getEntity());
				throw new GalaxyHttpException(status, "HTTP " + status + " from " + url);
			}
			// A reply with no entity yields an empty string even when a stream was asked for, so
			// getContent then stays null.
			if (response.getEntity() == null) {
				responseString = "";
			} else if (requestForInputStream) {
				// The stream is left open for the caller to read and close.
				content = response.getEntity().getContent();
			} else {
				responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (IOException e) {
			// Connection failures carry NO_CONNECTION, with the exception's text as the message.
			throw new GalaxyHttpException(GalaxyHttpException.NO_CONNECTION, e.toString());
		}
	}

	public HttpResponse getResponse() {
		return response;
	}

	public InputStream getContent() {
		return content;
	}

	public String getResponseString() {
		return responseString;
	}
}
