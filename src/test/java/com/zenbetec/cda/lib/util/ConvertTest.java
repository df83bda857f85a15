/*
 * Checks Convert's hex conversion both ways, decimal to hex for big numbers, and the timestamp
 * round trip.
 */
package com.zenbetec.cda.lib.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ConvertTest {

    @Test
    void convertsHexBothWays() {
        byte[] bytes = {0x0A, (byte) 0xC8};
        assertEquals("0AC8", Convert.bytesToHexString(bytes));
        assertArrayEquals(bytes, Convert.hexStringToBytes("0a c8"));
    }

    @Test
    void decToHexConvertsNumbersBeyondALong() {
        // 2^64, one past the range of an unsigned 64-bit number, becomes 01 followed by sixteen
        // zero hex digits.
        assertEquals("010000000000000000", Convert.decToHex("18446744073709551616"));
    }

    @Test
    void timeStampsRoundTripAndOtherSpellingsGiveError() {
        String timeStamp = "1785542400123";
        assertEquals(timeStamp, Convert.DateStringToJavaTimeStampString(Convert.JavaTimeStampToString(timeStamp)));
        // An extra leading digit gives "ERROR" instead of an exception.
        assertEquals("ERROR", Convert.JavaTimeStampToString("0" + timeStamp));
    }
}
