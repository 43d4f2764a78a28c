/*
 * Identifies the publishing kind of a content item by a fixed integer and builds cover image URLs
 * sized for the current device. fromInt maps an integer back to its constant and rejects any value
 * without one. createSizeParameterEnhancedUrl reads the resolution class and the screen layout for
 * the application context, then picks a size query parameter from nested layout and density
 * branches for each publishing type. Only NEWSPAPER, MAGAZINE and BOOK get a parameter; EDATA and
 * EXTRACT URLs pass through unchanged.
 */
package com.meldalio.commons.model;

import android.content.Context;
import android.content.res.Configuration;

import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.UtilsDeviceInfo;

/**
 * Enum <code>PublishingType</code> is used in differentiating among different {@link ContentItem} publishing types 
 */ 

public enum PublishingType {

    /**
     * These ints are what fromInt and getIntValue convert between, so changing one changes which
     * constant fromInt returns for that int.
     */
    EDATA(0) , NEWSPAPER(1) , MAGAZINE(2) , BOOK(3) , EXTRACT(4);

    private final int intValue;

    private PublishingType(final int intValue) {
        this.intValue = intValue;
    }

    /**
     * Converts <code>intValue</code> to <code>PublishingType</code>
     * @param intValue is a int representation of a <code>PublishingType</code>
     * @return <code>PublishingType</code>
     */
    public static PublishingType fromInt(int intValue) {
        // Unlike the other id lookups in this package, an unknown value such as 5 or -1 gets no
        // default constant and reaches the exception below.
        if (intValue == EDATA.intValue) {
            return EDATA;
        } else if (intValue == NEWSPAPER.intValue) {
            return NEWSPAPER;
        } else if (intValue == MAGAZINE.intValue) {
            return MAGAZINE;
        } else if (intValue == BOOK.intValue) {
            return BOOK;
        } else if (intValue == EXTRACT.intValue) {
            return EXTRACT;
        }
        throw new IllegalArgumentException("Enum type does not exist");
    }

    public int getIntValue() {
        return this.intValue;
    }

    /**
     * Appends a size parameter matching the screen layout and density to an http cover URL.
     * Other URLs and URLs which already carry a size parameter are returned unchanged.
     */
    public String createSizeParameterEnhancedUrl(String bitmapUrl) {

        // This check runs before any device lookup, so a null URL fails at once with a message
        // naming the parameter instead of failing later in startsWith.
        if (bitmapUrl == null) {
            throw new IllegalArgumentException("null parameter: bitmapUrl is not allowed to be passed with a null value");
        }
        
        String sizeUrlAppendix = null;


        Context context = Globals.getApplicationContext();
        
        // Both values are read on every call, even when the URL comes back unchanged. The density
        // branches below test only 240 and 320 and send every other value to their final else.
        int DEVICE_DPI = UtilsDeviceInfo.getResolutionClass(context);
        int SCREEN_LAYOUT = UtilsDeviceInfo.getScreenLayout(context);
        // URLs that do not start with http and URLs that already contain ?size= are returned as
        // they are. Calling the method again on its own result therefore adds no second parameter.
        if (!bitmapUrl.startsWith("http") ||  bitmapUrl.contains("?size=")) {
            
            if (this == BOOK) {
                sizeUrlAppendix = bitmapUrl;
            } else {
                sizeUrlAppendix = bitmapUrl;
            }
            
        } else if (this == PublishingType.NEWSPAPER) {
            
            // For newspapers, normal and large layouts behave the same: 320 dpi gets its own code,
            // while 240 and other densities share one. For example, a large-layout 320 dpi device
            // gets bitmapUrl + "?size=WS-P03". Layouts other than normal, large or xlarge get a
            // separate fallback code.
            if(SCREEN_LAYOUT == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                if (DEVICE_DPI == 240) {
                    sizeUrlAppendix = bitmapUrl + "?size=WS-P09";
                } else if (DEVICE_DPI == 320) {
                    sizeUrlAppendix = bitmapUrl + "?size=WS-P03";
                } else {
                    sizeUrlAppendix = bitmapUrl + "?size=WS-P09"; 
                }
            } else if(SCREEN_LAYOUT == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                if(DEVICE_DPI == 240) {
                    sizeUrlAppendix = bitmapUrl + "?size=WS-P09";
                } else if (DEVICE_DPI == 320) {
                    sizeUrlAppendix = bitmapUrl + "?size=WS-P03";
                } else {
                    sizeUrlAppendix = bitmapUrl + "?size=WS-P09"; 
                }
            } else if(SCREEN_LAYOUT == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                if(DEVICE_DPI == 240) {
                    sizeUrlAppendix = bitmapUrl + "?size=WS-P03";
                } else if (DEVICE_DPI == 320) {
                    sizeUrlAppendix = bitmapUrl + "?size=WS-P04";
                } else {
                    sizeUrlAppendix = bitmapUrl + "?size=WS-P09"; 
                }
            } else {
                sizeUrlAppendix = bitmapUrl + "?size=WS-P01";
            }
                        
        } else if (this == PublishingType.MAGAZINE) {
            
            // Magazines use the same layout split, but each of 240, 320 and other densities gets
            // its own code. The xlarge layout has three codes of its own.
            if(SCREEN_LAYOUT == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                if(DEVICE_DPI == 240) {
                    sizeUrlAppendix = bitmapUrl + "?size=BS-M05";
                } else if (DEVICE_DPI == 320) {
                    sizeUrlAppendix = bitmapUrl + "?size=WS-M03";
                } else {
                    sizeUrlAppendix = bitmapUrl + "?size=WS-M09"; 
                }
            } else if(SCREEN_LAYOUT == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                if(DEVICE_DPI == 240) {
                    sizeUrlAppendix = bitmapUrl + "?size=BS-M05";
                } else if (DEVICE_DPI == 320) {
                    sizeUrlAppendix = bitmapUrl + "?size=WS-M03";
                } else {
                    sizeUrlAppendix = bitmapUrl + "?size=WS-M09"; 
                }
            } else if(SCREEN_LAYOUT == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                if(DEVICE_DPI == 240) {
                    sizeUrlAppendix = bitmapUrl + "?size=WS-M03"; 
                } else if (DEVICE_DPI == 320) {
                    sizeUrlAppendix = bitmapUrl + "?size=BS-M06"; 
                } else {
                    sizeUrlAppendix = bitmapUrl + "?size=BS-M08"; 
                }
            } else {
                sizeUrlAppendix = bitmapUrl + "?size=WS-M03";
            }
            
        } else if (this == PublishingType.BOOK) {
            
            // For books, every layout except xlarge, including small and undefined ones, forms one
            // group in which only density picks the code. For example, a normal-layout 240 dpi
            // device gets ?size=BS-B03.
            if(SCREEN_LAYOUT != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                if(DEVICE_DPI == 240) {
                    sizeUrlAppendix = bitmapUrl + "?size=BS-B03";
                } else if (DEVICE_DPI == 320) { 
                    sizeUrlAppendix = bitmapUrl + "?size=WS-B04";
                } else {
                    sizeUrlAppendix = bitmapUrl + "?size=BS-B02"; 
                }
            } else if(DEVICE_DPI == 240) {
                sizeUrlAppendix = bitmapUrl + "?size=BS-B02";
            } else if (DEVICE_DPI == 320) {
                sizeUrlAppendix = bitmapUrl + "?size=BS-B03";
            } else {
                sizeUrlAppendix = bitmapUrl + "?size=BS-B01"; 
            }
            
        } else {
            // EDATA and EXTRACT arrive here and keep the URL unchanged. The check throws only for
            // a constant that has no branch above.
            if (this != EDATA && this != EXTRACT) {
                throw new IllegalArgumentException("unexpected value for publishing-type ");
            }
            sizeUrlAppendix = bitmapUrl;
        }
        
        return sizeUrlAppendix;
        
    }
    
}
