/*
 * Converts text in both directions between the getCode() text and the toString() text of seven
 * EnumCharactersToReplace constants, one String.replace call per constant. The calls run in a
 * fixed order, and each one works on the output of the call before it.
 */
package de.meldalio.mesh.util;

public class StringUnicodeReplacer {

	/**
	 * Replaces every occurrence of each constant's getCode() text with its toString() text. A null
	 * argument throws NullPointerException. If one constant's toString() text contains another
	 * constant's code, a later step rewrites text that an earlier step produced, so the order of
	 * the calls matters.
	 */
	public static String replaceHexWithUnicode(String string) {
		return string
				.replace(EnumCharactersToReplace.ALowercaseWithUmlaut.getCode(), EnumCharactersToReplace.ALowercaseWithUmlaut.toString())
				.replace(EnumCharactersToReplace.AUppercaseWithUmlaut.getCode(), EnumCharactersToReplace.AUppercaseWithUmlaut.toString())
				.replace(EnumCharactersToReplace.OLowercaseWithUmlaut.getCode(), EnumCharactersToReplace.OLowercaseWithUmlaut.toString())
				.replace(EnumCharactersToReplace.OUppercaseWithUmlaut.getCode(), EnumCharactersToReplace.OUppercaseWithUmlaut.toString())
				.replace(EnumCharactersToReplace.ULowercaseWithUmlaut.getCode(), EnumCharactersToReplace.ULowercaseWithUmlaut.toString())
				.replace(EnumCharactersToReplace.UUppercaseWithUmlaut.getCode(), EnumCharactersToReplace.UUppercaseWithUmlaut.toString())
				.replace(EnumCharactersToReplace.SSharp.getCode(), EnumCharactersToReplace.SSharp.toString());

	}

	/**
	 * The inverse mapping. Calling replaceHexWithUnicode on this method's result gives back the
	 * input only if the input contained no code text beforehand.
	 */
	public static String replaceUnicodeWithHex(String string) {
		return string
				.replace(EnumCharactersToReplace.ALowercaseWithUmlaut.toString(), EnumCharactersToReplace.ALowercaseWithUmlaut.getCode())
				.replace(EnumCharactersToReplace.AUppercaseWithUmlaut.toString(), EnumCharactersToReplace.AUppercaseWithUmlaut.getCode())
				.replace(EnumCharactersToReplace.OLowercaseWithUmlaut.toString(), EnumCharactersToReplace.OLowercaseWithUmlaut.getCode())
				.replace(EnumCharactersToReplace.OUppercaseWithUmlaut.toString(), EnumCharactersToReplace.OUppercaseWithUmlaut.getCode())
				.replace(EnumCharactersToReplace.ULowercaseWithUmlaut.toString(), EnumCharactersToReplace.ULowercaseWithUmlaut.getCode())
				.replace(EnumCharactersToReplace.UUppercaseWithUmlaut.toString(), EnumCharactersToReplace.UUppercaseWithUmlaut.getCode())
				.replace(EnumCharactersToReplace.SSharp.toString(), EnumCharactersToReplace.SSharp.getCode());

	}

}
