package org.readium.sdk.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the Readium SDK's EPUB container (org.readium.sdk.android, native ePub3 library,
 * not available here): a small replacement that reads the EPUB zip itself. It finds the package
 * document through META-INF/container.xml and hands out that package; only the members the reader
 * calls exist.
 */
public class Container {

    private final String path;
    private final Package defaultPackage;

    /**
     * Opens the EPUB file at the given path and reads its package document.
     */
    public Container(String path) throws IOException {
        this.path = path;
        byte[] containerXml = readEntry(path, "META-INF/container.xml");
        if (containerXml == null) {
            throw new IOException("no META-INF/container.xml in " + path);
        }
        NodeList rootfiles = Package.parse(containerXml).getElementsByTagNameNS("*", "rootfile");
        if (rootfiles.getLength() == 0) {
            throw new IOException("no rootfile in " + path);
        }
        String opfPath = ((Element) rootfiles.item(0)).getAttribute("full-path");
        this.defaultPackage = new Package(this, opfPath);
    }

    public String getPath() {
        return path;
    }

    public Package getDefaultPackage() {
        return defaultPackage;
    }

    /**
     * @return the bytes of the zip entry, or null if the container has no such entry
     */
    static byte[] readEntry(String zipPath, String entryName) throws IOException {
        ZipFile zip = new ZipFile(zipPath);
        try {
            ZipEntry entry = zip.getEntry(entryName);
            if (entry == null) {
                return null;
            }
            InputStream in = zip.getInputStream(entry);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toByteArray();
        } finally {
            zip.close();
        }
    }
}
