package com.brabeza.keylibrary;

/**
 * Stores the result of writing a license file
 */
public class LicenseFileWriteResult {
    /**
     * true if write succeeded
     */
    public Boolean WasWriteSuccessful;

    /**
     * Creates new instance with write succeeded flag set to passed flag
     * @param wasSuccessful whether the write succeeded
     */
    public LicenseFileWriteResult(Boolean wasSuccessful) {
        // The Boolean is stored as given, null included.
        WasWriteSuccessful = wasSuccessful;
    }
}
