package com.seldador.callshow.net;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream whose skip() keeps skipping until the requested number of
 * bytes has been skipped or the end of the stream is reached.
 */
final class SkippingInputStream extends FilterInputStream {
    
	public SkippingInputStream(InputStream in) {
        super(in);
    }
	
	@Override
	public final long skip(long n) throws IOException {
        long skipped = 0;
        while (skipped < n) {
            long result = in.skip(n - skipped);
            // A zero result can happen before the end of the stream. Reading one byte tells a real
            // end apart from a stall, and that byte counts as skipped.
            if (result == 0L) {
                // Check for EOF
                if (read() < 0) {
                    break;
                }
                result = 1;
            }
            skipped += result;
        }
        return skipped;
    }
}
