/*
 * Describes the four supported document formats, each constant carrying a numeric code, a file
 * extension and a MIME type. The static lookups turn a code, a file name or a MIME type back into
 * a constant and return null when nothing matches. The isSupported checks only test for that null,
 * and the list builders walk values() in declaration order.
 */
package de.meldalio.mesh.types;

import java.util.ArrayList;
import java.util.List;

public enum DocumentType {

    pdf {
        public int toInt() {
            return 0;
        }

        public String getFileExt() {
            return "pdf";
        }

        public String getMimeType() {
            return "application/pdf";
        }
    },
    epub {
        public int toInt() {
            return 1;
        }

        public String getFileExt() {
            return "epub";
        }

        public String getMimeType() {
            return "application/epub+zip";
        }
    },
    acsm {
        public int toInt() {
            return 2;
        }

        public String getFileExt() {
            return "acsm";
        }

        public String getMimeType() {
            return "application/vnd.adobe.adept+xml";
        }
    },
    txt {
        public int toInt() {
            return 3;
        }

        public String getFileExt() {
            return "txt";
        }

        public String getMimeType() {
            return "text/plain";
        }
    };


    /**
     * Each constant's code must be unique and have a matching case in fromInt, or a round trip
     * through an int loses the type.
     */
    public abstract int toInt();

    public abstract String getFileExt();

    public abstract String getMimeType();

    /**
     * The switch must mirror the toInt values above; any other code, such as 4 or -1, yields null.
     */
    public static DocumentType fromInt(int type) {
        DocumentType t = null;
        switch (type) {
            case 0:
                t = DocumentType.pdf;
                break;
            case 1:
                t = DocumentType.epub;
                break;
            case 2:
                t = DocumentType.acsm;
                break;
            case 3:
                t = DocumentType.txt;
                break;
        }
        return t;
    }

    /**
     * Matches by lowercased suffix without requiring a dot, in the order pdf, epub, acsm, txt, so
     * "Book.EPUB" gives epub and a name ending in "xpdf" still counts as pdf; null or an unknown
     * ending gives null.
     */
    public static DocumentType fromName(String filename) {
        DocumentType t = null;
        if (filename != null) {
            if (filename.toLowerCase().endsWith(DocumentType.pdf.getFileExt())) {
                t = DocumentType.pdf;
            } else if (filename.toLowerCase().endsWith(DocumentType.epub.getFileExt())) {
                t = DocumentType.epub;
            } else if (filename.toLowerCase().endsWith(DocumentType.acsm.getFileExt())) {
                t = DocumentType.acsm;
            } else if (filename.toLowerCase().endsWith(DocumentType.txt.getFileExt())) {
                t = DocumentType.txt;
            }
        }
        return t;
    }

    /**
     * Requires the whole string to equal a known type ignoring case, so "Application/PDF" matches
     * but "text/plain; charset=utf-8" gives null.
     */
    public static DocumentType fromMimeType(String mimeType) {
        DocumentType t = null;
        if (mimeType != null) {
            if (mimeType.equalsIgnoreCase(DocumentType.pdf.getMimeType())) {
                t = DocumentType.pdf;
            } else if (mimeType.equalsIgnoreCase(DocumentType.epub.getMimeType())) {
                t = DocumentType.epub;
            } else if (mimeType.equalsIgnoreCase(DocumentType.acsm.getMimeType())) {
                t = DocumentType.acsm;
            } else if (mimeType.equalsIgnoreCase(DocumentType.txt.getMimeType())) {
                t = DocumentType.txt;
            }
        }
        return t;
    }

    public static boolean isSupported(String filename) {
        DocumentType t = DocumentType.fromName(filename);
        return (t != null);
    }

    public static boolean isSupported(int docType) {
        DocumentType t = DocumentType.fromInt(docType);
        return (t != null);
    }

    public static boolean isSupportedMimeType(String mimeType) {
        DocumentType t = DocumentType.fromMimeType(mimeType);
        return (t != null);
    }

    /**
     * Builds a new list on each call, here ["pdf", "epub", "acsm", "txt"]; a newly added constant
     * extends it automatically.
     */
    public static List<String> supportedTypes() {
        List<String> list = new ArrayList<String>();
        for (DocumentType type : DocumentType.values()) {
            list.add(type.getFileExt());
        }
        return list;
    }

    /**
     * Same walk as supportedTypes, giving [0, 1, 2, 3].
     */
    public static List<Integer> supportedTypesInt() {
        List<Integer> list = new ArrayList<Integer>();
        for (DocumentType type : DocumentType.values()) {
            list.add(type.toInt());
        }
        return list;
    }
}
