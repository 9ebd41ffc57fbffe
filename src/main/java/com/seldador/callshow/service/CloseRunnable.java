/*
 * Starts SystemBootService again, using the held service as the context; onDestroy posts it with a
 * one-second delay.
 */
package com.seldador.callshow.service;

import android.content.Intent;

/**
 * 重新启动服务的Runnable实现类
 *
 */
final class CloseRunnable implements Runnable {
	final SystemBootService service;
	
	CloseRunnable(SystemBootService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		Intent i = new Intent();
		i.setClass(service, SystemBootService.class);
		service.startService(i);
	}
}
