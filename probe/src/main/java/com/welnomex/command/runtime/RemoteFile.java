package com.welnomex.command.runtime;

/**
 * A file or folder of the server, or an entry of an archive, with the files below it as far
 * as it was read.
 */
public interface RemoteFile {
	String getName();
	String getMD5();
	RemoteFile[] getFiles();
}
