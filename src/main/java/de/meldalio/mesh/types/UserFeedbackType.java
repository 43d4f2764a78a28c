/*
 * Gives the single user-feedback constant its numeric code, 3001, through toInt.
 */
package de.meldalio.mesh.types;

public enum UserFeedbackType {
    /**
     * User Feedback
     * 3001
     */
    UserFeedback {
        public int toInt() {
            return 3001;
        }
    };

    public abstract int toInt();
}
