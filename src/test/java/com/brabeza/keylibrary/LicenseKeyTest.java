package com.brabeza.keylibrary;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;

class LicenseKeyTest {

    @Test
    void madeKeyReadsBackToItsParts() throws Exception {
        Date expiration = Date.from(Instant.parse("2030-03-17T00:00:00Z"));
        LicenseKey made = new LicenseKey("Ann Smith", 3, expiration,
                new Products[]{Products.SPV, Products.VUE, Products.SDA}, LicenseTypes.FullActivated);
        //Bits 0, 15 and 18 are the codes of SPV, VUE and SDA
        assertTrue(made.RawKey.endsWith("." + ((1 | 1 << 15 | 1 << 18) * 100 + 14)), made.RawKey);

        LicenseKey read = new LicenseKey(made.RawKey);
        assertEquals("Ann Smith", read.Name);
        assertEquals(3, read.NumUsers);
        assertEquals(expiration, read.Expiration);
        assertEquals(EnumSet.of(Products.SPV, Products.VUE, Products.SDA), EnumSet.copyOf(Arrays.asList(read.Products)));
        assertEquals(LicenseTypes.FullActivated, read.LicenseType);
        assertEquals(made.Checksum, read.Checksum);
    }

    @Test
    void readsRawKeyIntoItsFields() throws Exception {
        //Plain name, 5 users, no expiration, SPA and SX2 (codes 1 and 14), MaintenanceNotActivated
        LicenseKey key = new LicenseKey("Acme.ba3091.b71.671.1638605");
        assertEquals("Acme", key.Name);
        assertEquals(5, key.NumUsers);
        assertNull(key.Expiration);
        assertEquals(EnumSet.of(Products.SPA, Products.SX2), EnumSet.copyOf(Arrays.asList(key.Products)));
        assertEquals(LicenseTypes.MaintenanceNotActivated, key.LicenseType);
        assertEquals(1639339, key.Checksum);
    }

    @Test
    void badKeysAreRefusedWithTheirReason() {
        assertReason(BadKeyException.Reasons.BadStructure, "Acme.ba3091.b71.1638605");
        assertReason(BadKeyException.Reasons.BadStructure, "Acme.ba3091..671.1638605");
        //Users changed from 5 to 6
        assertReason(BadKeyException.Reasons.BadChecksum, "Acme.ba3091.c71.671.1638605");
        assertReason(BadKeyException.Reasons.BadProperties, "Acme.ba3091.b71.671.16386x5");
        //Valid checksums, but no product bits, then the bit of code 2, which has no product
        assertReason(BadKeyException.Reasons.BadProperties, "Acme.3e2.b71.671.5");
        assertReason(BadKeyException.Reasons.BadProperties, "Acme.374.b71.671.405");
    }

    private static void assertReason(BadKeyException.Reasons reason, String rawKey) {
        assertEquals(reason, assertThrows(BadKeyException.class, () -> new LicenseKey(rawKey)).Reason, rawKey);
    }

    @Test
    void expirationMustBeLaterThanJanuaryFirst1970() throws Exception {
        Products[] products = {Products.SPV};
        Date january15 = Date.from(Instant.parse("1970-01-15T00:00:00Z"));
        LicenseKey made = new LicenseKey("Ann", 1, january15, products, LicenseTypes.TrialOverdemoSet);
        assertEquals(january15, new LicenseKey(made.RawKey).Expiration);

        Date before = Date.from(Instant.parse("1969-12-31T00:00:00Z"));
        assertThrows(IllegalArgumentException.class,
                () -> new LicenseKey("Ann", 1, before, products, LicenseTypes.TrialOverdemoSet));
        assertThrows(IllegalArgumentException.class,
                () -> new LicenseKey("", 1, null, products, LicenseTypes.TrialOverdemoSet));
        assertThrows(IllegalArgumentException.class,
                () -> new LicenseKey("Ann", 1, null, new Products[0], LicenseTypes.TrialOverdemoSet));
    }

    @Test
    void readKeyTellsWhatItAllows() throws Exception {
        //IsTrial, IsSubscription, IsActivated, IsFull, IsMaintenance, CanOverwriteKey
        assertAllows(LicenseTypes.TrialOverdemoNotSet, true, false, false, false, false, false);
        assertAllows(LicenseTypes.SubscriptionActivated, false, true, true, false, false, true);
        assertAllows(LicenseTypes.FullNotActivated, false, false, false, true, false, true);
        assertAllows(LicenseTypes.MaintenanceActivated, false, false, true, false, true, true);
        assertAllows(LicenseTypes.OldOverdemoNotSet, false, false, false, false, false, false);
    }

    private static void assertAllows(LicenseTypes type, boolean... expected) throws Exception {
        LicenseKey key = new LicenseKey(new LicenseKey("Ann", 1, null, new Products[]{Products.SPV}, type).RawKey);
        boolean[] allows = {key.IsTrial(), key.IsSubscription(), key.IsActivated(), key.IsFull(),
                key.IsMaintenance(), key.CanOverwriteKey()};
        assertArrayEquals(expected, allows, type.name());
    }
}
