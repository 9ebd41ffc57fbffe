package com.seldador.callshow.view;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A plain GIF decoder: reads every frame of a GIF into a full-size bitmap with its own delay, and
 * hands them to GifView one after another, in a loop.
 */
final class GifDecoder {
	/** Used when a frame gives no delay, or when nothing is loaded. */
	private static final int DEFAULT_DELAY = 100;

	private final ArrayList frames = new ArrayList();
	private final ArrayList delays = new ArrayList();
	private int current = 0;

	private byte[] data;
	private int pos;

	/**
	 * Replaces what was loaded with the frames of the stream, and closes it. A stream that is null
	 * or not a GIF leaves no frames; a broken one keeps the frames read before the fault.
	 */
	final synchronized void read(InputStream is) {
		stop();
		if (is == null) {
			return;
		}
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				output.write(buffer, 0, n);
			}
			is.close();
			data = output.toByteArray();
			pos = 0;
			readFrames();
		} catch (IOException e) {
		} catch (RuntimeException e) {
			// a truncated file ends here
		}
		data = null;
	}

	private void readFrames() {
		if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
			return;
		}
		pos = 6;
		int width = readShort();
		int height = readShort();
		int packed = readByte();
		pos += 2;
		int[] globalTable = (packed & 0x80) != 0 ? readTable(2 << (packed & 7)) : null;
		int[] canvas = new int[width * height];
		int[] saved = null;
		int delay = 0, disposal = 0, transIndex = -1;
		int lastDisposal = 0, lastX = 0, lastY = 0, lastW = 0, lastH = 0;
		while (pos < data.length) {
			int block = readByte();
			if (block == 0x21) {
				int label = readByte();
				if (label == 0xF9) {
					pos++;
					int flags = readByte();
					delay = readShort() * 10;
					int index = readByte();
					transIndex = (flags & 1) != 0 ? index : -1;
					disposal = (flags >> 2) & 7;
				}
				skipBlocks();
			} else if (block == 0x2C) {
				int x = readShort(), y = readShort(), w = readShort(), h = readShort();
				int flags = readByte();
				int[] table = (flags & 0x80) != 0 ? readTable(2 << (flags & 7)) : globalTable;
				int minCodeSize = readByte();
				byte[] pixels = decodeLzw(readBlocks(), minCodeSize, w * h);
				// what the last frame asked to leave behind it
				if (lastDisposal == 2) {
					fill(canvas, width, height, lastX, lastY, lastW, lastH);
				} else if (lastDisposal == 3 && saved != null) {
					System.arraycopy(saved, 0, canvas, 0, canvas.length);
				}
				saved = disposal == 3 ? canvas.clone() : null;
				boolean interlaced = (flags & 0x40) != 0;
				for (int row = 0; row < h; row++) {
					int line = y + (interlaced ? interlacedRow(row, h) : row);
					for (int col = 0; col < w; col++) {
						int index = pixels[row * w + col] & 0xFF;
						if (index != transIndex && line < height && x + col < width && table != null
								&& index < table.length) {
							canvas[line * width + x + col] = table[index];
						}
					}
				}
				frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
				delays.add(Integer.valueOf(delay > 0 ? delay : DEFAULT_DELAY));
				lastDisposal = disposal;
				lastX = x;
				lastY = y;
				lastW = w;
				lastH = h;
				delay = 0;
				disposal = 0;
				transIndex = -1;
			} else {
				// the trailer, or anything that is not a GIF block
				break;
			}
		}
	}

	private static void fill(int[] canvas, int width, int height, int x, int y, int w, int h) {
		for (int line = y; line < y + h && line < height; line++) {
			for (int col = x; col < x + w && col < width; col++) {
				canvas[line * width + col] = 0;
			}
		}
	}

	/** The image row that the n-th decoded row of an interlaced image stands for. */
	private static int interlacedRow(int n, int h) {
		int[] starts = { 0, 4, 2, 1 };
		int[] steps = { 8, 8, 4, 2 };
		for (int pass = 0; pass < 4; pass++) {
			int rows = (h - starts[pass] + steps[pass] - 1) / steps[pass];
			if (n < rows) {
				return starts[pass] + n * steps[pass];
			}
			n -= Math.max(rows, 0);
		}
		return n;
	}

	private static byte[] decodeLzw(byte[] block, int minCodeSize, int count) {
		byte[] pixels = new byte[count];
		int clear = 1 << minCodeSize;
		int codeSize = minCodeSize + 1, next = clear + 2, prev = -1, first = 0;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		int bits = 0, datum = 0, out = 0, in = 0;
		while (out < count) {
			while (bits < codeSize) {
				if (in >= block.length) {
					return pixels;
				}
				datum |= (block[in++] & 0xFF) << bits;
				bits += 8;
			}
			int code = datum & ((1 << codeSize) - 1);
			datum >>= codeSize;
			bits -= codeSize;
			if (code == clear) {
				codeSize = minCodeSize + 1;
				next = clear + 2;
				prev = -1;
				continue;
			}
			if (code == clear + 1) {
				break;
			}
			if (prev == -1) {
				pixels[out++] = suffix[code];
				prev = first = code;
				continue;
			}
			int thisCode = code, top = 0;
			if (code >= next) {
				stack[top++] = (byte) first;
				code = prev;
			}
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xFF;
			stack[top++] = (byte) first;
			if (next < 4096) {
				prefix[next] = (short) prev;
				suffix[next] = (byte) first;
				next++;
				if (next == (1 << codeSize) && codeSize < 12) {
					codeSize++;
				}
			}
			prev = thisCode;
			while (top > 0 && out < count) {
				pixels[out++] = stack[--top];
			}
		}
		return pixels;
	}

	private int readByte() {
		return data[pos++] & 0xFF;
	}

	private int readShort() {
		return readByte() | (readByte() << 8);
	}

	private int[] readTable(int size) {
		int[] table = new int[size];
		for (int i = 0; i < size; i++) {
			table[i] = 0xFF000000 | (readByte() << 16) | (readByte() << 8) | readByte();
		}
		return table;
	}

	private byte[] readBlocks() {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int size;
		while ((size = readByte()) > 0) {
			output.write(data, pos, size);
			pos += size;
		}
		return output.toByteArray();
	}

	private void skipBlocks() {
		int size;
		while ((size = readByte()) > 0) {
			pos += size;
		}
	}

	/** The frame on show, or null when nothing is loaded. */
	final synchronized Bitmap getFrame() {
		return frames.isEmpty() ? null : (Bitmap) frames.get(current);
	}

	/** How long the frame on show stays, in milliseconds. */
	final synchronized int getDelay() {
		return delays.isEmpty() ? DEFAULT_DELAY : ((Integer) delays.get(current)).intValue();
	}

	/** Moves on to the next frame, back to the first after the last, and returns it. */
	final synchronized Bitmap nextFrame() {
		if (frames.isEmpty()) {
			return null;
		}
		current = (current + 1) % frames.size();
		return (Bitmap) frames.get(current);
	}

	/** Drops the frames. */
	final synchronized void stop() {
		frames.clear();
		delays.clear();
		current = 0;
	}
}
