package de.meldalio.tolino.search.business.read;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines e-book document types. There are currently four types: PDF, EPUB, ACSM and TXT.<br />
 * Those types can be supported in the reader application. Such a check is done by
 * the {@link #isSupported(String)} functions.
 */
public enum DocumentType {

    /** PDF document type. */
    pdf {

        // These numbers must match the cases in fromInt, or a round trip through toInt and fromInt
        // breaks.
        @Override
        public int toInt() {
            return 0;
        }

        @Override
        public String getFileExt() {
            return "pdf";
        }

        @Override
        public String getMimeType() {
            return "application/pdf";
        }
    },

    /** EPUB document type. */
    epub {

        @Override
        public int toInt() {
            return 1;
        }

        @Override
        public String getFileExt() {
            return "epub";
        }

        @Override
        public String getMimeType() {
            return "application/epub+zip";
        }
    },

    /** ACSM document type */
    acsm {

        @Override
        public int toInt() {
            return 2;
        }

        @Override
        public String getFileExt() {
            return "acsm";
        }

        @Override
        public String getMimeType() {
            return "application/vnd.adobe.adept+xml";
        }
    },
    
    /** Plain text document type. */
    txt {

		@Override
		public int toInt() {
			return 3;
		}

		@Override
		public String getFileExt() {
			return "txt";
		}

		@Override
		public String getMimeType() {
			return "text/plain";
		}
    };

    /**
     * Returns {@link DocumentType} from integer value.
     *
     * @param type
     *            type number: 0 -> PDF, 1 -> EPUB, 2 -> ACSM, 3 -> TXT
     * @return document type
     */
    public static DocumentType fromInt(final int type) {
        // Maps 0 to 3 onto the constants.
        DocumentType result;
        switch (type) {
        case 0:
            result = DocumentType.pdf;
            break;
        case 1:
            result = epub;
            break;
        case 2:
            result = acsm;
            break;
        case 3:
        	result = txt;
        	break;
        default:
            // Any other value gives null. The isSupported(int) method depends on this.
            result = null;
        }
        return result;
    }

    /**
     * Detect {@link DocumentType} from given filename (using file extension).
     *
     * @param filename
     *            filename to check
     * @return {@link DocumentType} or null if no type has been detected
     */
    public static DocumentType fromName(final String filename) {
        // Stays null for a null filename or an unknown suffix.
        DocumentType type = null;
        if (filename != null) {
            // Plain suffix test on the lower-cased name, with no dot required. The branches run in
            // declaration order, so "Report.PDF" gives pdf.
            if (filename.toLowerCase().endsWith(pdf.getFileExt())) {
                type = pdf;
			} else if (filename.toLowerCase().endsWith(epub.getFileExt())) {
                type = epub;
			} else if (filename.toLowerCase().endsWith(acsm.getFileExt())) {
                type = acsm;
			} else if (filename.toLowerCase().endsWith(txt.getFileExt())) {
                type = txt;
			}
        }
        return type;
    }

    /**
     * Detect {@link DocumentType} from given mime type.
     *
     * @param mimeType
     *            mimetype to check
     * @return {@link DocumentType} or null if no type has been detected
     */
    public static DocumentType fromMimeType(final String mimeType) {
        DocumentType type = null;
        if (mimeType != null) {
            // Compares the whole string, ignoring case. Parameters such as "; charset=utf-8" make
            // it fail, so it returns null.
            if (mimeType.equalsIgnoreCase(pdf.getMimeType())) {
                type = pdf;
			} else if (mimeType.equalsIgnoreCase(epub.getMimeType())) {
                type = epub;
			} else if (mimeType.equalsIgnoreCase(acsm.getMimeType())) {
                type = acsm;
			} else if (mimeType.equalsIgnoreCase(txt.getMimeType())) {
                type = txt;
			}
        }
        return type;
    }

    /**
     * Detect if the document (filename) is supported.
     *
     * @param filename
     *            filename to detect
     * @return true if document type is supported
     */
    public static boolean isSupported(final String filename) {
        // Supported means some suffix matched. A null filename gives false.
        return fromName(filename) != null;
    }

    /**
     * Detect if the document type is supported.
     *
     * @param docType
     *            integer representation of document to detect
     * @return true if document type is supported
     */
    public static boolean isSupported(final int docType) {
        return fromInt(docType) != null;
    }

    /**
     * Detect if document of given mimeType is supported.
     *
     * @param mimeType
     *            mimeType of type document to detect
     * @return true if document type is supported
     */
    public static boolean isSupportedMimeType(final String mimeType) {
        return fromMimeType(mimeType) != null;
    }

    /**
     * @return The file extension of document type.
     */
    public abstract String getFileExt();

    /**
     * @return The supported mimetype of document type.
     */
    public abstract String getMimeType();

    /**
     * @return document type as integer value.
     */
    public abstract int toInt();

    /**
     * Returns array of supported file extensions.<br/>
     * Values: "pdf", "epub", "acsm", "txt".
     *
     * @return list of all supported file extensions.
     */
    public static List<String> supportedTypes() {
        // Built fresh on each call, in declaration order: "pdf", "epub", "acsm", "txt".
        List<String> supportedTypes = new ArrayList<String>();
        for (DocumentType docType : values()) {
            supportedTypes.add(docType.getFileExt());
        }
        return supportedTypes;
    }

    /**
     * Returns list of supported types (0, 1, 2, 3).
     *
     * @return list of all supported types.
     */
    public static List<Integer> supportedTypesInt() {
        // Built in the same order as values(), giving [0, 1, 2, 3].
        List<Integer> supportedTypes = new ArrayList<Integer>();
        for (DocumentType docType : values()) {
            supportedTypes.add(docType.toInt());
        }
        return supportedTypes;
    }
}
