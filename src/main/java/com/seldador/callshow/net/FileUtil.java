/*
 * Looks up the location text for a phone number in a binary database copied from a raw resource to
 * external storage, and reads and writes cached image files in a data folder there. queryNumber
 * turns the number into one or more numeric keys. lookup opens the database once, reading two
 * header offsets and a comma-separated record table. binarySearch then walks 12-byte index entries
 * between those offsets to get a record index. The open file, header and table stay on the
 * singleton after the first lookup.
 */
package com.seldador.callshow.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.seldador.callshow.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * 文件读取类
 */
public final class FileUtil {

	private static FileUtil instance = null;

	private static Context appContext;

	private IndexHeader header = null;

	private PhoneRecordTable records = null;

	private RandomAccessFile dbFile = null;

	private static String baseDir = ((Environment.getExternalStorageState()
			.equals(Environment.MEDIA_MOUNTED))) ? Environment
			.getExternalStorageDirectory().getPath()
			+ "/IphoneShow/" : "/sdcard/IphoneShow/";

	private static String datDir = baseDir + "dat/";

	private static String dataDir = baseDir + "data/";

	public static String apkDir = baseDir + "apk/";

	private static String dbFileName = "phonedb.dat";

	/*
	 * 用二分法查找偏移量
	 */
	private int binarySearch(RandomAccessFile file, long min, long max,
			long key, boolean nearest) throws IOException {
		IndexEntry entry = new IndexEntry(this);
		for (;;) {
			// Rounds the midpoint down to a whole entry counted from min; e.g. min=100, max=160
			// gives (60/12/2)*12 = 24, so mid=124, the third entry.
			long mid = min + ((max - min) / 12 / 2) * 12;
			file.seek(mid);
			entry.key = file.readLong();
			int value = file.readInt();
			// The upper 16 bits give how many consecutive keys the entry covers, and the lower 16
			// bits give the record index.
			entry.count = (value >> 16);
			entry.index = (value & 0xFFFF);
			// A key past this entry's range moves min above mid, a key inside it returns the
			// record index, and a key before it moves max below mid.
			if (entry.compareKey(key) > 0) {
				min = (mid + 12);
			} else {
				if (entry.compareKey(key) >= 0) {
					return entry.index;
				}
				max = (mid - 12);
			}
			// When nearest is true, a miss returns the index of the last entry probed instead of -1.
			if (min > max) {
				if (nearest)
					return entry.index;
				return -1;

			}
		}
	}

	// 单例方法
	public synchronized static FileUtil getInstance(Context context) {
		// Only the first call's context is kept, and extractDbFile later opens the raw resource
		// through it.
		if (instance == null) {
			instance = new FileUtil();
			appContext = context;
		}
		return instance;
	}

	/*
	 * 根据电话号码在文件中读取数据
	 */
	private String lookup(long key, boolean nearest) {
		String str;
		try {
			// The database is opened and its header and record table are read only once; later
			// lookups reuse the open file and seek between the header offsets.
			if (dbFile == null) {
				// With storage unmounted extractDbFile returns null, this constructor throws, and
				// the catch yields an empty string, so the next lookup tries again.
				dbFile = new RandomAccessFile(extractDbFile(appContext), "r");
				header = new IndexHeader(this);
				header.firstOffset = dbFile.readInt();
				header.lastOffset = dbFile.readInt();
				records = new PhoneRecordTable(this);
				records.load(dbFile);
			}
			int index = binarySearch(dbFile, header.firstOffset,
					header.lastOffset, key, nearest);
			// A miss without nearest gives -1, for which getRecord returns null; queryNumber takes
			// that null as the cue to try its next key.
			str = records.getRecord(index);
		} catch (Exception e) {
			e.printStackTrace();
			str = "";
		}
		return str;
	}

	/**
	 * 保存图片
	 */
	public static void saveBitmap(Bitmap bm, String imageName) {
		// Writes the bitmap as a PNG into the data folder under the given name, creating the
		// folder first; any failure is only logged.
		File dirFile = new File(dataDir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File myCaptureFile = new File(dataDir + imageName);
		try {
			myCaptureFile.createNewFile();
			try (FileOutputStream fso = new FileOutputStream(myCaptureFile)) {
				bm.compress(Bitmap.CompressFormat.PNG, 100, fso);
				fso.flush();
			}
		} catch (Exception e) {
			Log.e("D", "save error!!");
		}
	}

	public static void saveStream(InputStream is, String imageName) {
		File dirFile = new File(dataDir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File myCaptureFile = new File(dataDir + imageName);
		try {
			myCaptureFile.createNewFile();
			// readAll also closes the input stream, so the caller must not reuse it.
			byte[] data = readAll(is);
			FileOutputStream fos = new FileOutputStream(myCaptureFile);
			fos.write(data);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static byte[] readAll(InputStream input) throws IOException {
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int n = 0;
		// Copies in 1 KB chunks until read returns -1; an empty stream gives an empty array.
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
		}
		output.close();
		input.close();
		return output.toByteArray();
	}

	/*
	 * 将raw中的号码库复制到SD卡上（去掉第一个字节），返回该文件；SD卡不可用时返回null
	 */
	public static File extractDbFile(Context context) {
		File file = null;
		if (android.os.Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// 创建存放dat文件路径
			File dir = new File(datDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file = new File(datDir + dbFileName);
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// The copy runs only when the file is absent, so an existing file is returned
				// without being compared to the resource.
				if (!file.exists()) {
					// 创建dat文件
					file.createNewFile();

					is = context.getResources().openRawResource(
							R.raw.phonedb); // 得到数据库的输入流
					byte byte_buffer[] = new byte[1];
					byte buffer[] = new byte[1024];
					fos = new FileOutputStream(file);// 用输出流写到SD卡上面
					int bufferCount = -1;
					// 去掉第一个字节
					is.read(byte_buffer);
					// What follows the dropped byte is copied as is, so the file starts with the
					// two header ints that lookup reads first.
					while (true) {
						bufferCount = is.read(buffer);
						if (bufferCount == -1) {
							break;
						}
						fos.write(buffer, 0, bufferCount);
					}
					 fos.flush();
					// 结束写入
					 fos.close();
					is.close();

				}
			} catch (Exception e) {
				e.printStackTrace();
				// the streams are closed and a partial copy is dropped, so the next lookup copies again
				try {
					if (fos != null) fos.close();
					if (is != null) is.close();
				} catch (IOException ignored) {
				}
				file.delete();
			}
		}
		// Null means external storage is not mounted.
		return file;
	}

	public static InputStream openImageStream(String imageName) {
		// 打开该图片文件
		FileInputStream fis = null;
		// A null name returns null without touching the folder; a missing file is logged and also
		// gives null, and the caller owns and closes the stream.
		if (imageName != null) {
			File dirFile = new File(dataDir);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			File myCaptureFile = new File(dataDir + imageName);
			try {
				fis = new FileInputStream(myCaptureFile);
			} catch (Exception e) {
				Log.e("D", "this name image file not found!!");
				fis = null;
			}
		}
		return fis;
	}

	public static Bitmap loadBitmap(String imageName) {
		// 判断是否存在该图片文件
		File dirFile = new File(dataDir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File myCaptureFile = new File(dataDir + imageName);
		Bitmap bm = null;
		// Only an existing regular file is decoded; otherwise, or on a read failure, the result is
		// null, which ImageLoader.display treats as a miss.
		if (myCaptureFile.isFile()) {
			try {
				FileInputStream fis = new FileInputStream(myCaptureFile);
				bm = BitmapFactory.decodeStream(fis);
				fis.close();
			} catch (Exception e) {
				Log.e("D", "this name image file not found!!");
			}
		}
		return bm;
	}

	// 检索对应号码的归属地
	public final String queryNumber(String numStr) {
		// Exact lookup only, so a number with no matching range gives null rather than a
		// neighbouring record.
		return queryNumber(numStr, false);
	}

	/**
	 * number must not be null. For example, "+8613812345678" loses "+" and "86", then tries
	 * 13812345, then 13812345678, then 1381234.
	 */
	public final String queryNumber(String number, boolean nearest) {
		// 过滤数字长度
		if (number.trim().length() <= 3) {
			// Three characters or fewer after trimming give an empty string before any lookup.
			return "";
		}
		// The untrimmed number is edited, so leading or trailing spaces later fail the digit check
		// and give an empty string.
		StringBuffer stringBuffer = new StringBuffer(number);
		String str = "";
		// 删除第1位的+号
		if ('+' == stringBuffer.charAt(0)) {
			stringBuffer.deleteCharAt(0);
		}
		// 删除第1、2位的86
		if (('8' == stringBuffer.charAt(0))
				&& ('6' == stringBuffer.charAt(1))) {
			stringBuffer.delete(0, 2);
		}
		// separators or other non-digits give an empty string, as at the end
		if (!stringBuffer.toString().matches("\\d+")) {
			return str;
		}

		// 将固定电话(以0开头的)区号和真实号码分离
		if ('0' == stringBuffer.charAt(0)) {
			// For a landline, the leading 0 is dropped and at most three area-code digits are
			// kept. For example, 01087654321 first tries key 108, and on a miss falls back to 10
			// below.
			stringBuffer.deleteCharAt(0);
			// 取区号,最长4位，这里取3位数，其中首位已经删除了
			if (stringBuffer.length() >= 3) {
				stringBuffer.delete(3, stringBuffer.length());
			}
			long value = Long.valueOf(stringBuffer.toString());

			str = lookup(value, false);
			if (str != null) {
				return str;
			}

			// 再取两位区号
			if (stringBuffer.length() >= 2) {
				stringBuffer.delete(2, stringBuffer.length());
			}
		} else if (('1' == stringBuffer.charAt(0)) && stringBuffer.length() > 7) {
			// 判断号归属地，先按前8位查找，再按整个号码查找
			long value = Long.valueOf(stringBuffer.substring(0, 8));
			// Only numbers that start with 1 and have more than seven digits take this path; other
			// numbers go to the final lookup with all their digits.
			str = lookup(value, false);
			if (str != null) {
				return str;
			}

			value = Long.valueOf(stringBuffer.toString());
			str = lookup(value, false);
			if (str != null) {
				return str;
			}

			// 否则按7位查找
			if (stringBuffer.length() > 7) {
				stringBuffer.delete(7, stringBuffer.length());
			}
		}
		// 有非数字时返回空串
		str = "";
		// The digit check has already passed, so this parse fails only when the digits do not fit
		// in a long.
		try {
			Long.parseLong(stringBuffer.toString());
		} catch (Exception e) {
			return str;
		}
		long key = Long.valueOf(stringBuffer.toString());
		// Only this last key may take a nearest match; every earlier attempt is exact.
		if (nearest) {
			str = lookup(key, true);
		} else {
			str = lookup(key, false);
		}
		return str;
	}
}
