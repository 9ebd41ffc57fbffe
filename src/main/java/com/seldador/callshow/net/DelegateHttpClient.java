package com.seldador.callshow.net;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;

/**
 * The client that PooledHttpClient hands every request to. Its processor also runs
 * PooledHttpClient.forbidInterceptor, so a thread that forbids HTTP is refused before sending.
 */
final class DelegateHttpClient extends DefaultHttpClient {
	final PooledHttpClient owner;

	DelegateHttpClient(PooledHttpClient owner, ClientConnectionManager pool, HttpParams params) {
		super(pool, params);
		this.owner = owner;
	}

	@Override
	protected final BasicHttpProcessor createHttpProcessor() {
		BasicHttpProcessor processor = super.createHttpProcessor();
		processor.addRequestInterceptor(PooledHttpClient.forbidInterceptor);
		return processor;
	}
}
