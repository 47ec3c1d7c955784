package com.welnomex.command.runtime;

/**
 * A file or folder of the server, or an entry of an archive.
 */
public class RemoteFileImpl implements RemoteFile {
	private final String name_;
	private boolean directory_;
	private boolean archiveEntry_;
	private long size_;
	private long lastModified_;
	private String md5_;
	private RemoteFileImpl[] files_;

	public RemoteFileImpl(String name) {
		name_ = name;
	}

	RemoteFileImpl(String name, boolean directory, long size, long lastModified) {
		name_ = name;
		directory_ = directory;
		size_ = size;
		lastModified_ = lastModified;
	}

	public String getName() {
		return name_;
	}

	public boolean isDirectory() {
		return directory_;
	}

	public boolean isArchiveEntry() {
		return archiveEntry_;
	}

	public void setArchiveEntry(boolean archiveEntry) {
		archiveEntry_ = archiveEntry;
	}

	public long getSize() {
		return size_;
	}

	public long getLastModified() {
		return lastModified_;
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
		return name_ + (directory_ ? "/" : " (" + size_ + " bytes)");
	}
}
