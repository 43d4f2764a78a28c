/*
 * Pairs seven German special characters with their percent-encoded UTF-8 form: toString gives the
 * literal character and getCode gives its escape sequence, so the two methods map between literal
 * and encoded text.
 */
package de.meldalio.mesh.util;

// umlaute usw.
public enum EnumCharactersToReplace {
    ALowercaseWithUmlaut, AUppercaseWithUmlaut, OLowercaseWithUmlaut, OUppercaseWithUmlaut, ULowercaseWithUmlaut, UUppercaseWithUmlaut, SSharp;

    /**
     * Each code is the two UTF-8 bytes of the character written as %XX pairs; a constant added
     * without its own branch falls back to a single space.
     */
    public String getCode() {
        if (this.equals(ALowercaseWithUmlaut)) {
            return "%C3%A4"; // ä
        } else if (this.equals(AUppercaseWithUmlaut)) {
            return "%C3%84"; // Ä
        } else if (this.equals(OLowercaseWithUmlaut)) {
            return "%C3%B6"; // ö
        } else if (this.equals(OUppercaseWithUmlaut)) {
            return "%C3%96"; // Ö
        } else if (this.equals(ULowercaseWithUmlaut)) {
            return "%C3%BC"; // ü
        } else if (this.equals(UUppercaseWithUmlaut)) {
            return "%C3%9C"; // Ü
        } else if (this.equals(SSharp)) {
            return "%C3%9F"; // ß
        }
        return " ";
    }

    /**
     * Overrides the default, which would return the constant name; the branches must cover the
     * same constants as getCode.
     */
    public String toString() {
        if (this.equals(ALowercaseWithUmlaut)) {
            return "ä";
        } else if (this.equals(AUppercaseWithUmlaut)) {
            return "Ä";
        } else if (this.equals(OLowercaseWithUmlaut)) {
            return "ö";
        } else if (this.equals(OUppercaseWithUmlaut)) {
            return "Ö";
        } else if (this.equals(ULowercaseWithUmlaut)) {
            return "ü";
        } else if (this.equals(UUppercaseWithUmlaut)) {
            return "Ü";
        } else if (this.equals(SSharp)) {
            return "ß";
        }

        return " ";
    }
}
