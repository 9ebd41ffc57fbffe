/*
 * Runnable that ImageLoader posts with a delay; running it empties both bitmap caches.
 */
package com.seldador.callshow.net;

final class CacheClearTask implements Runnable {
	final ImageLoader owner;

	CacheClearTask(ImageLoader owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.clearCaches();
	}
}
