package com.brabeza.keylibrary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * Storage for a full license key and its myriad components.
 * A license key, to be considered valid, must be of the form:
 * [name].[checksum].[numUsers].[expiration].[properties]
 *
 * The name is either a base 64 encoding followed by '$' or a plain name without spaces.
 * The checksum, numUsers and expiration substrings are reversed hex string encodings.
 * The properties substring is a decimal integer.
 *
 * A LicenseKey object can be constructed from a raw key string. Be careful. If the license is
 * invalid in any way a BadKeyException will be thrown
 *
 * A LicenseKey can also be constructed from properties.
 */
@SuppressWarnings("WeakerAccess")
public class LicenseKey {
    /***********************************************************************************************
     * Public Fields
     **********************************************************************************************/

    /**
     * The key as a single string
     */
    public String RawKey;

    /**
     * The 'name' of the key. User-friendly
     */
    public String Name;

    /**
     * The number of concurrent users this key grants
     */
    public int NumUsers;

    /**
     * The date on which the key expires, or null if the key does not expire
     */
    public Date Expiration;

    /**
     * An array of products this key applies to
     */
    public Products[] Products;

    /**
     * The license type value. Defines the trial, expiration and activation status of the license
     */
    public LicenseTypes LicenseType;

    /**
     * The checksum, used to validate the key and activation codes built on it
     */
    public int Checksum;

    /***********************************************************************************************
     * Ctors
     **********************************************************************************************/

    /**
     * Creates a license key from a string. If string if invalid in any way, a bad key exception
     * is thrown
     * @param rawKey the license key to read
     */
    public LicenseKey(String rawKey) throws Exception {
        // Null and empty keys are argument errors, not BadKeyException.
        if (rawKey == null || rawKey.isEmpty()) throw new IllegalArgumentException("Empty License Key");

        //Split the 5 substrings apart from one another
        String[] delimitedValues = rawKey.split("\\.");
        // split drops trailing empty strings, so a key ending in a period fails this count test.
        if (delimitedValues.length != 5) throw new BadKeyException("a valid license key consists " +
                "of five substrings delimited by periods", BadKeyException.Reasons.BadStructure);
        //Check there are no empty substrings
        for (int i = 0; i < delimitedValues.length; i++) {
            if (delimitedValues[i].isEmpty()) throw new BadKeyException("one or more of the five " +
                    "substrings is empty", BadKeyException.Reasons.BadStructure);
        }
        // Only the outer two pieces are trimmed, so whitespace around the whole key is tolerated.
        // The checksum is then computed on the trimmed name.
        String encodedName = delimitedValues[0].trim();
        String encodedChecksum = delimitedValues[1];
        String encodedNumUsers = delimitedValues[2];
        String encodedExpiration = delimitedValues[3];
        String encodedProperties = delimitedValues[4].trim();

        //Make sure the checksum is readable, if not the key is hosed
        String reverseEncodedChecksum = new StringBuilder(encodedChecksum).reverse().toString();
        int checksum;
        try {
            // The hex digits are reversed before parsing. For example "f2" becomes "2f", which is
            // 47.
            checksum = Integer.parseInt(reverseEncodedChecksum, 16);
        } catch (Exception e) {
            throw new BadKeyException("checksum is not a (reversed) hexadecimal number",
                    BadKeyException.Reasons.BadChecksum);
        }
        //Did the user mess with the properties piece? Can't be parsed as an int
        int properties;
        try {
            // Properties is plain decimal, not reversed hex.
            properties = Integer.parseInt(encodedProperties);
        } catch (Exception e) {
            throw new BadKeyException("properties is not an integer",
                    BadKeyException.Reasons.BadProperties);
        }

        //We have all the pieces now, validate the checksum to make sure the data hasn't been changed
        int numericValueOfName = numericValue(encodedName);
        // The checksum adds the name's char sum, the properties value and the char sums of the
        // encoded numUsers and expiration strings. The checksum piece itself is not included. For
        // example the name "ab$" contributes 97 + 98 + 36 = 231.
        int computedCheckSum = numericValueOfName + properties + numericValue(encodedNumUsers)
                + numericValue(encodedExpiration);
        // The checksum is checked before any further decoding, so every later failure concerns
        // data whose checksum matched.
        if (checksum != computedCheckSum) throw new BadKeyException("the checksum does not match " +
                "the computed checksum", BadKeyException.Reasons.BadChecksum);

        //Interpret the encoded name
        String name;
        //New-style base 64 encoding with ascii character set requirement
        if (encodedName.endsWith("$")) {
            //Cut off the $
            String withoutDollarSign = encodedName.substring(0, encodedName.length() - 1);
            try {
                // The bytes are read as UTF-8. The constructor that builds keys only accepts ASCII
                // names.
                name = new String(Base64.decodeBase64(withoutDollarSign), "UTF8");
            } catch (Exception e) {
                throw new BadKeyException("this is not a valid base64 encoding", BadKeyException.Reasons.BadName);
            }
        }
        //Old style encoding...no requirement for ascii set, but not able to contain spaces
        else {
            //But a space could be added to the key that is not a part of the encoding
            if (encodedName.contains(" "))
                throw new BadKeyException("the name has space characters in it", BadKeyException.Reasons.BadName);
            // An old-style name is used exactly as written.
            name = encodedName;
        }

        //Get num users
        //Reversed hex encoding
        String reversedEncodedNumUsers = new StringBuilder(encodedNumUsers).reverse().toString();
        int numUsersWithName;
        try {
            // numUsers is stored with the name's char sum added. For example a name sum of 231
            // plus 5 users gives 236 = 0xec, stored as "ce".
            numUsersWithName = Integer.parseInt(reversedEncodedNumUsers, 16);
        } catch (Exception e) {
            throw new BadKeyException("numUsers is not a(reversed) hex number",
                    BadKeyException.Reasons.BadNumUsers);
        }
        int numUsers = numUsersWithName - numericValueOfName;
        // A stored value smaller than the name's char sum gives a negative count.
        if (numUsers < 0) throw new BadKeyException("numUsers is negative",
                BadKeyException.Reasons.BadNumUsers);

        //Get license expiration
        String reversedEncodedExpiration = new StringBuilder(encodedExpiration).reverse().toString();
        long expirationWithName;
        //Reversed hex encoding
        try {
            expirationWithName = Long.parseLong(reversedEncodedExpiration, 16);
        } catch (Exception e) {
            throw new BadKeyException("expiration is not a reverse hex number",
                    BadKeyException.Reasons.BadExpiration);
        }
        // Expiration carries the same name offset and is measured in seconds.
        long expirationTimestamp = expirationWithName - numericValueOfName;
        if (expirationTimestamp < 0) throw new BadKeyException("expiration is negative",
                BadKeyException.Reasons.BadExpiration);
        // A timestamp of zero means the key never expires, and Expiration stays null.
        Date expiration = null;
        //Expiration of zero = no expiration
        if (expirationTimestamp > 0) {
            expiration = new Date();
            // Seconds are turned into milliseconds in long arithmetic.
            expiration.setTime(expirationTimestamp * 1000);
        }


        //Key properties
        if (properties < 0) throw new BadKeyException("properties is negative",
                BadKeyException.Reasons.BadProperties);
        //A value below 100 has no product component
        if (properties < 100) throw new BadKeyException("properties is missing a product " +
                "component", BadKeyException.Reasons.BadProperties);

        //get last 2 digits, that's the licensetype
        int licenseTypeRawValue = properties % 100;
        // FromVal returns null for undefined type values. Only 0 to 8, 14, 15 and 18 pass.
        LicenseTypes licenseType = LicenseTypes.FromVal(licenseTypeRawValue);
        if (licenseType == null) throw new BadKeyException("the license type value is not " +
                "defined", BadKeyException.Reasons.BadProperties);
        //get the first digits, that's the products
        int productsPart = properties / 100;
        //convert to binary, that's our boolean map of product values
        String productBitString = Integer.toString(productsPart, 2);
        // Throws BadProperties if a set bit has no product code.
        Products[] products = getTargetProducts(productBitString);

        // All fields are set together after every check has passed.
        RawKey = rawKey;
        Name = name;
        NumUsers = numUsers;
        Expiration = expiration;
        Products = products;
        LicenseType = licenseType;
        Checksum = checksum;
    }

    /**
     * Constructor that uses various key variables to build a valid key
     * @param name The name field of the key
     * @param numUsers The concurrent user count of the key
     * @param expiration The expiration date of the key. Can be null if there is no expiration
     * @param products An array of products this key is valid for. Cannot be null
     * @param licenseType Defines the expiration, full/trial status and activity of the key. Cannot
     *                    be null
     * @throws Exception if an argument is invalid
     */
    public LicenseKey(String name, int numUsers, Date expiration,
                      Products[] products, LicenseTypes licenseType) throws Exception {
        // Null and empty names are argument errors here, not BadKeyException.
        if (name == null) throw new IllegalArgumentException("Key name is null");
        if (name.length() == 0) throw new IllegalArgumentException("Key name cannot be empty");
        // An ASCII name gives the same bytes under the default charset used by getBytes below.
        if (!isASCII(name)) throw new IllegalArgumentException("Key name is not an ascii string");

        // Only the date fields are reset. The time of day stays at the current local time.
        Calendar unixCalendar = Calendar.getInstance();
        unixCalendar.set(1970, Calendar.JANUARY, 1);
        Date unixStart = unixCalendar.getTime();
        if (expiration != null && expiration.compareTo(unixStart) <= 0) throw new
                IllegalArgumentException("Key expiration must be later than Jan 1, 1970");
        if (products == null) throw new IllegalArgumentException("Products cannot be null");
        if (products.length == 0) throw new IllegalArgumentException("Products cannot be empty");
        // A null licenseType throws NullPointerException here. Any non-null enum value passes.
        if (!LicenseTypes.Contains(licenseType.TypeValue())) throw new
                IllegalArgumentException("License type value is invalid");

        Name = name;
        NumUsers = numUsers;
        Expiration = expiration;
        Products = products;
        LicenseType = licenseType;
        //Encoding the name. Only ascii characters are allowed
        //Suffix a '$', this indicates the new-style base 64 encoding
        String encodedName = Base64.encodeBase64String(name.getBytes()) + "$";
        // The encoded name's char sum seeds numUsers and expiration, just as the parsing
        // constructor expects.
        int numericValueOfName = numericValue(encodedName);

        //Encoding the number of users
        String encodedNumUsers = obfuscate(numUsers, numericValueOfName);

        //Encoding the license type value and its expiration
        int expirationTimestamp = (int)(expiration == null ? 0 : (expiration.getTime() * .001));
        // Stored as (value + name sum) in hex, reversed.
        String encodedExpiration = obfuscate(expirationTimestamp, numericValueOfName);

        //Properties = product bit fields * 100 + license type value
        int productBitFields = getProductBits(products);
        // For example products with codes 0 and 1 give bits 3. With FullActivated (14) that makes
        // 314.
        int encodedProperties = productBitFields * 100 + licenseType.TypeValue();

        // This is the same sum the parsing constructor checks, so a key built here parses back.
        int checksum = numericValueOfName + numericValue(encodedNumUsers) + numericValue(encodedExpiration)
                + encodedProperties;

        //Create the encoded checksum. Notice it is encoded with a zero seed.
        String encodedChecksum = obfuscate(checksum, 0);

        // Same five-piece layout that the string constructor reads.
        RawKey = encodedName + "." + encodedChecksum + "." + encodedNumUsers + "."
                + encodedExpiration + "." + Integer.toString(encodedProperties);
        // Checksum is kept so activation codes built on this key can include it in their own sum.
        Checksum = checksum;
    }

    /***********************************************************************************************
     * Constructor Helpers
     **********************************************************************************************/

    /**
     * Returns the product bit field for the passed array of Products
     * @param targetProducts products to use build the field
     * @return the field value
     */
    private int getProductBits(Products[] targetProducts) {
        //Product bits. Bit i is set to 1 if the product with code i is wanted, 0 if not wanted
        int bits = 0;
        // Codes 0 to 30 are scanned. Bit 31 is the int sign bit, so a product with a higher code
        // is never encoded.
        for (int i = 0; i < Integer.SIZE - 1; i++) {
            Products currentProduct = ProductCodes.GetProductFromCode(i);
            for (Products product : targetProducts) {
                if (product == currentProduct) {
                    // Bit i stands for product code i. For example code 16 sets 1 << 16 = 65536.
                    bits |= 1 << i;
                    break;
                }
            }
        }

        return bits;
    }

    /**
     * Returns the products for the passed binary representation of products type value
     * @param productBitString the productstype binary string
     * @return an array of target products
     */
    private Products[] getTargetProducts(String productBitString) throws BadKeyException {
        // After reversing, the character at index i is the bit for product code i. For example
        // "101" means codes 0 and 2.
        List<Products> targetProducts = new ArrayList<>();
        //Reverse to make indexing easy
        String reversedBitString = new StringBuilder(productBitString).reverse().toString();
        //LITTLE-endian
        for (int i = reversedBitString.length() - 1; i >= 0; i--) {
            // Indices are walked from high to low, so products come out in descending code order.
            if (reversedBitString.charAt(i) == '1') {
                //1 indicates the product is present
                Products curProduct = ProductCodes.GetProductFromCode(i);
                //No product for this code.
                if (curProduct == null) throw new
                        BadKeyException("there is no product with code " + Integer.toString(i),
                        BadKeyException.Reasons.BadProperties);
                // Duplicates cannot occur because each code is visited once.
                targetProducts.add(curProduct);
            }
        }
        // An all-zero bit string gives an empty array without throwing.
        return targetProducts.toArray(new Products[targetProducts.size()]);
    }

    /**
     * Checks if string contains unicode values
     * @param str string to validate
     * @return true if the string contains only ascii characters
     */
    private boolean isASCII(String str) {
            // A string is ASCII only if every char encodes to one UTF-8 byte.
            try {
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
            // This sums UTF-16 char values. For example "AB" gives 131, and an empty string gives
            // 0.
            char[] ch = str.toCharArray();
            int len = ch.length;
            int sum = 0;
            for (int i = 0; i < len; i++) {
                sum += ch[i];
            }
            return sum;
        }

    /**
     * Returns the string obfuscation of the passed integer with a passed seed
     * @param num the number to transform
     * @param namevalue the seed
     * @return the transformed number
     */
    private String obfuscate(int num, int namevalue) {
        //Hex time
        String item = Integer.toHexString(num + namevalue);
        //Reversed
        return new StringBuilder(item).reverse().toString();
    }

    /***********************************************************************************************
     * License Checks
     **********************************************************************************************/

    /**
     * Returns whether this key is a trial key
     * @return True if is trial key
     */
    public boolean IsTrial() {
        // Only the trial types 2, 3, 6 and 7 count. The Old types 0 and 1 do not.
        return LicenseType == LicenseTypes.TrialOverdemoNotSet
                || LicenseType == LicenseTypes.TrialOverdemoSet
                || LicenseType == LicenseTypes.TrialSubscriptionOverdemoNotSet
                || LicenseType == LicenseTypes.TrialSubscriptionOverdemoSet;
    }

    /**
     * Returns whether this key is a subscription key
     * @return whether this key is a subscription key
     */
    public boolean IsSubscription() {
        // Trial subscription types are not counted as subscriptions.
        return LicenseType == LicenseTypes.SubscriptionActivated
                || LicenseType == LicenseTypes.SubscriptionNotActivated;
    }

    /**
     * Returns whether this license is activated
     * @return whether this license is activated
     */
    public boolean IsActivated() {
        // Only types 14, 15 and 18 count as activated.
        return LicenseType == LicenseTypes.FullActivated
                || LicenseType == LicenseTypes.MaintenanceActivated
                || LicenseType == LicenseTypes.SubscriptionActivated;
    }

    /***********************************************************************************************
     * Please Tell Me What To Do
     **********************************************************************************************/

    /**
     * Can the key in the library be overwritten by this key?
     * @return True if  this key should overwrite the key in the key library
     */
    public boolean CanOverwriteKey() {
        // Only the three types whose descriptions say they cannot overwrite (0, 2 and 6) are
        // refused.
        return LicenseType != LicenseTypes.OldOverdemoNotSet &&
               LicenseType != LicenseTypes.TrialOverdemoNotSet &&
               LicenseType != LicenseTypes.TrialSubscriptionOverdemoNotSet;
    }

    /**
     * Is the key a full product key (activated or not)
     * @return True if is a full activated/ not activated product key
     */
    public boolean IsFull() {
        // True for types 4 and 14 only.
        return LicenseType == LicenseTypes.FullActivated || LicenseType == LicenseTypes.FullNotActivated;
    }

    /**
     * Is the key a maintenance product key (activated or not)
     * @return True if is a maintenance activated/ not activated product key
     */
    public boolean IsMaintenance() {
        // True for types 5 and 15 only.
        return LicenseType == LicenseTypes.MaintenanceActivated || LicenseType == LicenseTypes.MaintenanceNotActivated;
    }

}
