package com.meldalio.commons.ui.enums;

import com.meldalio.tolino.util.UIConstants;

/**
 * Every enum represents a font size range.
 * For example <code>FontSizeCategory.fromInt(0)</code> results in
 * <code>FontSizeCategory.XXS</code>.
 * 
 */
public enum FontSizeCategory {
    XXS(0),
    XS(1),
    S(2),
    M(3),
    L(4),
    XL(5),
    XXL(6),;

    private final int sizeLevel;

    /**
     * @param category
     *            Defines the int identifier for the respective FontSizecategory
     * @return Respective FontSizeCategory.
     */
    public static FontSizeCategory fromInt(int category) {
        FontSizeCategory result;

        // Negative values clamp to XXS. Values above 5 fall through to XXL in the default branch.
        if (category < 0) {
            return XXS;
        }

        switch (category) {
            case 0:
                result = XXS;
                break;
            case 1:
                result = XS;
                break;
            case 2:
                result = S;
                break;
            case 3:
                result = M;
                break;
            case 4:
                result = L;
                break;
            case 5:
                result = XL;
                break;
            default:
                result = XXL;
        }
        return result;
    }

    /**
     * @param pixel
     * @return Will return respective FontSizeCategory for the given int pixel.
     */
    public static FontSizeCategory fromPixel(int pixel) {
        // Each category owns the pixels above the previous category's value up to its own value.
        // Anything above XL's value, however large, is XXL.
        return pixel <= XXS.toPixel() ? XXS
                : pixel <= XS.toPixel() ? XS
                : pixel <= S.toPixel() ? S
                : pixel <= M.toPixel() ? M
                : pixel <= L.toPixel() ? L
                : pixel <= XL.toPixel() ? XL
                : XXL;
    }

    public static int getStepSize() {
        // Integer division, so the remainder is dropped. With a range of 10 to 31 and seven
        // categories, the step is 21 / 7 = 3.
        return (UIConstants.MAX_EPUB_FONTSIZE - UIConstants.MIN_EPUB_FONTSIZE) / FontSizeCategory.values().length;
    }

    public static int getStepSizeModulo() {
        // This is the remainder of the maximum alone, not of the range. With a maximum of 31 and
        // seven categories, it is 3.
        return UIConstants.MAX_EPUB_FONTSIZE % FontSizeCategory.values().length;
    }

    private FontSizeCategory(int sizeLevel) {
        this.sizeLevel = sizeLevel;
    }

    /**
     * @return Will return respective int for the respective FontSizeCategory.
     */
    public int toInt() {
        return this.sizeLevel;
    }

    /**
     * @return Will return respective pixel for the respective
     *         FontSizeCategory.
     */
    public int toPixel() {
        // With a range of 10 to 31, step 3 and modulo 3: XXS = 11, M = 10 + 9 + 1 = 20, XL = 10 +
        // 15 = 25.
        int pixel = UIConstants.MIN_EPUB_FONTSIZE + this.sizeLevel * FontSizeCategory.getStepSize();
        // compensate the rounding of the integer step size
        if (FontSizeCategory.getStepSizeModulo() >= this.sizeLevel) {
            pixel++;
        }
        return pixel;
    }

}
