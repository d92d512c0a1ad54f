package com.brabeza.keylibrary;

/**
 * An exception whose instances are thrown when a license key is malformed.
 */
public class BadKeyException extends Exception {
    /**
     * Predefined bad key reasons
     */
    public enum Reasons {
        /**
         * BadStructure covers a wrong piece count and empty pieces. BadName covers undecodable
         * names and old-style names containing spaces.
         */
        BadStructure,
        BadChecksum,
        BadName,
        BadNumUsers,
        BadExpiration,
        BadProperties,
        Other
    }

    /**
     * The reason the exception was thrown. Set at object creation
     */
    public Reasons Reason;

    /**
     * A simple exception for when things go wrong
     * @param message a message to display. Should be in some way indicative of the error
     * @param reason the reason the exception was thrown
     */
    public BadKeyException(String message, Reasons reason) {
        // Reason is set once here so callers can branch on it instead of parsing the message.
        super(message);
        Reason = reason;
    }
}
