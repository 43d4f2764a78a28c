package com.meldalio.tolino.util;

import android.content.Context;
import android.content.Intent;

public class DeviceUtils {

    private static final String EREADING_MODE_INTENT = "com.ereadingmode.service.setting";
    private static final String EREADING_MODE_FLAG = "ereading_mode_flag";

	/**
	 * Value to indicate that the enhanced eReading mode is disabled.
	 */
	private static final int FLAG_EREADINGMODE_DISABLE = 0x00;
	
	/**
	 * Value to indicate that wifi is disabled.
	 */
	private static final int FLAG_WIFI_DISABLED = 0x01;
	
	/**
	 * Value to indicate that bluetooth is disabled.
	 */
	private static final int FLAG_BT_DISABLED    = 0x02;
	
	/**
	 * Value to indicate that notifications are disabled.
	 */
	private static final int FLAG_NOTIFICATIONS_DISABLED = 0x04;

    /**
     * This flag tracks only what this class last sent, not the device's actual mode. Because it
     * starts false, a disable broadcast is sent only after an enable.
     */
    private static boolean enhancedEreadingOn = false;

	/**
	 * Disables the enhanced eReading mode, which is an extended mode to e.g. the flight mode and
	 * also disables notifications.
	 *
	 * @param context
	 *            required context for sending the broadcast
	 */
	public static void disableEnhancedEreadingMode(Context context) {
        // Nothing is sent when the mode is already off, so repeated calls broadcast once.
        if(enhancedEreadingOn) {
            Intent i = new Intent(EREADING_MODE_INTENT);
            i.putExtra(EREADING_MODE_FLAG, FLAG_EREADINGMODE_DISABLE);
            context.sendBroadcast(i);
            enhancedEreadingOn = false;
        }
	}

    /**
     * Enables the enhanced eReading mode, which is an extended mode to e.g. the flight mode and
     * also disables notifications.
     *
     * @param context
     *            required context for sending the broadcast
     */
    public static void enableEnhancedEreadingMode(Context context) {
        if(!enhancedEreadingOn) {
            Intent i  = new Intent(EREADING_MODE_INTENT);
            // The flags combine to 0x07 (1|2|4), which turns off wifi, bluetooth and notifications
            // together.
            int flags = FLAG_WIFI_DISABLED | FLAG_BT_DISABLED | FLAG_NOTIFICATIONS_DISABLED;
            i.putExtra(EREADING_MODE_FLAG, flags);
            context.sendBroadcast(i);
            enhancedEreadingOn = true;
        }
    }

    /**
     * Toggles the enhanced eReading mode, which is an extended mode to e.g. the flight mode and
     * also disables notifications.
     *
     * @param ctx
     *            required context for sending the broadcast
     * @return true if the enhanced eReading mode is now on
     * @see DeviceUtils#disableEnhancedEreadingMode(Context)
     * @see DeviceUtils#enableEnhancedEreadingMode(Context)
     */
    public static boolean toggleEnhancedEreadingMode(Context ctx){
        if(enhancedEreadingOn) {
            disableEnhancedEreadingMode(ctx);
        } else {
            enableEnhancedEreadingMode(ctx);
        }
        // The flag is updated inside the called method, so this return reports the new state.
        return enhancedEreadingOn;
    }


}
