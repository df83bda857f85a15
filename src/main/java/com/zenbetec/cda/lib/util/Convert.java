package com.zenbetec.cda.lib.util;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversion helpers for hex, ASCII and time stamp values.
 */
public class Convert {
    
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * Output hex is always uppercase.
     */
    private static final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    private static final byte[] high;
    private static final byte[] low;

    /**
     * Initializes the lookup tables.
     */
    static {
        // low[i] is i and high[i] is i shifted into the upper nibble, e.g. high[0xA] is 0xA0;
        // OR-ing both gives one byte.
        high = new byte[16];
        low = new byte[16];
        for (byte i = 0; i < low.length; i++) {
            low[i] = (byte) (i & 0x0f);
        }
        for (byte i = 0; i < high.length; i++) {
            high[i] = (byte) ((i << 4) & 0xf0);
        }
    }

    /**
     * Converts a byte array into an hex string.
     *
     * @param aByteArray the bytes to be converted.
     * @return the String with the hex values of the bytes.
     */
    public static String bytesToHexString (byte[] aByteArray) {
        return bytesToHexString(aByteArray, 0, aByteArray.length);
    }

    /**
     * Converts a single byte into an hex string.
     *
     * @param aByte the byte to be converted.
     * @return the String with the hex value of the byte.
     */
    public static String byteToHexString (byte aByte) {
        byte[] tmp = new byte[1];
        tmp[0] = aByte;
        return bytesToHexString(tmp, 0, tmp.length);
    }

    /**
     * Converts bytes into an hex string representation. The conversion is based on a look-up table.
     *
     * @param inByteArray The bytes to be converted.
     * @param offset      The offset of the bytes to be converted.
     * @param end         The end index of the bytes to be converted.
     * @return the String with the hex values of the bytes.
     */
    public static String bytesToHexString (byte[] inByteArray, int offset, int end) {
        // A null array returns null; end is an exclusive index, not a count.
        if (inByteArray == null) {
            return null;
        }
        StringBuffer returnBuffer = new StringBuffer();
        for (int position = offset; position < end; position++) {
            // The & 0xf removes the sign bits a negative byte keeps after the shift, so 0xC8 gives
            // "C8".
            returnBuffer.append(hexArray[(inByteArray[position] >> 4) & 0xf]);
            returnBuffer.append(hexArray[inByteArray[position] & 0xf]);
        }

        return returnBuffer.toString();
    }

    /**
     * Converts a string of hex values to a byte array. The conversion is based on a look-up table.
     *
     * @param aHexString the hex values to be converted.
     * @return the byte array of the hex values.
     */
    public static byte[] hexStringToBytes (String aHexString) {

        byte[] retval;
        if (aHexString != null) {
            int j = 0;
            // Reads two characters per byte. An odd length throws StringIndexOutOfBoundsException
            // on the last pair. A non-hex character throws ArrayIndexOutOfBoundsException, because
            // getIndex returns -1. A null string gives an empty array.
            aHexString = aHexString.replaceAll(" ", "");   // remove possible spaces
            int len = aHexString.length();
            retval = new byte[len / 2];
            for (int i = 0; i < len; i += 2) {
                byte b = high[getIndex(aHexString.charAt(i))];
                byte b2 = low[getIndex(aHexString.charAt(i + 1))];
                retval[j++] = (byte) (b | b2);
            }

        } else {
            retval = new byte[0]; // no characters, no bytes
        }
        return retval;
    }

    /**
     * Helper for the byte conversion.
     *
     * @param c The char to be converted.
     * @return The int representing the converted char.
     */
    private static int getIndex (char c) {

        if (('0' <= c) && (c <= '9')) {
            return c - '0';
        } else if (('a' <= c) && (c <= 'f')) {
            return (c - 'a') + 10;
        } else if (('A' <= c) && (c <= 'F')) {
            return (c - 'A') + 10;
        } else {
            return -1;
        }
    }

    /**
     * Converts an integer to a hex string representation and then to byte array.
     *
     * @param intString the value to be converted. The size is limited to one int type.
     * @return the byte array of the converted integer.
     */
    public static byte[] intStringToBytes (String intString) {
        // Pads to eight hex digits, so the result is four bytes big-endian: "300" gives 00 00 01
        // 2C and "-1" gives FF FF FF FF. Non-numeric input throws NumberFormatException.
        int value = Integer.parseInt(intString);
        String strHexValue = Integer.toHexString(value);
        int leadingZeroes = 8 - strHexValue.length();
        for (int i = 0; i < leadingZeroes; i++) {
            strHexValue = "0" + strHexValue;
        }
        return hexStringToBytes(strHexValue);
    }

    /**
     * Converts an decimal value to a hex string, write out with the requested length and in upper case letters.
     *
     * @param aValue      The decimal value to be converted.
     * @param aDigitCount The number of digits to be written.
     * @return the hex string of the converted decimal value.
     */
    public static String decToHexAsString (int aValue, int aDigitCount) {
        String hexValue = Integer.toHexString(aValue).toUpperCase();
        // Only pads, never cuts: decToHexAsString(300, 2) gives "12C", and negative values always
        // give eight digits.
        return formatedHexString(hexValue, aDigitCount);
    }

    /**
     * Converts a decimal-string to a hex-string.
     *
     * @param aBigIntegerAsString the decimal value as string.
     * @return the hex string with an even number of digits, "00" for zero.
     */
    public static String decToHex (String aBigIntegerAsString) {
        String result = "";
        BigInteger basis = new BigInteger("16", 10);
        BigInteger bigDec = new BigInteger(aBigIntegerAsString, 10);

        // Digits are prepended from the lowest: 300 gives "12C", which is then padded to "012C".
        while (bigDec.signum() != 0) {
            switch(bigDec.mod(basis).intValue()) {
                case 10:
                    result = "A" + result;
                    break;
                case 11:
                    result = "B" + result;
                    break;
                case 12:
                    result = "C" + result;
                    break;
                case 13:
                    result = "D" + result;
                    break;
                case 14:
                    result = "E" + result;
                    break;
                case 15:
                    result = "F" + result;
                    break;
                default:
                    result = bigDec.mod(basis) + result;
            }
            bigDec = bigDec.divide(basis);
        }

        if (result.length() % 2 != 0) {
            result = "0" + result;
        }
        // Zero skips the loop. The empty string passes the even-length check, so it is replaced
        // here by "00".
        if (result.equals("")) {
            result = "00";
        }
        return result;
    }

    /**
     * Formats the hex string with leading zeroes, up to the requested length and in upper case letters.
     *
     * @param aHexValue the hex value.
     * @param aDigitCount    the minimum number of digits (leading zeroes are inserted up to that minimum).
     * @return the formatted hex string.
     */
    protected static String formatedHexString (String aHexValue, int aDigitCount) {
        // Pads on the left and upper-cases, but never shortens a longer value.
        while (aHexValue.length() < aDigitCount) {
            aHexValue = "0" + aHexValue;
        }
        return aHexValue.toUpperCase();
    }

    /**
     * Converts a decimal char array to a formated hex string. Every char is converted to hex representation and a added characterwise to the string.
     *
     * @param aValue        The decimal value to be converted.
     * @param aDigitCount   The number of digits to be written.
     * @return the hex string of the converted decimal value.
     */
    public static String charArrayToHexAsString (String aValue, int aDigitCount) {
        String hexValue = "";
        for (int i = 0; i < aValue.length(); i++) {
            // Each character's hex is appended without padding: "AB" gives "4142", but a tab gives
            // just "9". So the result cannot always be split back into characters.
            hexValue += Integer.toHexString(aValue.charAt(i));
        }
        return formatedHexString(hexValue, aDigitCount);
    }

    /**
     * Convert hex bytes to a string with ASCII characters.
     * @param data the hex bytes.
     * @return the ASCII representation of the hex bytes.
     */
    public static String bytesToAsciiString (byte[] data) {
        // Each byte becomes the char of its unsigned value (0 to 255), e.g. 0xC8 gives 'È'; a null
        // array throws NullPointerException.
        String hex = bytesToHexString(data);
        StringBuilder output = new StringBuilder();
        for (int count = 0; count < hex.length(); count += 2) {
            String str = hex.substring(count, count + 2);
            output.append((char) Integer.parseInt(str, 16));
        }
        return output.toString();
    }

    /**
     * Convert ASCII characters to hex representation. The value of each character is used as a unicode char value in the hex conversion. Leading zeroes are inserted, if necessary.
     * @param asciiValue the characters to be converted.
     * @return the hex representation of the characters.
     */
    public static String asciiToHex (String asciiValue) {
        char[] chars = asciiValue.toCharArray();
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            String result = Integer.toHexString(chars[i]);
            // Each character is padded to an even digit count: 'A' gives "41", a tab gives "09",
            // U+0101 gives "0101".
            if (result.length() % 2 != 0) {
                result = "0" + result;
            }
            if (result.equals("")) {
                result = "00";
            }
            hex.append(result);
        }
        return hex.toString();
    }

    /**
     * Converts a unix time stamp (number of milliseconds that have elapsed since midnight, January 1, 1970 UTC) to a time string.
     * 
     * The time format is <code>yyyy-MM-dd HH:mm:ss.SSS</code>. A new formatter instance is created on every conversion.
     * @param unixTimeStamp unix time stamp.
     * @return the formatted time string or ERROR
     */
    public static String JavaTimeStampToString (String unixTimeStamp) {

        // Parse the string into an Long value representing millisec counts
        long curDate = Long.parseLong(unixTimeStamp.trim());
        // A representation of the time created using the default time zones
        Date resultdate = new Date(curDate);
        
        // A formatter is created per call, since SimpleDateFormat instances are not thread safe;
        // formatting uses the default time zone.
        DateFormat df = new SimpleDateFormat(DATE_TIME_FORMAT);
        String formatedDate = df.format(resultdate);
        // check for reverse check
        if (!unixTimeStamp.trim().equals(DateStringToJavaTimeStampString(formatedDate))) {
            // The round trip fails for input that Long.toString writes differently, e.g. "0123" or
            // "+123". Non-numeric input throws NumberFormatException instead.
            return "ERROR";
        }
        return formatedDate;
    }
    
    /**
     * 
     * @param dateString the date string in format DATE_TIME_FORMAT.
     * @return the Unix time stamp (number of milliseconds from date) as string, or ERROR.
     */
    public static String DateStringToJavaTimeStampString (String dateString) {
        
        Date date;
        try {
            DateFormat df = new SimpleDateFormat(DATE_TIME_FORMAT);
            // Parses in the default time zone with millisecond precision, so it inverts
            // JavaTimeStampToString.
            date = df.parse(dateString);
        } catch (ParseException e) {
            return "ERROR";
        }
        return Long.toString(date.getTime());
    }
    
}
