package de.meldalio.mesh.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.meldalio.commons.logger.Logger;

/**
 * MD5 checksum of a file's content.
 */
public class Md5Checksum {

	private Md5Checksum() {
	}

	/**
	 * @param filePath path of the file to hash
	 * @return the MD5 of the file's bytes as 32 lower-case hex digits, or null when the file can
	 *         not be read
	 */
	public static String getMD5Checksum(String filePath) {
		if (filePath == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(filePath);
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (IOException e) {
			Logger.e("Md5Checksum", e);
		} catch (NoSuchAlgorithmException e) {
			Logger.e("Md5Checksum", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}
		return null;
	}

}
