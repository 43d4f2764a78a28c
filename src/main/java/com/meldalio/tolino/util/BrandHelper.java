/*
 * Reports which build branding is active by comparing the static BuildConfigHolder.BRANDING string
 * against one fixed token per check. BRANDING must be assigned before any check runs, because
 * every method calls a method on it and BuildConfigHolder's static block leaves it null. Matching
 * is exact and case-sensitive, except for the second token in isThalia_dach, which is compared
 * ignoring case. The checks are independent, so a caller testing several brands gets at most one
 * true unless two tokens are made to overlap.
 */
package com.meldalio.tolino.util;

public final class BrandHelper {
    public static boolean isTolino() {
        return BuildConfigHolder.BRANDING.equals("tolino");
    }
    
    public static boolean isThalia_dach() {
        // Accepts either of two values: the first must match exactly, the second ignores case, so
        // an upper- or mixed-case spelling of it also counts.
        return BuildConfigHolder.BRANDING.equals("thalia") || BuildConfigHolder.BRANDING.equalsIgnoreCase("app");
    }
    
    public static boolean isBuchDe() {
        return BuildConfigHolder.BRANDING.equals("buchde");
    }
    
    public static boolean isBuchCh() {
        return BuildConfigHolder.BRANDING.equals("buchch");
    }
    
    public static boolean isHugendubel() {
        return BuildConfigHolder.BRANDING.equals("hugendubel");
    }

    public static boolean isOttomedia() {
        return BuildConfigHolder.BRANDING.equals("ottomedia");
    }

    public static boolean isBuecherde() {
        return BuildConfigHolder.BRANDING.equals("buecherde");
    }

    public static boolean isBertelsmann() {
        return BuildConfigHolder.BRANDING.equals("bertelsmann");
    }

    public static boolean isDonauland() {
        return BuildConfigHolder.BRANDING.equals("donauland");
    }

    public static boolean isWeltbildAt() { return BuildConfigHolder.BRANDING.equals("weltbildat"); }

    public static boolean isWeltbildDe() {
        return BuildConfigHolder.BRANDING.equals("weltbildde");
    }

    public static boolean isWeltbildCh() {
        return BuildConfigHolder.BRANDING.equals("weltbildch");
    }

    public static boolean isEBookDe() {
        return BuildConfigHolder.BRANDING.equals("ebookde");
    }

    public static boolean isBooksCh() {
        return BuildConfigHolder.BRANDING.equals("booksch");
    }

    public static boolean isBoekhandel() {
        return BuildConfigHolder.BRANDING.equals("boekhandel");
    }

    public static boolean isLibraccio() { return BuildConfigHolder.BRANDING.equals("libraccio"); }

    public static boolean isLibris() { return BuildConfigHolder.BRANDING.equals("libris"); }

    /**
     * This token keeps mixed case, and equals is case-sensitive, so BRANDING must carry exactly
     * this casing to match.
     */
    public static boolean isMeineBUCHhandlung() { return BuildConfigHolder.BRANDING.equals("meineBUCHhandlung"); }
}
