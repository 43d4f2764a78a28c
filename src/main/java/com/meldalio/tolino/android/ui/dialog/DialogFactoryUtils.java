/*
 * Turns an ACSM fulfillment error type into user-facing text from string resources, adding that
 * lookup to the base dialog helpers. Only the missing-activation message gets a brand-specific
 * adjustment.
 */
package com.meldalio.tolino.android.ui.dialog;

import android.content.Context;

import com.meldalio.tolino.android.R;
import com.meldalio.tolino.util.BaseDialogFactoryUtils;
import com.meldalio.tolino.util.configuration.ConfigurationUtils;

import de.meldalio.epub.exceptions.AcsmFullfillmentException;

public class DialogFactoryUtils extends BaseDialogFactoryUtils {

    public static String getMessageForAcsmErrorType(Context context, AcsmFullfillmentException.AcsmErrorType errorType) {

        if (errorType == AcsmFullfillmentException.AcsmErrorType.ERROR_ACCOUT_MISSING_ACTIVATION) {
            return ConfigurationUtils.getBrandSpecifiedText(context
                    .getString(R.string.exception_acsm_account_missing_activation));
        } else if (errorType == AcsmFullfillmentException.AcsmErrorType.ERROR_CONTENT_ALREADY_ASSIGNED) {
            return context.getString(R.string.exception_acsm_content_already_assigned);
        } else if (errorType == AcsmFullfillmentException.AcsmErrorType.ERROR_NETWORK_CONNECTION) {
            return context.getString(R.string.exception_acsm_network_error);
        } else if (errorType == AcsmFullfillmentException.AcsmErrorType.ERROR_FIREWALL_OR_WRONG_CLOCK) {
            return context.getString(R.string.exception_acsm_firewall_or_wrong_clock);
        }
        // Any other type, including null, yields an empty string rather than a generic message.
        return "";
    }
}
