/*
 * Holds the byte offsets of the first and last index entries.
 */
package com.seldador.callshow.net;

final class IndexHeader {
	int firstOffset;
	final FileUtil owner;
	int lastOffset;

	IndexHeader(FileUtil owner) {
		this.owner = owner;
	}
}
