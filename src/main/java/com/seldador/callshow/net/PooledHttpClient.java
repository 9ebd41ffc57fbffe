/*
 * HttpClient that forwards every method to a delegate built on a thread-safe connection pool with
 * fixed parameters. create sets the parameters, registers http on port 80 and https on port 443,
 * and wraps the pool. shutdown closes the pool's connections, so the client should not be used
 * after it. A static thread-local flag, read by ThreadGuardInterceptor, marks threads whose HTTP
 * requests are refused.
 */
package com.seldador.callshow.net;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

/**
 * 使用线程安全连接池的HttpClient，所有请求交给内部的委托对象执行
 */
public final class PooledHttpClient implements HttpClient {
	/**
	 * Holds Boolean.TRUE on threads whose requests ThreadGuardInterceptor rejects; an unset or
	 * false value lets requests through.
	 */
	static final ThreadLocal httpForbidden = new ThreadLocal();

	/**
	 * One shared interceptor instance; it reads the flag of whichever thread sends the request, so
	 * one instance serves every thread.
	 */
	static final HttpRequestInterceptor forbidInterceptor = new ThreadGuardInterceptor();

	private final HttpClient delegate;

	private PooledHttpClient(final ClientConnectionManager pool,
			final HttpParams httpParams) {
		// DelegateHttpClient receives this client, the pool and the parameters, and each execute,
		// getParams and getConnectionManager call below goes to it.
		delegate = new DelegateHttpClient(this, pool, httpParams);
	}

	/**
	 * Creates an HTTP client with 20 second connection and read timeouts,
	 * stale checking and redirects disabled, an 8 KB socket buffer and the
	 * given user agent.
	 * 
	 * @param userAgent User agent to use with HTTP requests
	 * @return Created HTTP client instance
	 */
	public static PooledHttpClient create(final String userAgent) {
		final HttpParams params = new BasicHttpParams();
		// With stale checking off, no extra read is done to test a pooled connection before each
		// request.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
		HttpConnectionParams.setSoTimeout(params, 20 * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		// Redirects are not followed, so a 3xx response reaches the caller, and
		// ImageLoader.download treats it like any non-200 status.
		HttpClientParams.setRedirecting(params, false);
		HttpProtocolParams.setUserAgent(params, userAgent);
		// 支持HTTP、HTTPS两种模式
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		// 使用线程安全的连接管理来创建HttpClient
		ClientConnectionManager con = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		// The same params object configures both the pool and the delegate.
		return new PooledHttpClient(con, params);
	}

	/**
	 * Shuts down the pool through the delegate's manager; ImageLoader.download calls this after
	 * each request because it creates a client per download.
	 */
	public final void shutdown() {
		getConnectionManager().shutdown();
	}

	/**
	 * 执行网络请求
	 */
	@Override
	public final Object execute(HttpHost target, HttpRequest request,
			ResponseHandler responseHandler) throws IOException {
		// Each execute overload passes its arguments unchanged to the delegate, so timeouts,
		// schemes and user agent come from the delegate's configuration.
		return delegate.execute(target, request, responseHandler);
	}

	/**
	 * 执行网络请求
	 */
	@Override
	public final Object execute(HttpHost target, HttpRequest request,
			ResponseHandler responseHandler, HttpContext context) throws IOException {
		return delegate.execute(target, request, responseHandler, context);
	}

	/**
	 * 执行网络请求
	 */
	@Override
	public final Object execute(HttpUriRequest request,
			ResponseHandler responseHandler) throws IOException {
		return delegate.execute(request, responseHandler);
	}

	/**
	 * 执行网络请求
	 */
	@Override
	public final Object execute(HttpUriRequest request,
			ResponseHandler responseHandler, HttpContext context) throws IOException {
		return delegate.execute(request, responseHandler, context);
	}

	/**
	 * 执行网络请求
	 */
	@Override
	public final HttpResponse execute(HttpHost target, HttpRequest request) throws IOException {
		return delegate.execute(target, request);
	}

	/**
	 * 执行网络请求
	 */
	@Override
	public final HttpResponse execute(HttpHost target, HttpRequest request,
			HttpContext context) throws IOException {
		return delegate.execute(target, request, context);
	}

	/**
	 * 执行网络请求
	 */
	@Override
	public final HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}

	/**
	 * 执行网络请求
	 */
	@Override
	public final HttpResponse execute(HttpUriRequest request,
			HttpContext context) throws IOException {
		return delegate.execute(request, context);
	}

	/**
	 * 获取连接池管理
	 */
	@Override
	public final ClientConnectionManager getConnectionManager() {
		// shutdown depends on this returning the delegate's manager.
		return delegate.getConnectionManager();
	}

	/**
	 * 获取请求参数
	 */
	@Override
	public final HttpParams getParams() {
		return delegate.getParams();
	}

}
