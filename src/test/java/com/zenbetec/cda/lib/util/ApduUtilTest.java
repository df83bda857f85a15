/*
 * Checks how ApduUtil builds command APDUs from hex, and how it reports a status word it did not
 * expect.
 */
package com.zenbetec.cda.lib.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.smartcardio.CardException;
import javax.smartcardio.ResponseAPDU;

import org.junit.jupiter.api.Test;

class ApduUtilTest {

    @Test
    void insertLcByteOnApduWritesOneOrThreeLcBytesOrNone() throws Exception {
        assertEquals("00A4040C05F043444101", ApduUtil.insertLcByteOnApdu("00A4 040C", "F0 43 44 41 01"));
        String data = "00".repeat(300);
        // 300 data bytes need an extended Lc: a 00 byte, then 012c, which is 300 in hex. Empty
        // data gets no Lc, and spaces in the input are dropped.
        assertEquals("00D6000000012c" + data, ApduUtil.insertLcByteOnApdu("00D60000", data));
        assertEquals("00B00000", ApduUtil.insertLcByteOnApdu("00B00000", ""));
        // "0G" is not hex, so building the APDU fails.
        assertThrows(Exception.class, () -> ApduUtil.insertLcByteOnApdu("00B00000", "0G"));
    }

    @Test
    void checkSWNamesTheExpectedCodeAndDescribesTheReceivedOne() throws Exception {
        // "019000" is one data byte followed by status word 9000, which is the expected word when
        // none is given, so no exception is thrown.
        ApduUtil.checkSW(new ResponseAPDU(Convert.hexStringToBytes("019000")));
        CardException wrong = assertThrows(CardException.class,
                () -> ApduUtil.checkSW(new ResponseAPDU(Convert.hexStringToBytes("6A82")), 0x6300));
        assertEquals("Wrong Status Word. Expected 0x6300, received 0x6a82 File or application not found", wrong.getMessage());
        CardException range = assertThrows(CardException.class,
                () -> ApduUtil.checkSW(new ResponseAPDU(Convert.hexStringToBytes("63C2"))));
        assertEquals("Wrong Status Word. Expected 0x9000, received 0x63c2 Verification failed, retries left: 2", range.getMessage());
    }
}
