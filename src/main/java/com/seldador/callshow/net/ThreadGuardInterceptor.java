/*
 * Request interceptor that throws a RuntimeException before any request sent on a thread whose
 * PooledHttpClient.httpForbidden value is Boolean.TRUE.
 */
package com.seldador.callshow.net;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * 网络请求拦截类
 */
final class ThreadGuardInterceptor implements HttpRequestInterceptor {
	public final void process(final HttpRequest request, final HttpContext context) {
		if (Boolean.TRUE.equals(PooledHttpClient.httpForbidden.get())) {
			throw new RuntimeException("This thread forbids HTTP requests");
		}
	}
}
