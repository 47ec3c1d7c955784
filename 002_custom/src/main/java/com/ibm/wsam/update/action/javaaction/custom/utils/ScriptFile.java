/*
 * Edits variable assignments in a shell script held in memory: the constructor reads all the
 * lines, the lookup and set methods work on that list, and save writes it back to the same file.
 */
package com.ibm.wsam.update.action.javaaction.custom.utils;

import com.ibm.wsam.update.exception.UpdateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;

public class ScriptFile {
	ArrayList lines = new ArrayList();
	TextFile file;
	public ScriptFile( String file) throws UpdateException {
		this.file = new TextFile( file);
		lines = this.file.readLines();
	}
	public ArrayList getEnvVarLines( String name) {
		ArrayList varLines = new ArrayList();
		Iterator iter = lines.iterator();
		while( iter.hasNext()) {
			String line = (String) iter.next();
			// A line matches only when its trimmed text starts with name=, so an export prefix or
			// a longer name such as TEMPDIR does not match.
			if( line.trim().indexOf( name+"=")==0) {
				varLines.add( line);
			}
		}
		return varLines;
	}
	public ArrayList setEnvVarLines( String name, String newLine) {
		// A null newLine becomes a one-element list, so matching lines are set to an empty string
		// rather than removed.
		return setEnvVarLines( name, Arrays.asList( new Object[] {newLine}) ); 
	}
	public ArrayList setEnvVarLines( String name, Collection newLines) {
		ArrayList oldLines = new ArrayList();
		Object firstLine = null;
		Iterator newLinesIter = null;
		// A null or empty collection deletes every matching line.
		if( newLines!=null && !newLines.isEmpty()) {
			newLinesIter = newLines.iterator();
		}
		ListIterator iter = lines.listIterator();
		while( iter.hasNext()) {
			String line = (String) iter.next();
			if( line.trim().indexOf( name+"=")==0) {
				if( newLinesIter==null) {
					iter.remove();
				}
				else if (newLinesIter.hasNext()){
					Object newLine = newLinesIter.next(); 
					if( newLine==null) {
						newLine = "";
					}
					if( firstLine == null) {
						firstLine = newLine;
					}
					oldLines.add( line);
					iter.set( newLine);
				}
				else {
					// Once the new lines run out, each remaining match is set to the first new
					// line, e.g. three TEMP lines and new lines [x] give x, x, x.
					oldLines.add( line);
					iter.set( firstLine);
				}
			}
		}
		// Returns null when nothing was replaced, which includes the case where lines were only
		// removed; only then is the first new line appended, and any later new lines are dropped.
		if( oldLines.size() == 0) {
			oldLines = null;
			if( newLinesIter != null && newLinesIter.hasNext()) {
				lines.add( newLinesIter.next());
			}
		}
		return oldLines;
	}
	public void save() throws UpdateException {
		file.writeLines( lines);
	}
}
