package com.brabeza.keylibrary;

/**
 * Defines the various products a license key can apply to. Each gets its code in ProductCodes.
 */
public enum Products {
    SPV,
    SPA,
    SPX,
    SX2,
    VUE,
    VMS,
    VP6,
    SDA
}
