package com.brabeza.keylibrary;

import java.util.HashMap;

/**
 * A static class representing the codes for our various products. We need to assign a single
 * number to each possible product type.
 */
@SuppressWarnings("WeakerAccess")
public final class ProductCodes {
    /**
     * ProductCode to product mapping. Each product gets a distinct number.
     */
    private final static HashMap ProductCodeList;
    /**
     * Codes are bit positions in a key's properties field. They must stay within 0 to 30 for
     * LicenseKey to encode them.
     */
    static
    {
        // Raw map with autoboxed Integer keys. Changing a code changes which product existing keys
        // name.
        ProductCodeList = new HashMap();
        ProductCodeList.put(0, Products.SPV);
        ProductCodeList.put(1, Products.SPA);
        ProductCodeList.put(9, Products.SPX);
        ProductCodeList.put(14, Products.SX2);
        ProductCodeList.put(15, Products.VUE);
        ProductCodeList.put(16, Products.VMS);
        ProductCodeList.put(17, Products.VP6);
        ProductCodeList.put(18, Products.SDA);
    }

    /**
     * The number of products we have
     * @return number of products
     */
    public static int GetLength() {return ProductCodeList.size();}

    /**
     * Returns the product with the given code. If there is no product with that code, it returns
     * null
     * @param code The code to return the product for
     * @return The product with the passed code, or null if nothing matches
     */
    public static Products GetProductFromCode(int code) {
        // Unmapped codes, for example 2 to 8, give null. LicenseKey rejects a set bit with no
        // product.
        if (ProductCodeList.containsKey(code)) return (Products) ProductCodeList.get(code);
        else return null;
    }

}
