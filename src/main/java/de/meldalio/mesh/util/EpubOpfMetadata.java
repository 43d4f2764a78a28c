/*
 * Reads package metadata from an EPUB zip. The constructor opens the archive once, takes the first
 * entry whose name ends in ".opf", parses it into a DOM and pulls out the package version and
 * cover image href with XPath. The results are kept in the m-fields, and when any step fails all
 * three are set to "?", so the getters never see null after construction. getCoverImagePath joins
 * the href onto the OPF's directory, and getCoverImageBitmap reopens the archive on every call to
 * decode the entry with that exact name. checkADRMnameSpace and XADRMHandler scan a separate XML
 * stream for an element in the ADRM_XLMNS namespace.
 */
package de.meldalio.mesh.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.meldalio.commons.logger.Logger;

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
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EpubOpfMetadata {

  private final static String TAG = EpubOpfMetadata.class.getSimpleName();

  /**
   * Matched case-sensitively against zip entry names in scanFileForMetadata, so "content.OPF"
   * would not be picked up.
   */
  private final static String OPF_FILENAME_EXTENSION = ".opf";

  public final static String ENCRYPTION_FILE_NAME = "encryption.xml";

  /**
   * Used as a prefix rather than an exact value: XADRMHandler accepts any namespace URI that
   * starts with it.
   */
  private final static String ADRM_XLMNS = "http://ns.adobe.com/adept";

  /**
   * Only the file is kept; each read opens and closes its own ZipFile, so no archive handle stays
   * open between calls.
   */
  private final File mEpubFile;
  private String mOpfFilename;
  /**
   * The href exactly as written in the manifest, which is relative to the OPF's directory rather
   * than to the archive root.
   */
  private String mCoverImagePath;
  private String mVersionString;

  private boolean isContentEncrypted = false;

  public EpubOpfMetadata(File epubFile) {
    mEpubFile = epubFile;
    Log.i(TAG, "[OPF]: reading open packaging format metadata from file: " + epubFile.getAbsolutePath());
    // scanFileForMetadata can fail after assigning some fields, for example when the OPF is found
    // but cannot be parsed. All three are overwritten together so that they stay consistent.
    if (!scanFileForMetadata()) {
      mOpfFilename = "?";
      mVersionString = "?";
      mCoverImagePath = "?";
    }
    Log.i(TAG, "[OPF]: opfFilename: " + getOpfFilename());
    // getVersion parses the stored string, so a "?" here logs VERSION_NOT_SUPPORTED.
    Log.i(TAG, "[OPF]: versionString: " + getVersion());
    Log.i(TAG, "[OPF]: coverImagePath: " + getCoverImagePath());
  }

  /**
   * Returns the string value of the expression against doc, or an empty string when evaluation
   * throws. An expression that matches no node also yields an empty string, so callers test
   * isEmpty rather than null.
   */
  private String evaluateXPath(final XPath xPath, final Document doc, final String xPathExpression) {
    String evaluatedValue = "";
    try {
      evaluatedValue = xPath.evaluate(xPathExpression, doc);
    } catch (XPathExpressionException e) {
      Log.w(TAG, "[OPF]: unable to evaluate xpath expression \"" + xPathExpression + "\", substituting with \"?\"", e);
    }
    return evaluatedValue;
  }

  /**
   * Returns null when the archive can't be opened, when no entry name equals getCoverImagePath()
   * exactly (case-sensitive), or when the bytes don't decode as an image. It stops at the first
   * matching entry.
   */
  public Bitmap getCoverImageBitmap() {
    Bitmap coverImageBitmap = null;
    Log.i(TAG, "[OPF]: reading cover image from file: " + mEpubFile);
    ZipFile zipFile = null;
    try {
      zipFile = new ZipFile(mEpubFile, ZipFile.OPEN_READ);
      Enumeration<?> zipEntries = zipFile.entries();
      // Computed once before the loop. After failed metadata reading it is "?", which only an
      // entry literally named "?" could match.
      final String coverImagePath = getCoverImagePath();
      while (zipEntries.hasMoreElements()) {
        ZipEntry zipEntry = (ZipEntry) zipEntries.nextElement();
        if (zipEntry != null && zipEntry.getName().equals(coverImagePath)) {
          InputStream inputStream = zipFile.getInputStream(zipEntry);
          if (inputStream == null) {
            Log.w(TAG, "[OPF]: inputStream unable to read cover-image");
          } else {
            coverImageBitmap = BitmapFactory.decodeStream(inputStream);
            if (coverImageBitmap == null) {
              Log.w(TAG, "[OPF]: unable to read cover-image");
            } else {
              Log.i(TAG, "[OPF]: cover image read successfully, dimensions: " + coverImageBitmap.getWidth() + "x"
                + coverImageBitmap.getHeight());
            }
          }
          break;
        }
      }
      // The finally block closes the file again; closing an already closed ZipFile has no effect,
      // so that second call only matters when an exception skipped this one.
      zipFile.close();
    } catch (ZipException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (zipFile != null) {
          zipFile.close();
        }
      } catch (IOException e) {
        Log.w(TAG, "[OPF]: unable to close epub3 package", e);
      }
    }
    return coverImageBitmap;
  }

  /**
   * Resolves the manifest href against the OPF's folder. For mOpfFilename "OEBPS/content.opf" and
   * href "images/cover.jpg" the result is "OEBPS/images/cover.jpg". An OPF at the archive root has
   * no parent, which gives just "images/cover.jpg". File.separatorChar is '/' on Android, matching
   * zip entry names. Segments such as "../" are not normalized.
   */
  public String getCoverImagePath() {

    StringBuilder coverImagePathBuilder = new StringBuilder();
    File opfFile = new File(mOpfFilename);
    String parentFileName = opfFile.getParent();
    if (parentFileName != null) {
      coverImagePathBuilder.append(opfFile.getParent());
      coverImagePathBuilder.append(File.separatorChar);
    }
    coverImagePathBuilder.append(mCoverImagePath);
    return coverImagePathBuilder.toString();
  }

  public String getOpfFilename() {
    return mOpfFilename;
  }

  /**
   * Maps the raw version attribute onto the enum; EpubVersion.parse decides how strings such as
   * "3.0", "2" or "" come out.
   */
  public EpubVersion getVersion() {
    return EpubVersion.parse(mVersionString);
  }

  public String getVersionString() {
    return mVersionString;
  }

  /**
   * Fills mVersionString and mCoverImagePath from the OPF. It returns true once the DOM is parsed,
   * even if both values came out empty. It returns false for a null stream or for a parse, IO or
   * parser-configuration error. The stream belongs to the ZipFile that scanFileForMetadata closes
   * afterwards.
   */
  private boolean readMetadataFromStream(InputStream opfStream) {
    boolean successful = false;
    if (opfStream == null) return successful;
    try {
      DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder docBuilder = documentBuilderFactory.newDocumentBuilder();
      // external entities and DTDs are never loaded, they resolve to empty content
      docBuilder.setEntityResolver(new EntityResolver() {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
          return new InputSource(new StringReader(""));
        }
      });
      Document doc = docBuilder.parse(opfStream);
      XPath xPath = XPathFactory.newInstance().newXPath();

      // The version attribute of the package element, for example "3.0"; empty when absent.
      mVersionString = evaluateXPath(xPath, doc, "//package/@version");
      // contains() does substring matching on the properties attribute, so the item still matches
      // when cover-image is one of several space-separated tokens.
      mCoverImagePath = evaluateXPath(xPath, doc,
        "//package/manifest/item[contains(@properties,'cover-image')]/@href");

      if (mCoverImagePath.isEmpty()) {
        // couldn't read from properties -> read using old EPUB V2 procedure
        // step 1) read the id of the cover image
        final String coverImageId = evaluateXPath(xPath, doc,
                "//package/metadata/meta[@name='cover']/@content");

        // step 2) read the path of the image with the corresponding id
        mCoverImagePath = evaluateXPath(xPath, doc,
                "//package/manifest/item[@id='" + coverImageId + "']/@href");
      }

      // Reached even when no cover was found, in which case the getters report an empty href
      // rather than "?".
      successful = true;
    } catch (SAXException e) {
      Log.w(TAG, "[OPF]: error parsing xml file: ", e);
    } catch (IOException e) {
      Log.w(TAG, "[OPF]: unable to access file", e);
    } catch (ParserConfigurationException e) {
      Log.w(TAG, "[OPF]: invalid xml parser configuration", e);
    }
    return successful;
  }

  /**
   * Parses the stream with XADRMHandler and returns its flag. Any exception, including a parse
   * error thrown after the flag was already set, yields false. The stream is always closed in
   * finally, so the caller cannot reuse it.
   */
  private boolean checkADRMnameSpace(InputStream xInputStream) {
    SAXParserFactory parserFactory = SAXParserFactory.newInstance();
    SAXParser parser = null;
    try {
      parser = parserFactory.newSAXParser();
      XADRMHandler aDRMHandler = new XADRMHandler();
      parser.parse(xInputStream, aDRMHandler);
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
   * Uses only the first entry, in archive order, whose name ends with ".opf". It returns false
   * when no such entry exists, the archive can't be opened, or parsing fails.
   */
  private boolean scanFileForMetadata() {
    boolean opfMetadataRead = false;

    ZipFile zipFile = null;
    try {
      zipFile = new ZipFile(mEpubFile, ZipFile.OPEN_READ);
      Enumeration<?> zipEntries = zipFile.entries();
      // Cleared so that, when no OPF entry exists, the method returns false and the constructor's
      // "?" fallback is what the getters report.
      mOpfFilename = null;
      while (zipEntries.hasMoreElements()) {
        ZipEntry zipEntry = (ZipEntry) zipEntries.nextElement();
        if (mOpfFilename == null && zipEntry != null && zipEntry.getName().endsWith(OPF_FILENAME_EXTENSION)) {
          mOpfFilename = zipEntry.getName();
          Log.i(TAG, "[OPF]: found opf file: " + mOpfFilename);
          InputStream inputStream = zipFile.getInputStream(zipEntry);
          // The OPF stream is fully parsed here, before the archive is closed below.
          opfMetadataRead = readMetadataFromStream(inputStream);
          break;
        }
      }
      zipFile.close();
    } catch (ZipException e) {
      Log.w(TAG, "[OPF]: unable to read Open Packaging Format metadata:", e);
      opfMetadataRead = false;
    } catch (IOException e) {
      Log.w(TAG, "[OPF]: unable to read Open Packaging Format metadata:", e);
      opfMetadataRead = false;
    } finally {
      try {
        if (zipFile != null) {
          zipFile.close();
        }
      } catch (IOException e) {
        Log.w(TAG, "[OPF]: unable to close epub3 package", e);
      }
    }

    return opfMetadataRead;

  }

  /**
   * SAX handler that raises adobe_xmlns as soon as an element's local name ends with "resource"
   * and its namespace URI begins with ADRM_XLMNS. The flag never returns to false during a parse.
   */
  public class XADRMHandler extends DefaultHandler {
    public boolean adobe_xmlns = false;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      super.startElement(uri, localName, qName, attributes);
      if (localName.endsWith("resource") && uri.startsWith(ADRM_XLMNS)) {
        adobe_xmlns = true;
      }
    }
  }

}
