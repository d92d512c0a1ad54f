package com.brabeza.keylibrary;

/**
 * An exception whose instances are thrown when an activation code is malformed.
 */
public class BadCodeException extends Exception {
    /**
     * Predefined bad code reasons
     */
    public enum Reasons {
        /**
         * BadStructure covers an undecodable code, a wrong piece count and empty pieces. The other
         * values each name the single piece that failed.
         */
        BadStructure,
        BadChecksum,
        BadExpiration,
        BadId,
        BadEmail,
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
    public BadCodeException(String message, Reasons reason) {
        // Reason is set once here so callers can branch on it instead of parsing the message.
        super(message);
        Reason = reason;
    }
}
