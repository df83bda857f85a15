/*
 * Checks that Asn1TLV parses and re-encodes tag-length-value bytes, and that it finds a value by a
 * path of nested tags.
 */
package com.zenbetec.cda.lib.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class Asn1TLVTest {

    @Test
    void encodesAndParsesBackOneAndTwoByteTagsAndLongLengths() {
        // Tag 9F02 takes two bytes, and 82 012C is a long length of 300 bytes. After parsing,
        // endPos equals the whole length in bytes.
        for (String encoded : new String[] {"84020102", "9F02020102", "5382012C" + "00".repeat(300)}) {
            Asn1TLV parsed = new Asn1TLV(Convert.hexStringToBytes(encoded), 0);
            assertEquals(encoded.length() / 2, parsed.endPos);
            assertEquals(encoded, new Asn1TLV(parsed.tag, parsed.value).getString());
        }
    }

    @Test
    void findsAValueByATagPath() {
        Asn1TLV record = new Asn1TLV(Convert.hexStringToBytes("7008" + "6106" + "5001" + "41" + "4F01" + "42"), 0);
        assertArrayEquals(Convert.hexStringToBytes("42"), record.getValue(new String[] {"61", "4F"}));
        assertNull(record.getValue(new String[] {"61", "5F20"}));
    }
}
