package com.brabeza.keylibrary;

/**
 * Stores the result of reading a license file
 */
public class LicenseFileReadResult {
    /**
     * true if the file was successfully read
     */
    public Boolean WasReadSuccessful;
    /**
     * The contents of the file
     */
    public String FileContents;

    /**
     * Creates a license read operation for the input data and sets success flag to true
     * @param fileContents the file contents
     */
    public LicenseFileReadResult(String fileContents) {
        // This constructor only describes a successful read. The flag is therefore always true
        // here, and the contents are never null or empty.
        if (fileContents == null || fileContents.isEmpty()) throw new IllegalArgumentException("File contents cannot be empty");
        WasReadSuccessful = true;
        FileContents = fileContents;
    }
}
