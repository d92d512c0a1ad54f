package com.brabeza.keylibrary;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;

/**
 * Holds data on a single activation code
 * An activation code is a base 64 encoding of a payload made of nine period-delimited substrings:
 * payload = [license key (five substrings)].[activation id].[email].[checksum].[expiration]
 * checksum: sum of the id, email and expiration substring numeric values plus the key checksum,
 * then encoded as a reversed hex
 */
public class ActivationCode {

    /***********************************************************************************************
     * Public Fields
     **********************************************************************************************/

    /**
     * The activation code as a single string
     */
    public String RawCode;

    /**
     * The license key contained in the activation code
     */
    public LicenseKey LicenseKey;

    /**
     * The activation id as a string
     */
    public String Id;

    /**
     * The subscriber's email address as a string
     */
    public String Email;

    /**
     * The expiration time encoded in the activation code
     */
    public Date Expiration;

    /***********************************************************************************************
     * Ctors
     **********************************************************************************************/

    /**
     * Builds an activation code from a string
     * @param rawCode the activation code. Either with or without whitespace characters
     */
    public ActivationCode(String rawCode) throws Exception {
        // Only null is rejected here. An empty string decodes to an empty payload and fails the
        // next check as BadStructure instead.
        if (rawCode == null) throw new IllegalArgumentException("Empty activation code");
        // Commons-codec decoding skips characters outside the base 64 alphabet, which is how a
        // code with spaces or line breaks still decodes.
        String payload = fromBase64(rawCode);
        if (payload == null || payload.isEmpty()) throw new BadCodeException("the rawcode is not a valid base 64 encoding",
                BadCodeException.Reasons.BadStructure);

        //Split the payload (license key + activation code) into its component parts
        //There should be 9 valid substrings
        String[] delimitedValues = payload.split("\\.");
        // split drops trailing empty strings, so a payload ending in a period fails this count
        // test, not the empty-substring test below.
        if (delimitedValues.length != 9) throw new BadCodeException("a valid payload consists " +
                "of nine substrings delimited by periods",
                BadCodeException.Reasons.BadStructure);
        for (String delimitedValue : delimitedValues) {
            if (delimitedValue.isEmpty()) throw new BadCodeException("one or more of the nine " +
                    "substrings is empty", BadCodeException.Reasons.BadStructure);
        }

        //Then grab the substrings
        String encodedLicenseKey = getEncodedLicenseKey(delimitedValues);
        // Indices 0 to 4 hold the license key, so the activation's own pieces always start at
        // index 5.
        String encodedId = delimitedValues[5];
        String encodedEmail = delimitedValues[6];
        String encodedChecksum = delimitedValues[7];
        String encodedExpiration = delimitedValues[8];


        //LicenseKey will throw immediately if payload key substring is invalid
        LicenseKey licenseKey = new LicenseKey(encodedLicenseKey);

        //Assert the code checksum is valid
        int checksum;
        //Reversed hex encoding
        try {
            // The hex digits are stored least significant first. For example "0a1" reverses to
            // "1a0", which is 0x1a0 = 416.
            String reversedChecksum = new StringBuilder(encodedChecksum).reverse().toString();
            // parseInt throws above 0x7fffffff, so a checksum that does not fit in an int is
            // reported as BadChecksum.
            checksum = Integer.parseInt(reversedChecksum, 16);
        } catch (Exception e) {
            throw new BadCodeException("payload checksum is not a (reversed) hexadecimal number",
                    BadCodeException.Reasons.BadChecksum);
        }
        // The sum is taken over the still-encoded substrings, so it can be checked before the id,
        // email or expiration is decoded. The key's own checksum ties the code to that key.
        int computedChecksum = numericValue(encodedId) + numericValue(encodedEmail) +
                numericValue(encodedExpiration) + licenseKey.Checksum;
        if (checksum != computedChecksum) throw new BadCodeException("the payload checksum does " +
                "not match the computed payload checksum", BadCodeException.Reasons.BadChecksum);

        //Create the id, it's just base 64 encoded
        String id;
        try {
            // decodeBase64 does not throw on characters outside the alphabet, so this explicit
            // test is what turns them into BadId.
            if (!Base64.isBase64(encodedId)) throw new IllegalArgumentException();
            id = fromBase64(encodedId);
        } catch (Exception e) {
            throw new BadCodeException("the id is not a valid base 64 encoding",
                    BadCodeException.Reasons.BadId);
        }

        //Create the email. It's also base 64 encoded
        String email;
        try {
            if (!Base64.isBase64(encodedEmail)) throw new IllegalArgumentException();
            email = fromBase64(encodedEmail);
        } catch (Exception e) {
            throw new BadCodeException("the email is not a valid base 64 encoding",
                    BadCodeException.Reasons.BadEmail);
        }

        //Create the expiration. Encoded as a reversed hex number
        long expiration;
        try {
            String reversedEncodedExp = new StringBuilder(encodedExpiration).reverse().toString();
            // This is seconds since the epoch, least significant hex digit first. For example
            // "08a" reverses to "a80", which is 2688 seconds.
            expiration = Long.parseLong(reversedEncodedExp, 16);
        } catch (Exception e) {
            throw new BadCodeException("activation expiration is not a (reversed) hexadecimal number", BadCodeException.Reasons.BadExpiration);
        }
        Date expirationDate = new Date();
        // Seconds are turned into milliseconds in long arithmetic, so large timestamps do not
        // wrap.
        expirationDate.setTime(expiration * 1000);

        // All fields are set together after every check has passed.
        RawCode = rawCode;
        LicenseKey = licenseKey;
        Id = id;
        Email = email;
        Expiration = expirationDate;
    }

    /***********************************************************************************************
     *
     **********************************************************************************************/

    /**
     * The delimited subarray [0-4] is the license key part. This is used to build the encoded substring
     * @param fullDelimitedSubstring the activation code payload, delimited
     * @return The encoded data string part
     */
    private String getEncodedLicenseKey(String[] fullDelimitedSubstring) {
        // Expects at least five entries. The constructor has already checked for nine.
        String encodedKey = fullDelimitedSubstring[0];
        for (int i = 1; i < 5; i++) {
            encodedKey += "." + fullDelimitedSubstring[i];
        }
        return encodedKey;
    }

    /**
     * Checks if string contains unicode values
     * @param str string to validate
     * @return true if the string contains only ascii characters
     */
    private boolean isASCII(String str) {
        try {
            // A string is ASCII only if every char encodes to one UTF-8 byte. One accented char
            // adds at least one extra byte and makes the lengths differ.
            return (str.getBytes("UTF8").length == str.length());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the numeric value of the passed string. This is the sum of the decimal values of the
     * string characters
     * @param str the string to evaluate
     * @return The numeric value of the string
     */
    private int numericValue(String str) {
        // This sums UTF-16 char values. For example "AB" gives 65 + 66 = 131, and an empty string
        // gives 0.
        char[] ch = str.toCharArray();
        int len = ch.length;
        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum += ch[i];
        }
        return sum;
    }

    /***********************************************************************************************
     *
     **********************************************************************************************/

    //To and from base 64 helpers
    private String toBase64(String value) {
        // getBytes uses the platform default charset.
        byte[] bytesEncoded = Base64.encodeBase64(value.getBytes());
        return new String(bytesEncoded);
    }
    private String fromBase64(String value) {
        // The decoded bytes are read as UTF-8.
        byte[] valueDecoded= Base64.decodeBase64(value);
        return new String(valueDecoded, StandardCharsets.UTF_8);
    }
}
