/*
 * Exception that carries an AcsmErrorType, which callers read back with getAcsmError. getMessage
 * picks its text by switching on that type. Each enum constant also holds a fixed numeric id from
 * 1 to 4.
 */
package de.meldalio.epub.exceptions;

public class AcsmFullfillmentException extends Exception {

    private static final long serialVersionUID = 5740267898875291546L;

    private AcsmErrorType acsmError;

    public AcsmFullfillmentException(AcsmErrorType error) {
        acsmError = error;
    }

    public AcsmErrorType getAcsmError() {
        return acsmError;
    }


    /**
     * A null error type is first replaced by ERROR_ACCOUT_MISSING_ACTIVATION, and the field keeps
     * that value, so a later getAcsmError call returns it instead of null. Because of this, the
     * switch never sees null, which would throw a NullPointerException.
     */
    @Override
    public String getMessage() {

        String errorMessage;

        if (acsmError == null) {
            acsmError = AcsmErrorType.ERROR_ACCOUT_MISSING_ACTIVATION;
        }        

        switch (acsmError) {

            case ERROR_ACCOUT_MISSING_ACTIVATION:
                errorMessage = "";
                break;

            case ERROR_CONTENT_ALREADY_ASSIGNED:
                errorMessage = "";
                break;

            case ERROR_NETWORK_CONNECTION:
                errorMessage = "";
                break;

            case ERROR_FIREWALL_OR_WRONG_CLOCK:
                errorMessage = "";
                break;

            default:
                errorMessage = "";
                break;
        }

        return errorMessage;
    }

    public static enum AcsmErrorType {

        ERROR_ACCOUT_MISSING_ACTIVATION(1),
        ERROR_CONTENT_ALREADY_ASSIGNED(2),
        ERROR_NETWORK_CONNECTION(3),
        ERROR_FIREWALL_OR_WRONG_CLOCK(4);

        private int id;

        AcsmErrorType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

    }
}
