package com.welnomex.command.runtime;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Reads files and folders of the server's file system into RemoteFiles.
 */
public class RemoteFileSystem {

	/**
	 * @param path  a file or folder
	 * @param depth 0 reads the file alone, 1 also lists a folder's entries, 2 also lists theirs, and so on
	 * @return the file as read
	 */
	public static RemoteFileImpl getRemoteFile(String path, int depth) {
		return read(new File(path), depth, false);
	}

	/**
	 * Reads a file again, to the given depth, with the MD5 digest of each file when asked.
	 */
	public static RemoteFile getRemoteFile(RemoteFile file, int depth, boolean performMD5) {
		return read(new File(file.getName()), depth, performMD5);
	}

	private static RemoteFileImpl read(File file, int depth, boolean performMD5) {
		RemoteFileImpl result = new RemoteFileImpl(file.getPath(), file.isDirectory(), file.length());
		if (file.isDirectory() && depth > 0) {
			File[] entries = file.listFiles();
			if (entries != null) {
				Arrays.sort(entries);
				RemoteFileImpl[] files = new RemoteFileImpl[entries.length];
				for (int i = 0; i < entries.length; i++) {
					files[i] = read(entries[i], depth - 1, performMD5);
				}
				result.setFiles(files);
			}
		} else if (performMD5 && file.isFile()) {
			result.setMD5(md5(file));
		}
		return result;
	}

	private static String md5(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			InputStream in = new FileInputStream(file);
			try {
				for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
					digest.update(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			StringBuffer hex = new StringBuffer();
			byte[] sum = digest.digest();
			for (int i = 0; i < sum.length; i++) {
				hex.append(Integer.toHexString((sum[i] & 0xff) | 0x100).substring(1));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
