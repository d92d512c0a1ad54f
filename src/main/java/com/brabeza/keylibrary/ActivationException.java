package com.brabeza.keylibrary;

import java.io.IOException;

/**
 * An exception class to throw when activation fails.
 */
public class ActivationException extends IOException {
    /**
     * The response message code for the failure. This can be used to display an informative
     * message to the user
     */
    public int MessageCode;

    /**
     * A new Activation exception
     * @param responseCode An HTTP response code
     */
    public ActivationException(int responseCode) {
        // No message is passed on. Callers read MessageCode, which holds the HTTP status code.
        super();
        this.MessageCode = responseCode;
    }
}
