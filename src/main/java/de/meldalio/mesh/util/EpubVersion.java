/*
 * Lists the EPUB major versions the app distinguishes; parse turns a package version attribute
 * into one of them.
 */
package de.meldalio.mesh.util;

public enum EpubVersion {

  VERSION_NOT_SUPPORTED(0, 0), VERSION_2(2, 0), VERSION_3(3, 0);

  private final int mMajorVersion;
  private final int mMinorVersion;

  /**
   * Only the part before the first dot counts. "3.0" and "3.1" give VERSION_3, and "2" gives
   * VERSION_2. "4.0" matches no case, and "" or "?" fail parseInt; all of these yield
   * VERSION_NOT_SUPPORTED. A null string throws NullPointerException from split.
   */
  public static EpubVersion parse(final String versionString) {
    EpubVersion epubVersion = VERSION_NOT_SUPPORTED;
    String[] versions = versionString.split("\\.");
    try {
      int majorVersion = Integer.parseInt(versions[0]);
      switch (majorVersion) {
        case 2: {
          epubVersion = VERSION_2;
          break;
        }
        case 3: {
          epubVersion = VERSION_3;
          break;
        }
      }
    } catch (NumberFormatException e) {
      epubVersion = VERSION_NOT_SUPPORTED;
    }
    return epubVersion;
  }

  private EpubVersion(int majorVersion, int minorVersion) {
    mMajorVersion = majorVersion;
    mMinorVersion = minorVersion;
  }

  /**
   * Compares both major and minor numbers and throws NullPointerException on a null argument.
   */
  public boolean equals(EpubVersion epubVersion) {
    return epubVersion.getMajorVersion() == getMajorVersion() && epubVersion.getMinorVersion() == getMinorVersion();
  }

  int getMajorVersion() {
    return mMajorVersion;
  }

  int getMinorVersion() {
    return mMinorVersion;
  }
}
