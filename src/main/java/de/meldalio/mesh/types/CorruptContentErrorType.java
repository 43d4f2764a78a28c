package de.meldalio.mesh.types;

public enum CorruptContentErrorType {

    // 1000 series are content errors
    /**
     * out of memory
     */
    OutOfMemory {
        public int toInt() {
            return 1000;
        }
    },
    /**
     * decryption error
     * 1001
     */
    DecryptionError {
        public int toInt() {
            return 1001;
        }
    },
    /**
     * Epub undisplayable
     * 1002
     */
    EpubUndisplayable {
        public int toInt() {
            return 1002;
        }
    },
    /**
     * PDF undisplayable
     * 1003
     */
    PdfUndisplayable {
        public int toInt() {
            return 1003;
        }
    },
    /**
     * Cover undisplayable
     * 1004
     */
    CoverUndisplayable {
        public int toInt() {
            return 1004;
        }
    },
    /**
     * CDP link invalid
     */
    InvalidCdpLink {
        public int toInt() {
            return 1005;
        }
    },
    /**
     * last publication not completely closed
     */
    ImproperClosingOfLastOpenedPublication {
        public int toInt() {
            return 1006;
        }
    },
    /**
     * miscellaneous error in the 1000 series
     */
    Misc {
        public int toInt() {
            return 1099;
        }
    };

    public abstract int toInt();
}
