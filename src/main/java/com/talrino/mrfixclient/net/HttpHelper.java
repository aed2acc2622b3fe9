package com.talrino.mrfixclient.net;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Get/Post with AsyncHttpClient, all methods is asynchronous, the result is callback with "AsyncHttpResponseHandler".
 */
public final class HttpHelper {
	private static final String tag = HttpHelper.class.getSimpleName();
	
	/**
	 * shared by all requests; each request runs in a context of its own over the client's shared
	 * one, which keeps the request's connection and is not safe for requests running at once.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};
	/** prepended to every request url */
	private static String baseUrl = "";
	
	private HttpHelper() {}
	
	static {
		// 60*1000 = 60 000 ms, applied once at class load to the client shared by every request.
		client.setTimeout(60*1000);
	}
	
	/**
	 * Get the AsyncHttpClient internal in {@link HttpHelper}.
	 */
	public static AsyncHttpClient getClient() {
		return client;
	}
	
	public static RequestHandle get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// The base is joined with no separator, so exactly one side must supply the slash. Until
		// setBaseUrl succeeds the base is "" and url is used as given.
		url = withBaseUrl(url);
		logRequest(url, params);
		return client.get(url, params, responseHandler);
	}
	
	public static RequestHandle post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		url = withBaseUrl(url);
		logRequest(url, params);
		return client.post(url, params, responseHandler);
	}
	
	public static void setBaseUrl(String baseUrl) {
		// Null or empty input is ignored, and the previous base url stays in effect.
		if (baseUrl==null || baseUrl.equals("")) {
			Log.w(tag, "setBaseUrl failed : " + HttpHelper.baseUrl);
		} else {
			HttpHelper.baseUrl = baseUrl;
			Log.w(tag, "setBaseUrl " +HttpHelper.baseUrl);
		}
	}
	
	private static String withBaseUrl(String url) {
		return HttpHelper.baseUrl + url;
	}
	
	public static void logRequest(String url, RequestParams params) {
    String fullUrl = AsyncHttpClient.getUrlWithQueryString(true, url, params);
    String message = HttpHelper.tag + " request " + fullUrl;
	}
}
