package de.meldalio.tolino.audio.cloud.audiobooks;

/**
 * Helpers for the BOSH audiobook downloads: the file name of a track URL, file-system-safe names
 * for the local album folder and file, and the audio formats the download info names.
 */
public final class BOSHUtils {

    private BOSHUtils() {
    }

    /**
     * The last path segment of the URL, without query or fragment. For example
     * "http://host/files/dlv/1?x=y" gives "1".
     */
    public static String getFileName(String url) {
        String path = url;
        int end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        end = path.indexOf('#');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Replaces the characters a file name may not hold (path separators, reserved and control
     * characters) with '_'. A null or blank name gives "_".
     */
    public static String sanitizeFileName(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "_";
        }
        return name.trim().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }

    /**
     * The audio formats of the download info. The ordinal is stored as the track's file format and
     * read back through LocalContentFormat.fromId, so the ordinals follow its ids (1 UNKNOWN,
     * 2 MP3, 3 M4A).
     */
    public enum AudioMime {
        NONE(),
        UNKNOWN("UNKNOWN"),
        MP3("MP3", "MP3_VBR", "MP3_CBR", "audio/mpeg"),
        M4A("M4A", "AAC", "audio/mp4");

        private final String[] mimeNames;

        AudioMime(String... mimeNames) {
            this.mimeNames = mimeNames;
        }

        /**
         * The format whose name matches, ignoring case, or null for an unknown or null name.
         */
        public static AudioMime getByMimeName(String mimeName) {
            if (mimeName != null) {
                for (AudioMime mime : values()) {
                    for (String name : mime.mimeNames) {
                        if (name.equalsIgnoreCase(mimeName.trim())) {
                            return mime;
                        }
                    }
                }
            }
            return null;
        }
    }
}
