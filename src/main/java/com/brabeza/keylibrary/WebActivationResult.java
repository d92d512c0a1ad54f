/*
 * Carries the outcome of one web activation attempt. Every constructor sets RequestCompleted to
 * true, and which constructor is chosen decides whether ActivationFailed is cleared and which of
 * the key, id or error fields are filled.
 */
package com.brabeza.keylibrary;

public class WebActivationResult
{
    public Boolean RequestCompleted = false;

    public Boolean ActivationFailed = true;

    public String ActivatedKey = "";

    public String ActivationId = "";

    public int ErrorCode = 0;

    public String ErrorMessage = "";

    /**
     * ErrorCode 0 and an empty message mark a failure with no server error to report. WebActivator
     * returns this from its catch block.
     */
    public WebActivationResult(){
        RequestCompleted = true;
        ActivationFailed = true;
        ErrorCode = 0;
        ErrorMessage = "";
    }

    /**
     * ActivationFailed keeps its initial true value, so this always describes a failure.
     */
    public WebActivationResult(int errorCode, String errorMessage)
    {
        RequestCompleted = true;
        ErrorCode = errorCode;
        ErrorMessage = errorMessage;
    }

    /**
     * The only path that clears ActivationFailed, so a success always carries a non-empty key and
     * id.
     */
    public WebActivationResult(String activatedKey, String activationId) {
        if (activatedKey == null || activatedKey.isEmpty()) throw new IllegalArgumentException("Empty activation Key");
        if (activationId == null || activationId.isEmpty()) throw new IllegalArgumentException("Empty activation id");
        ActivationFailed = false;
        RequestCompleted = true;
        ActivatedKey = activatedKey;
        ActivationId = activationId;
    }
}
