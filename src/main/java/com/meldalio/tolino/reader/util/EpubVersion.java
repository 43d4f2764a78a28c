/*
 * Maps an OPF version string to a supported EPUB major version; parse ignores the minor part.
 */
package com.meldalio.tolino.reader.util;

public enum EpubVersion {
	VERSION_NOT_SUPPORTED(0, 0), VERSION_2(2, 0), VERSION_3(3, 0);

	public static EpubVersion parse(final String versionString) {
		EpubVersion result = VERSION_NOT_SUPPORTED;
		// Only the text before the first dot counts: "3.0" and "3.1" give VERSION_3, while "4.0",
		// "?" and "" give VERSION_NOT_SUPPORTED.
		final String[] numbers = versionString.split("\\.");
		try {
			int major = Integer.parseInt(numbers[0]);
			switch (major) {
			case 2:
				result = VERSION_2;
				break;
			case 3:
				result = VERSION_3;
				break;
			default:
				break;
			}
		} catch (NumberFormatException e) {
			result = VERSION_NOT_SUPPORTED;
		}
		return result;
	}

	private final int mMajorVersion;
	private final int mMinorVersion;

	private EpubVersion(int major, int minor) {
		mMajorVersion = major;
		mMinorVersion = minor;
	}

	/**
	 * Compares the major and minor numbers. Each constant has a distinct pair, so this gives the
	 * same answer as an identity check.
	 */
	public boolean equals(final EpubVersion epubVersion) {
		boolean result = (epubVersion.getMajorVersion() == getMajorVersion()) && (epubVersion.getMinorVersion() == getMinorVersion());
		return result;
	}

	int getMajorVersion() {
		return mMajorVersion;
	}

	int getMinorVersion() {
		return mMinorVersion;
	}
}
