package com.ralvodor.publish;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The cloud storage ETag of a file: SHA-1 over 4 MB blocks. A file of one block gives 0x16 + its
 * SHA-1, a larger one 0x96 + the SHA-1 of the blocks' SHA-1s, both in URL-safe Base64.
 */
public class QETag {

	private static final int BLOCK_SIZE = 4 * 1024 * 1024;

	/** The ETag of the file at this path, or null when it can't be read. */
	public String calcETag(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			MessageDigest all = MessageDigest.getInstance("SHA-1");
			byte[] buffer = new byte[BLOCK_SIZE];
			byte[] firstBlockSha = null;
			int blocks = 0;
			while (true) {
				int filled = 0;
				int read;
				while (filled < BLOCK_SIZE && (read = in.read(buffer, filled, BLOCK_SIZE - filled)) != -1) {
					filled += read;
				}
				if (filled == 0 && blocks > 0) {
					break;
				}
				MessageDigest block = MessageDigest.getInstance("SHA-1");
				block.update(buffer, 0, filled);
				byte[] sha = block.digest();
				if (blocks == 0) {
					firstBlockSha = sha;
				}
				all.update(sha);
				blocks++;
				if (filled < BLOCK_SIZE) {
					break;
				}
			}
			byte[] result = new byte[21];
			if (blocks <= 1) {
				result[0] = 0x16;
				System.arraycopy(firstBlockSha, 0, result, 1, 20);
			} else {
				result[0] = (byte) 0x96;
				System.arraycopy(all.digest(), 0, result, 1, 20);
			}
			return Base64.encodeToString(result, Base64.URL_SAFE | Base64.NO_WRAP);
		} catch (IOException | NoSuchAlgorithmException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
