/*
 * Holds the database's record strings. load reads a length-prefixed byte block, and getRecord
 * splits it on commas once, then returns the entry at an index, or null when the index is out of
 * range.
 */
package com.seldador.callshow.net;

import java.io.IOException;
import java.io.RandomAccessFile;

final class PhoneRecordTable {
	final FileUtil owner;

	private String data;

	private String[] records;

	public PhoneRecordTable(FileUtil owner) {
		this(owner, "");
	}

	private PhoneRecordTable(FileUtil owner, String data) {
		this.owner = owner;
		this.data = data;
		records = null;
	}

	/*
	 *  获得一个序号对应的记录，序号无效时返回null
	 */
	public final String getRecord(int index) {
		if (records == null) {
			records = data.split(",");
		}
		if ((index < 0) || (records == null) || (index >= records.length)) {
			return null;
		}

		return records[index];
	}

	/*
	 * 从二进制文件中读取字符串
	 */
	public final void load(RandomAccessFile file) throws IOException {
		int recordSize = file.readInt();
		byte buffer[] = new byte[recordSize];
		file.read(buffer);
		// Decoded with the platform default charset.
		data = new String(buffer);
	}
}
