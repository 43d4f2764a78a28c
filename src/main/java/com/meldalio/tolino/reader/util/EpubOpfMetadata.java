/*
 * Reads an EPUB zip once, at construction. It finds the first entry ending in .opf, parses it as
 * XML, and stores the OPF name, the package version and the cover href. If any step fails, all
 * three are set to "?". Callers then read the version, and through getCoverImagePath a cover path
 * resolved against the OPF's own folder. getCoverImageBitmap reopens the zip on every call to
 * decode that entry.
 */
package com.meldalio.tolino.reader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * provides access to Open Packaging Format metadata of an Epub Package file.
 * Epub package file is a zip file containing all images, styles and html-files of the book.
 * 
 * @see Epub3Document
 *
 */
public class EpubOpfMetadata {
	private static final String OPF_FILENAME_EXTENSION = ".opf";
	private static final String TAG = EpubOpfMetadata.class.getSimpleName();
	private final File mEpubFile;
	private String mOpfFilename;
	private String mVersionString;
	private String mCoverImagePath;

	public EpubOpfMetadata(final File file) {
		mEpubFile = file;
		Log.i(TAG, "[OPF]: reading open packaging format metadata from file: " + file.getAbsolutePath());
		// This also overwrites an OPF name that was already found, so a package that was only
		// partly read reports "?" for everything.
		if (scanFileForMetadata() == false) {
			mOpfFilename = "?";
			mVersionString = "?";
			mCoverImagePath = "?";
		}
		Log.i(TAG, "[OPF]: opfFilename: " + getOpfFilename());
		Log.i(TAG, "[OPF]: versionString: " + getVersion());
		Log.i(TAG, "[OPF]: coverImagePath: " + getCoverImagePath());
	}

	/**
	 * Returns empty text both when the expression matches nothing and when evaluation throws, so
	 * callers test isEmpty rather than catching.
	 */
	private String evaluateXPath(final XPath xPath, final Document document, final String xPathExpression) {
		String result = "";
		try {
			result = xPath.evaluate(xPathExpression, document);
		} catch (final XPathExpressionException e) {
			Log.w(TAG, "[OPF]: unable to evaluate xpath expression \"" + xPathExpression + "\", substituting with \"?\"", e);
		}
		return result;
	}

	/**
	 * Reopens the zip and decodes the entry whose name exactly equals getCoverImagePath(). Returns
	 * null when no entry matches, decoding fails or the zip can't be read. The finally block
	 * closes the zip in every case.
	 */
	public Bitmap getCoverImageBitmap() {
		Bitmap result = null;
		Log.i(TAG, "[OPF]: reading cover image from file: " + mEpubFile);
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(mEpubFile, ZipFile.OPEN_READ);
			final Enumeration entries = zipFile.entries();
			final String coverImagePath = getCoverImagePath();
			while (entries.hasMoreElements()) {
				ZipEntry zipEntry = (ZipEntry) entries.nextElement();
				if (zipEntry == null) {
					continue;
				}
				// Only the first matching entry is tried; the loop stops after it whether or not
				// decoding succeeded.
				if (zipEntry.getName().equals(coverImagePath)) {
					result = BitmapFactory.decodeStream(zipFile.getInputStream(zipEntry));
					if (result == null) {
						Log.w(TAG, "[OPF]: unable to read cover-image");
					} else {
						Log.i(TAG, "[OPF]: cover image read successfully, dimensions: " + result.getWidth() + "x" + result.getHeight());
					}
					break;
				}
			}
		} catch (final ZipException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Joins the OPF's parent directory and the cover href with File.separatorChar. For example,
	 * OPF "OEBPS/content.opf" and href "images/cover.jpg" give "OEBPS/images/cover.jpg". An OPF at
	 * the zip root has no parent, so the href is returned as it is. After a failed scan, "?" has
	 * no parent either, so the result is "?".
	 */
	public String getCoverImagePath() {
		final StringBuilder builder = new StringBuilder();
		final File opfFile = new File(mOpfFilename);
		final String parentDirectory = opfFile.getParent();
		if (parentDirectory != null) {
			builder.append(opfFile.getParent());
			builder.append(File.separatorChar);
		}
		builder.append(mCoverImagePath);
		return builder.toString();
	}

	public String getOpfFilename() {
		return mOpfFilename;
	}

	public EpubVersion getVersion() {
		return EpubVersion.parse(mVersionString);
	}

	public String getVersionString() {
		return mVersionString;
	}

	/**
	 * Returns true as soon as the document parses, even if both fields end up empty. Only parse,
	 * I/O and parser-setup errors return false, and a null stream returns false without any
	 * parsing.
	 */
	private boolean readMetadataFromStream(final InputStream stream) {
		boolean result = false;
		if (stream != null) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// do not expand entity references coming from the book file
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				// external entities and DTDs are never loaded, they resolve to empty content
				builder.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(final String publicId, final String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				Document document = builder.parse(stream);
				XPath xPath = XPathFactory.newInstance().newXPath();

				mVersionString = evaluateXPath(xPath, document, "//package/@version");
				// EPUB 3 marks the cover with a manifest item whose properties attribute contains
				// cover-image.
				mCoverImagePath = evaluateXPath(xPath, document, "//package/manifest/item[contains(@properties,'cover-image')]/@href");
				// Falls back to the EPUB 2 convention, where a meta named cover holds the manifest
				// id whose href is the image. If that id is empty, the second query looks for an
				// item with an empty id.
				if (mCoverImagePath.isEmpty() == true) {
					final String coverImageElementId = evaluateXPath(xPath, document, "//package/metadata/meta[@name='cover']/@content");
					mCoverImagePath = evaluateXPath(xPath, document, "//package/manifest/item[@id='" + coverImageElementId + "']/@href");
				}
				result = true;
			} catch (final SAXException e) {
				Log.w(TAG, "[OPF]: error parsing xml file: ", e);
			} catch (final IOException e) {
				Log.w(TAG, "[OPF]: unable to access file", e);
			} catch (final ParserConfigurationException e) {
				Log.w(TAG, "[OPF]: invalid xml parser configuration", e);
			}
		}
		return result;
	}

	/**
	 * Takes the first entry, in zip order, whose name ends with .opf and stops there, so any
	 * further OPF files are ignored. Returns false when no such entry exists or the zip can't be
	 * opened.
	 */
	private boolean scanFileForMetadata() {
		boolean result = false;
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(mEpubFile, ZipFile.OPEN_READ);
			final Enumeration entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry zipEntry = (ZipEntry) entries.nextElement();
				if (zipEntry != null) {
					if (zipEntry.getName().endsWith(OPF_FILENAME_EXTENSION)) {
						mOpfFilename = zipEntry.getName();
						Log.i(TAG, "[OPF]: found opf file: " + mOpfFilename);
						result = readMetadataFromStream(zipFile.getInputStream(zipEntry));
						break;
					}
				}
			}
		} catch (final ZipException e) {
			Log.w(TAG, "[OPF]: unable to read Open Packaging Format metadata:", e);
			result = false;
		} catch (final IOException e) {
			Log.w(TAG, "[OPF]: unable to read Open Packaging Format metadata:", e);
			result = false;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (final IOException e) {
					Log.w(TAG, "[OPF]: unable to close epub3 package", e);
				}
			}
		}
		return result;
	}
}
