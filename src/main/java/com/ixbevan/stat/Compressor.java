/*
 * Deflates a byte array at the best compression level and returns the zlib stream with its first
 * and middle bytes XOR-flipped by fixed masks.
 */
package com.ixbevan.stat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

public class Compressor {
	public static byte[] compress(byte[] data) throws IOException {
		Deflater compressor = new Deflater();

		compressor.setLevel(Deflater.BEST_COMPRESSION);
		compressor.setInput(data);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
		compressor.finish();
		byte[] buf = new byte[2048];
		while (!compressor.finished()) {
			int count = compressor.deflate(buf);
			bos.write(buf, 0, count);
		}
		compressor.end();

		byte[] packed = bos.toByteArray();
		packed[0] ^= '$';
		
		// For a 10-byte result, mid is 5, the sixth byte; odd lengths round down, so 11 also gives
		// 5.
		int mid = packed.length/2;
		packed[mid] ^= 0x11;
		bos.close();
		return packed;
	}
}
