package com.brabeza.keylibrary;

/**
 * Defines the various licensetypes values.
 */
@SuppressWarnings("SpellCheckingInspection")
public enum LicenseTypes {
    /**
     * Key derived from somebody who expired out of their overdemo period
     * In english the key values mean:
     * [legacySRL] [no browser prefs overwrite] [no maintenance] [not activated] -> key cannot overwrite
     */
    OldOverdemoNotSet(0),

    /**
     * Key derived from somebody who expired out of their overdemo period who then went and created
     * a new preferences file. In this way the key has overwritten their preferences
     * In english the key values mean:
     * [legacySRL] [overwrites browser prefs] [no maintenance] [not activated] -> key can overide other keys
     */
    OldOverdemoSet(1),

    /**
     * Key derived from somebody currently in their overdemo period
     * In english the key values mean:
     * [newSRL] [no browser prefs overwrite] [trial period] [not activated] -> key cannot overwrite
     */
    TrialOverdemoNotSet(2),

    /**
     * Key derived from somebody currently in their overdemo period who then went and created a
     * new preferences file. In this way the key has overwritten their preferences
     * In english the key values mean:
     * [newSRL] [overwries browser cookie] [trial period] [not activated] -> key can overide other keys
     */
    TrialOverdemoSet(3),

    /**
     * Key derived from somebody who purchased the full product but has not activated it
     * In english the key values mean:
     * [newSRL] [overwrites browser] [not maintenance] [not activated] -> key can overwrite
     */
    FullNotActivated(4),

    /**
     * Key derived from somebody who purchased a maintenance upgrade but has not activated it
     * In english the key values mean:
     * [newsrl] [overwrites browser] [maintenance] [not activated] -> key can overwrite
     */
    MaintenanceNotActivated(5),
    /**
     * Key derived from somebody currently in their overdemo period. User is registered for
     * a subscription
     * In english the key values mean:
     * [newSRL] [no browser prefs overwrite] [sub/trial] [not activated] -> key cannot overwrite
     */
    TrialSubscriptionOverdemoNotSet(6),

    /**
     * Key derived from somebody currently in their overdemo period. User is registered for
     * a subscription and has overwritten their preferences file
     * In english the key values mean:
     * [newSRL] [overwries browser cookie] [sub/trial] [not activated] -> key can overide other keys
     */
    TrialSubscriptionOverdemoSet(7),

    /**
     * Key derived from somebody who subscribed
     * In english the key values mean:
     * [newSRL] [overwrites browser] [sub] [not activated] -> key can overwrite
     */
    SubscriptionNotActivated(8),

    /**
     * Key derived from somebody who bought the full product and has activated it.
     * In english the key values mean:
     * [newSRL] [overwrites browser] [not maintenance] [activated] -> key can overwrite
     */
    FullActivated(14),

    /**
     * Key derived from somebody who purchased a maintenance upgrade and has activated it
     * In english the key values mean:
     * [newsrl] [overwrites browser] [maintenance] [activated] -> key can overwrite
     */
    MaintenanceActivated(15),

    /**
     * Key derived from somebody who subscribed and has activated it
     * In english the key values mean:
     * [newSRL] [overwrites browser] [sub] [activated] -> key can overwrite
     */
    SubscriptionActivated(18);

    /**
     * Getter for licensetype int value
     * @return int type value
     */
    public int TypeValue() {return typeValue;}

    /**
     * True if the value is one of the valid defined license type values
     * @param typeValue The raw licence type value
     * @return True if the value is defined in the enum
     */
    public static boolean Contains(int typeValue) {
        // Linear scan. True for 0 to 8, 14, 15 and 18.
        boolean hasValue = false;
        LicenseTypes[] types = LicenseTypes.values();
        for (int i = 0; i < types.length; i++) {
            if (types[i].TypeValue() == typeValue) {
                hasValue = true;
                break;
            }
        }
        return hasValue;
    }

    /**
     * Returns the enum instance with the given value, or null if a bad value
     * @param typeValue The raw licence type value
     * @return the enum instance with the given value, or null if a bad value
     */
    public static LicenseTypes FromVal(int typeValue) {
        // The type values are distinct, so at most one constant matches. Any other value gives
        // null.
        LicenseTypes licenseType = null;
        LicenseTypes[] types = LicenseTypes.values();
        for (int i = 0; i < types.length; i++) {
            if (types[i].TypeValue() == typeValue) {
                licenseType = types[i];
                break;
            }
        }
        return licenseType;
    }

    /***********************************************************************************************
     * Private Fields and Ctors
     **********************************************************************************************/
    private int typeValue;

    /**
     * A licensetype
     * @param typeValue Its value
     */
    LicenseTypes(int typeValue) {
        // Keys carry this value in the last two digits of properties. Values must stay unique and
        // below 100, and changing one changes what existing keys decode to.
        this.typeValue = typeValue;
    }
}
