package de.meldalio.mesh.types;

/**
 * Type of user tracking action
 */
public enum UserTrackingActionType {
    /**
     * enter y
     */
    ENTER_ACTIVITY,
    /**
     * time x spend in y
     */
    TIME_SPEND_IN_ACTIVITY,
    /**
     * leave y
     */
    LEAVE_ACTIVITY
}
