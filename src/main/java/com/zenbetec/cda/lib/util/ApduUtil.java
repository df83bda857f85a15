package com.zenbetec.cda.lib.util;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.smartcardio.CardException;
import javax.smartcardio.ResponseAPDU;

/**
 * Several Utils for APDU Generation and SW Checks
 */
public class ApduUtil {

    private static final int SW_SUCCESS = 0x9000;

    public static String insertLcByteOnApdu(String aCmdHeader, byte[] aData) throws Exception {
        return insertLcByteOnApdu(aCmdHeader, Convert.bytesToHexString(aData));
    }
    
    /**
     * Spaces are removed first, so the hex check and the Lc count see only digits; the pattern
     * also accepts an empty string.
     */
    public static String insertLcByteOnApdu(String aCmdHeader, String aData) throws Exception {

        aCmdHeader = aCmdHeader.replaceAll(" ", "");
        aData = aData.replaceAll(" ", "");
        
        // test for hex string
        Pattern pattern = Pattern.compile("[a-fA-F0-9]*");
        Matcher matcher = pattern.matcher(aData);      
        if (!matcher.matches()) {
            throw new Exception("No valid data! Only Hex strings are allowed.");
        }
        
        String lc;
        // 0x20000 hex digits are 65536 bytes; longer data is rejected.
        if (aData.length() >= 0x20000) {
            throw new Exception("APDU too long");
        }
        // From 0x200 digits (256 bytes) on, Lc is written as three bytes, e.g. 300 bytes give
        // "00012C". Below that it is one byte, e.g. 16 bytes give "10". Lc is half the digit
        // count, rounded down.
        if (aData.length() >= 0x200) {
            lc = Integer.toHexString(aData.length() / 2);
            while (lc.length() < 6) {
                lc = "0" + lc;
            }
        } else if (aData.length() > 0) {
            lc = Integer.toHexString(aData.length() / 2);
            if (lc.length() < 2) {
                lc = "0" + lc;
            }
        } else {
            // No data means no Lc, so only the header is returned.
            lc = "";
        }
        return aCmdHeader + lc + aData;
    }
    
    /**
     * Generates an APDU by a String, add the length of data and points and the data.
     *
     * @param cmd String with CommandAPDU in Hex notation (without data)
     * @param data Byte array with data
     * @return String with command APDU + Lc as hex (without final NE)
     */
    public static String buildApdu(String cmd, byte[] data) {
        // Lc is one byte, or three from 256 bytes on as in insertLcByteOnApdu, in lowercase hex:
        // 5 bytes give "05", 300 bytes give "00012c".
        String lc = Integer.toHexString(data.length);
        while (lc.length() < (data.length > 255 ? 6 : 2)) {
            lc = "0" + lc;
        }
        return cmd + lc + Convert.bytesToHexString(data);
    }

    /**
     * Check a APDU result for the expected return code 9000.
     *
     * @param aRapdu the APDU response.
     * @throws CardException with the APDU return message (hex) if the expected return code is intermitted.
     */
    public static void checkSW(ResponseAPDU aRapdu) throws CardException {
        checkSW(aRapdu, SW_SUCCESS);
    }

    /**
     * Check a APDU result for a e.g. mandatory return code.
     *
     * @param aRapdu          the APDU response.
     * @param expectedSW the desired return code.
     * @throws CardException with the APDU return message (hex) if the expected return code is intermitted.
     */
    public static void checkSW(ResponseAPDU aRapdu, int expectedSW) throws CardException {
        // Compares the whole two-byte status word; any other value, including other success codes,
        // throws.
        if (aRapdu.getSW() != expectedSW) {
            throw new CardException("Wrong Status Word. Expected 0x" + String.format("%04X", expectedSW) + ", received 0x" + (String.format("%04x", aRapdu.getSW() & 0xffff)) + " " + swDescription(aRapdu.getSW()));
        }
    }

    /**
     * Return the description of the status word, use the system default locale.
     *
     * @param anErrorCode int with the status word.
     * @return Status word description, if defined in the SW.properties file.
     */
    private static String swDescription(int anErrorCode) {
        return swDescription(anErrorCode, Locale.getDefault());
    }

    /**
     * Return the description of the status word.
     *
     * @param anErrorCode int with the status word.
     * @param aLocale     the locale to localize the description. The properties file must be available for the locale. If not,
     *                         the default properties (English) are used. You can use e. g. Locale.getDefault()
     * @return Status word description, if defined in the SW.properties file.
     */
    private static String swDescription(int anErrorCode, Locale aLocale) {
        ResourceBundle rb = ResourceBundle.getBundle("SW", aLocale);
        String errorCode;
        String errorDesc = "Unknown error";
        try {
            // The exact code wins over the ranges below, e.g. 0x6A82 is looked up as key "6A82".
            errorCode = Integer.toHexString(anErrorCode).toUpperCase();
            errorDesc = rb.getString(errorCode);
        } catch (Exception e) { // not found

            // A range key missing in the bundle leaves "Unknown error".
            try {
                // The low byte is appended as a count, e.g. 0x6110 gives the "61xx" text plus 16.
                if (anErrorCode >= 0x6100 && anErrorCode <= 0x61FF) { // 6100 - 61FF Command successful, number of data bytes available.
                    int byteCount = anErrorCode - 0x6100;
                    errorDesc = rb.getString("61xx") + byteCount;
                } else if (anErrorCode >= 0x6200 && anErrorCode <= 0x62FF) {
                    errorDesc = rb.getString("62xx");
                } else if (anErrorCode >= 0x63C0 && anErrorCode <= 0x63CF) {
                    int byteCount = anErrorCode - 0x63C0;
                    errorDesc = rb.getString("63Cx") + byteCount;
                } else if (anErrorCode > 0x6300 && anErrorCode <= 0x63FF) {
                    errorDesc = rb.getString("63xx");
                } else if (anErrorCode >= 0x6400 && anErrorCode <= 0x64FF) {
                    errorDesc = rb.getString("64xx");
                } else if (anErrorCode >= 0x6500 && anErrorCode <= 0x65FF) {
                    errorDesc = rb.getString("65xx");
                } else if (anErrorCode >= 0x6C00 && anErrorCode <= 0x6CFF) {   // 6C00 - 6CFF Wrong length Le, indicating exact length l
                    int byteCount = anErrorCode - 0x6C00;
                    errorDesc = rb.getString("6Cxx") + byteCount;
                } else if (anErrorCode >= 0x6700 && anErrorCode <= 0x6FFF) {   // 6700 - 6FFF Technical problem, no precise diagnosis 
                    errorDesc = rb.getString("67xx");
                } else if (anErrorCode >= 0x9200 && anErrorCode <= 0x920F) {
                    int byteCount = anErrorCode - 0x9200;
                    errorDesc = rb.getString("920x") + byteCount;
                } else if (anErrorCode >= 0x9F00 && anErrorCode <= 0x9FFF) {   // 9F00 - 9FFF  
                    int byteCount = anErrorCode - 0x9F00;
                    errorDesc = rb.getString("9Fxx") + byteCount;
                }
            } catch (Exception e1) {
            }
        }
        return errorDesc;
    }
}
