package com.welnomex.common.xml;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the version and the build level from a WebSphere product version file (BASE.product,
 * ND.product): the text of the first element of the given tag, and the "level" attribute of
 * its "build-info" element.
 */
public class XMLWasUtil {
	private String version_ = null;
	private String build_ = null;

	/**
	 * @param filePath the version file
	 * @param tagName  the element that holds the version, e.g. "version"
	 */
	public XMLWasUtil(String filePath, String tagName) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(filePath));
			NodeList versions = doc.getElementsByTagName(tagName);
			if (versions.getLength() > 0) {
				version_ = versions.item(0).getTextContent().trim();
			}
			NodeList builds = doc.getElementsByTagName("build-info");
			if (builds.getLength() > 0) {
				String level = ((Element) builds.item(0)).getAttribute("level");
				build_ = level.length() > 0 ? level : null;
			}
		} catch (Exception e) {
			// no readable version file: version and build stay unknown
		}
	}

	/** @return the version, or null if the file does not give it */
	public String getVersion() {
		return version_;
	}

	/** @return the build level, or null if the file does not give it */
	public String getBuild() {
		return build_;
	}
}
