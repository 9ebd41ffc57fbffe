/*
 * One 12-byte index record read by binarySearch: where a key range starts, its length and its
 * record index.
 */
package com.seldador.callshow.net;

final class IndexEntry {

	final FileUtil owner;
	long key;
	int count;
	int index;

	public IndexEntry(FileUtil owner) {
		this.owner = owner;
		key = 0L;
		count = 0;
		index = 0;
	}

	// 比较value与[key, key + count)区间：在之前返回-1，在之内返回0，在之后返回1
	public final int compareKey(long value) {
		// For example, key=100 and count=5 give 0 for 100 to 104 and 1 for 105.
		return value < key ? -1 : value >= key + count ? 1 : 0;
	}
}
