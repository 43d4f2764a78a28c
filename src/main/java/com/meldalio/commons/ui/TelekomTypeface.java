/*
 * Maps each typeface choice to a fixed integer id, and turns ids, such as the telekom_typeface
 * values the text views read from XML, back into constants.
 */
package com.meldalio.commons.ui;

public enum TelekomTypeface {

    BIRO_SCRIPT(0),
    TELE_GROTESK_NOR(1),
    TELE_GROTESK_FET(2),
    TELE_GROTESK_HAL(3),
    GUEDA_NOR(4),
    GUEDA_ITA(5),
    GUEDA_FET(6),
    FIRA_REGULAR(7),
    FIRA_MEDIUM(8),
    FIRA_BOLD(9),
    FIRA_LIGHT(10);
    
    private final int id;
    
    private TelekomTypeface(int id) {
        this.id = id;
    }
    
    /**
     * 
     * @param id id of a TelekomTypeface
     * @return the default (guedaNormal) return value in case of an invalid id
     */
    public static TelekomTypeface getTelekomTypefaceById(int id) {
        // Compares the id against each constant in turn; any id without a match, such as 42 or -1,
        // falls through to GUEDA_NOR, while 3 gives TELE_GROTESK_HAL.
        return id == BIRO_SCRIPT.id ? BIRO_SCRIPT
                : id == TELE_GROTESK_NOR.id ? TELE_GROTESK_NOR 
                : id == TELE_GROTESK_HAL.id ? TELE_GROTESK_HAL 
                : id == TELE_GROTESK_FET.id ? TELE_GROTESK_FET 
                : id == GUEDA_NOR.id ? GUEDA_NOR
                : id == GUEDA_ITA.id ? GUEDA_ITA 
                : id == GUEDA_FET.id ? GUEDA_FET
                : id == FIRA_REGULAR.id ? FIRA_REGULAR
                : id == FIRA_MEDIUM.id ? FIRA_MEDIUM
                : id == FIRA_BOLD.id ? FIRA_BOLD
                : id == FIRA_LIGHT.id ? FIRA_LIGHT
                : GUEDA_NOR;
    }
    
    public int getId() {
        return this.id;
    }
}
