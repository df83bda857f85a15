/*
 * Models one BER-TLV element as public tag, length and value fields and converts it both ways.
 * Elements are built from raw bytes, hex text or a number, or parsed from an encoded array, in
 * which case endPos marks where the next element starts. getBytes and getString re-encode tag,
 * length and value. getValue searches the elements nested inside value by tag, and its string-path
 * variant descends several levels, saving and restoring the fields that the single-tag search
 * overwrites.
 */
package com.zenbetec.cda.lib.util;

import java.math.BigInteger;

public class Asn1TLV {

    // Attributes
    public int tag;        // 8bit or 16 bit (special) tag
    public int length;
    public byte[] value;
    /**
     * Index just past the parsed value; only the byte-array parsing constructor sets it, so a
     * caller can parse the next sibling element from there.
     */
    public int endPos;

    // Constructors
    public Asn1TLV(int myTag, byte[] myValue, int offset, int len) {
        tag = myTag;
        value = new byte[len];
        System.arraycopy(myValue, offset, value, 0, len);
        length = len;
        //endPos not initialized
    }

    public Asn1TLV(int myTag, byte[] myValue) {
        this(myTag, myValue, 0, myValue.length);
    }

    public Asn1TLV(int myTag, String myValue) {
        tag = myTag;
        value = Convert.hexStringToBytes(myValue);
        length = value.length;
        //endPos not initialized
    }

    public Asn1TLV(int myTag, long myValue) {
        tag = myTag;
        value = BigInteger.valueOf(myValue).toByteArray();
        // toByteArray yields minimal two's complement, so 255 gives {0x00, 0xFF} and the loop
        // strips it to {0xFF}; zero stays {0x00} because one byte is always kept.
        while (value[0] == 0 && value.length > 1) {
            byte[] tmpValue = new byte[value.length - 1];
            System.arraycopy(value, 1, tmpValue, 0, tmpValue.length);
            value = tmpValue;
        }
        length = value.length;
        //endPos not initialized
    }

    /**
     * Creates an Asn1TLV by byte array and with a start position. endPos will also be set.
     * @param dta the byte array.
     * @param pos the start position.
     */
    public Asn1TLV(byte[] dta, int pos) {
        // A first byte whose low five bits are all set starts a two-byte tag: 0x9F 0x02 becomes
        // 0x9F02.
        if ((dta[pos] & 0x1F) == 0x1F) // special tag
        {
            tag = ((dta[pos] & 0xFF) * 256) + (dta[pos + 1] & 0xFF);
            pos = pos + 2;
        } else {
            tag = dta[pos] & 0xFF;
            pos++;
        }
        // Above 0x80 the low bits count the length bytes that follow: 0x82 0x01 0x2C gives two
        // bytes and length 300; the zero in tmp[0] keeps BigInteger from reading them as negative.
        if ((dta[pos] & 0xFF) > 0x80) {
            int lenOfLen = (dta[pos++] & 0xFF) - 0x80;
            byte[] tmp = new byte[lenOfLen + 1];
            tmp[0] = 0;
            System.arraycopy(dta, pos, tmp, 1, lenOfLen);
            pos += lenOfLen;
            BigInteger tmp2 = new BigInteger(tmp);
            length = tmp2.intValue();
        } else {
            length = dta[pos++] & 0xFF;
        }
        value = new byte[length];
        System.arraycopy(dta, pos, value, 0, length);
        endPos = pos + length;
    }
    

    // Methods
    public byte[] getBytes() {
        byte[] baTag = BigInteger.valueOf(tag).toByteArray();
        // Drops the sign byte of tags with the high bit set, e.g. 0x84 gives {0x00, 0x84} and is
        // written as {0x84}, 0x9F02 as {0x9F, 0x02}.
        if (baTag.length > 1 && baTag[0] == 0) {
            baTag = java.util.Arrays.copyOfRange(baTag, 1, baTag.length);
        }
        byte[] baLen = getTLVformatedLen(length);
        byte[] res = new byte[baTag.length + baLen.length + value.length];
        System.arraycopy(baTag, 0, res, 0, baTag.length);
        System.arraycopy(baLen, 0, res, baTag.length, baLen.length);
        System.arraycopy(value, 0, res, baTag.length + baLen.length, value.length);
        return res;
    }

    public String getString() {
        return Convert.bytesToHexString(getBytes());
    }

    public String tagAsString() {
        String retVal = Integer.toHexString(tag);
        // Tags above one byte are padded to four hex digits, others to two, in lowercase: 0x5A
        // gives "5a" and 0x9F02 gives "9f02".
        if (tag > 255) {
            while (retVal.length() < 4) {
                retVal = "0" + retVal;
            }
            return retVal;
        } else {
            while (retVal.length() < 2) {
                retVal = "0" + retVal;
            }
            return retVal;
        }
    }

    public String valueAsString() {
        return Convert.bytesToHexString(value);
    }

    private byte[] getTLVformatedLen(int len) {
        if (len >= 0 && len < 0x80) {
            byte[] res = new byte[1];
            res[0] = (byte) len;
            return res;
        } else {
            // Long form writes 0x80 plus the count of significant bytes, then those bytes: 200
            // gives {0x81, 0xC8} and 300 gives {0x82, 0x01, 0x2C}.
            byte[] tmp = BigInteger.valueOf(len).toByteArray();
            int i = 0;
            for (; i < tmp.length; i++) {
                if (tmp[i] != 0) {
                    break;
                }
            }
            byte[] res = new byte[tmp.length - i + 1];
            res[0] = (byte) (0x80 + tmp.length - i);
            System.arraycopy(tmp, i, res, 1, tmp.length - i);
            return res;
        }
    }
    
    /**
     * Scans the elements inside value in order, overwriting this object's tag and length fields
     * with each one read, and returns a copy of the first matching value; if none matches, the
     * scan runs past the end of value and throws.
     */
    public byte[] getValue(int aTag) throws Exception {
        byte[] res = null;
        int pos = 0;
        while (true) {
            if ((value[pos] & 0x1F) == 0x1F) {
                tag = ((value[pos] & 0xFF) * 256) + (value[pos + 1] & 0xFF);
                pos = pos + 2;
            } else {
                tag = value[pos] & 0xFF;
                pos++;
            }
            if ((value[pos] & 0xFF) > 0x80) {
                int lenOfLen = (value[pos++] & 0xFF) - 0x80;
                byte[] tmp = new byte[lenOfLen];
                System.arraycopy(value, pos, tmp, 0, lenOfLen);
                pos += lenOfLen;
                // Without a leading zero byte, BigInteger may be negative, so the masks keep only
                // the unsigned bits: 0x81 0xC8 reads as -56 and becomes 200.
                BigInteger tmp2 = new BigInteger(tmp);
                switch (lenOfLen) {
                    case 1:
                        length = tmp2.intValue() & 0xFF;
                        break;
                    case 2:
                        length = tmp2.intValue() & 0xFFFF;
                        break;
                    case 3:
                        length = tmp2.intValue() & 0xFFFFFF;
                        break;
                    case 4:
                        length = tmp2.intValue() & 0xFFFFFFFF;
                        break;
                    default:
                        throw new Exception("Not supported TLV length!");
                }
            } else {
                length = value[pos++] & 0xFF;
            }
            if (tag == aTag) {
                res = new byte[length];
                System.arraycopy(value, pos, res, 0, length);
                return res;
            } else {
                pos += length;
            }
        }
    }

    /**
     * Each hex tag in the path narrows value to that child's contents, so {"70", "5A"} finds 0x5A
     * inside 0x70; any failure, including an unmatched or non-hex tag, yields null, and the
     * finally block restores the fields.
     */
    public byte[] getValue(String[] aTag) {
        // so that the original values don't destroyed
        byte[] tempValue = value;
        int tempTag = tag;
        int tempLength = length;
        byte[] res;
        try {
            for (int i = 0; i < aTag.length; i++) {
                value = getValue(Integer.valueOf(aTag[i], 16));
            }
            res = value;
        } catch (Exception e) {
            res = null;
        } finally {
            tag = tempTag;
            length = tempLength;
            value = tempValue;
        }
        return res;
    }
}
