/*
 * Detects ADRM-protected EPUBs. checkForADRMEncription opens the zip at the given path, finds the
 * first entry whose lower-cased name ends with "encryption.xml", and hands its stream to
 * checkADRMnameSpace. That method SAX-parses the XML namespace-aware, with external entities off,
 * and reports whether XADRMHandler saw an element in the ADRM_XLMNS namespace. Every failure is
 * swallowed and reads as "not encrypted".
 */
package de.meldalio.mesh.util;

import com.meldalio.commons.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EpubUtils {

	private static final String ADRM_XLMNS = "http://ns.adobe.com/adept";
	private static final String ENCRYPTION_FILE_NAME = "encryption.xml";

	/**
	 * Sets adobe_xmlns once an element whose local name ends with "resource" has a namespace URI
	 * starting with ADRM_XLMNS. The flag stays true for the rest of the parse.
	 */
	private static class XADRMHandler extends DefaultHandler {

		public boolean adobe_xmlns = false;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if (localName.endsWith("resource") && uri.startsWith(ADRM_XLMNS)) {
				adobe_xmlns = true;
			}
		}
	}

	public static boolean checkADRMnameSpace(InputStream xInputStream) {
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		// Needed for startElement to receive a filled namespace URI and local name; without
		// namespace processing SAX may pass both as empty strings, and the check would never
		// match.
		parserFactory.setNamespaceAware(true);
		SAXParser parser = null;
		try {
			// With both entity features off, the parser does not fetch anything that the XML
			// references outside the archive.
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser = parserFactory.newSAXParser();
			XADRMHandler aDRMHandler = new XADRMHandler();
			parser.parse(xInputStream, aDRMHandler);
			// Only reached when the whole document parsed; a parse error after the flag was set
			// still ends in the catch and returns false.
			return aDRMHandler.adobe_xmlns;

		} catch (Exception e) {
			Logger.d(" checkXFileStructure failed with e=" + e.getMessage());
		} finally {
			try {
				if (xInputStream != null) {
					xInputStream.close();
				}
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Returns true only when such an entry exists and its XML contains the marker element. A
	 * missing entry, an unreadable archive or a parse error all give false. Lower-casing the name
	 * means "META-INF/Encryption.xml" is found as well.
	 */
	public static boolean checkForADRMEncription(String path) {
		boolean isContentEncrypted = false;
		ZipFile zipFile = null;
		try {

			zipFile = new ZipFile(new File(path), ZipFile.OPEN_READ);

			Enumeration<?> z = zipFile.entries();
			while (z.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) z.nextElement();
				if (entry != null && entry.getName().toLowerCase().endsWith(ENCRYPTION_FILE_NAME)) {
					isContentEncrypted = checkADRMnameSpace(zipFile.getInputStream(entry));
					break;
				}
			}
		} catch (Exception e) {
			// Suppress Exception
		} finally {
			try {
				if (zipFile != null) {
					zipFile.close();
				}
			} catch (IOException e) {
				// Suppress Exception
			}
		}
		return isContentEncrypted;
	}

}
