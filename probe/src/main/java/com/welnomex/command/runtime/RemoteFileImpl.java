/*
 * Holds one node of a file tree, which RemoteFileSystem fills with size, folder flag, children and
 * digest, and which toString shows as archive entry, folder or sized file.
 */
package com.welnomex.command.runtime;

/**
 * A file or folder of the server, or an entry of an archive.
 */
public class RemoteFileImpl implements RemoteFile {
	private final String name_;
	private boolean directory_;
	private boolean archiveEntry_;
	private long size_;
	private String md5_;
	private RemoteFileImpl[] files_;

	/**
	 * With only a name, size stays 0 and both flags false, so toString gives "name (0 bytes)".
	 */
	public RemoteFileImpl(String name) {
		name_ = name;
	}

	RemoteFileImpl(String name, boolean directory, long size) {
		name_ = name;
		directory_ = directory;
		size_ = size;
	}

	public String getName() {
		return name_;
	}

	public void setArchiveEntry(boolean archiveEntry) {
		archiveEntry_ = archiveEntry;
	}

	public String getMD5() {
		return md5_;
	}

	void setMD5(String md5) {
		md5_ = md5;
	}

	public RemoteFile[] getFiles() {
		return files_;
	}

	public void setFiles(RemoteFileImpl[] files) {
		files_ = files;
	}

	public String toString() {
		// The archive flag takes precedence over the folder flag; e.g. a 120-byte file a.txt shows
		// as "a.txt (120 bytes)".
		return archiveEntry_ ? name_ + " (archive entry)" : directory_ ? name_ + "/" : name_ + " (" + size_ + " bytes)";
	}
}
