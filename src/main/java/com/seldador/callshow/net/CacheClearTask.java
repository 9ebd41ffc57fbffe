package com.seldador.callshow.net;

/**
 * Posted by ImageLoader.display; it empties both caches on the handler's thread.
 */
final class CacheClearTask implements Runnable {
	final ImageLoader owner;

	CacheClearTask(ImageLoader _owner) {
		owner = _owner;
	}

	@Override
	public final void run() {
		this.owner.clearCaches();
	}
}
