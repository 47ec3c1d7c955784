/*
 * Reads a whole file as a list of lines, or replaces its contents with given lines, both in
 * ISO-8859-1, and turns any IOException into an UpdateException naming the file and the cause.
 */
package com.ibm.wsam.update.action.javaaction.custom.utils;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A text file read and written as a list of lines (without their line ends).
 */
public class TextFile {
	File file;
	public TextFile( String file) {
		this.file = new File( file);
	}
	public boolean exists() {
		return file.exists();
	}
	public ArrayList readLines() throws UpdateException {
		try {
			// ISO-8859-1 maps every byte to one char, so reading never fails on decoding and such
			// lines write back to the same bytes.
			return new ArrayList( Files.readAllLines( file.toPath(), StandardCharsets.ISO_8859_1));
		} catch (IOException e) {
			throw new UpdateException( "Failed to read file {0}: {1}", file, e);
		}
	}
	public void writeLines( Collection lines) throws UpdateException {
		StringBuffer text = new StringBuffer();
		Iterator iter = lines.iterator();
		while( iter.hasNext()) {
			// Each element, the last included, is followed by the platform line separator, and a
			// null element is written as the text null.
			text.append( String.valueOf( iter.next())).append( System.lineSeparator());
		}
		try {
			Files.write( file.toPath(), text.toString().getBytes( StandardCharsets.ISO_8859_1));
		} catch (IOException e) {
			throw new UpdateException( "Failed to write file {0}: {1}", file, e);
		}
	}
	public boolean delete() {
		return file.delete();
	}
}
