package com.rh;

import com.zenbetec.cda.lib.CustomerDomesticData;

import java.io.UnsupportedEncodingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class reads the customer domestic data DS01 to DS13. Unused places of an updated value
 * are filled with the filler character a "<".
 *
 */
public class MyDomesticData {

    private static final Logger logger = LogManager.getLogger("MyDomesticData");
    private static final String CHARACTER_SET_NAME = "UTF-8";
    /**
     * Written into every byte of a field that a new value does not fill; extractData returns these
     * characters unchanged.
     */
    private static final byte FILLER = (byte) '<'; //filler for unused data object place
    private CustomerDomesticData cdd;

    /**
     * Initializes the object with an instance of a <code>com.zenbetec.cda.lib.CustomerDomesticData</code> object.
     * @param aCdaData
     */
    public MyDomesticData(CustomerDomesticData aCdaData) {
        logger.debug("Initialize the CDA data object");
        this.cdd = aCdaData;
    }

    /**
     * Returns the initialized CDA data object.
     *
     * @return the CDA data object
     */
    public CustomerDomesticData getCdaData() {
        logger.debug("Get the CDA data object");
        return cdd;
    }

    /**
     * eID - set(CIV) Blood Group
     *
     * @return Blood Group
     */
    public String getDS01() {
        // Fields lie back to back in the data area: each offset is the previous offset plus its
        // size, e.g. 0+12=12 and 12+20=32.
        int offSet = 0;
        int dataSize = 12;
        return this.extractData(offSet, dataSize);
    }

    /**
     * eID - set(CIV) Eye colour
     *
     * @return Eye colour
     */
    public String getDS02() {
        int offSet = 12;
        int dataSize = 20;
        return this.extractData(offSet, dataSize);
    }

    /**
     * eID - set(CIV) Place of Birth
     *
     * @return Place of Birth
     */
    public String getDS03() {
        int offSet = 32;
        int dataSize = 128;
        return this.extractData(offSet, dataSize);
    }

    /**
     * eID - set(CIV) Citizen's Full Name
     * @return Citizen's Full Name
     */
    public String getDS04() {
        int offSet = 160;
        int dataSize = 128;
        return this.extractData(offSet, dataSize);
    }

    /**
     * eID - set(CIV) PIN
     *
     * @return PIN
     */
    public String getDS05() {
        int offSet = 288;
        int dataSize = 10;
        return this.extractData(offSet, dataSize);
    }

    /**
     * eID - set(CIV) IDEN
     *
     * @return IDEN
     */
    public String getDS06() {
        int offSet = 298;
        int dataSize = 10;
        return this.extractData(offSet, dataSize);
    }

    /**
     * eID - set(CIV) Living Place
     *
     * @return Living Place
     */
    public String getDS08() {
        // Starts at 436, not at 298+10=308; bytes 308 to 435 are not read by any getter in this
        // class.
        int offSet = 436;
        int dataSize = 512;
        return this.extractData(offSet, dataSize);
    }

    /**
     * eID - set(CIV) Maritial Status
     *
     * @return Maritial Status
     */
    public String getDS09() {
        int offSet = 948;
        int dataSize = 20;
        return this.extractData(offSet, dataSize);
    }

    /**
     * eID - set(CIV) Military Status
     *
     * @return Military Status
     */
    public String getDS10() {
        int offSet = 968;
        int dataSize = 20;
        return this.extractData(offSet, dataSize);
    }

    /**
     * eID - set(CIV) Body Height
     *
     * @return Body Height
     */
    public String getDS11() {
        int offSet = 988;
        int dataSize = 3;
        return this.extractData(offSet, dataSize);
    }

    /**
     * eID - set(CIV) PF
     *
     * @return PF
     */
    public String getDS12() {
        int offSet = 991;
        int dataSize = 1;
        return this.extractData(offSet, dataSize);
    }
    
    /**
     * eID - set(CIV) Last Update Date-Time
     *
     * @return Last Update Date-Time
     */
    public String getDS13() {
        // Last field: 992+16=1008, so the data array needs at least 1008 bytes for this getter.
        int offSet = 992;
        int dataSize = 16;
        return this.extractData(offSet, dataSize);
    }

    /**
     * Extracts data from the CDA data area, starting at an offset, with the in bytes given size.
     *
     * @param offSet  the start offset
     * @param dataSize the size in bytes in relation to the offSet
     * @return the <code>String</code> with the extracted data with using a UTF-8 encoding for char conversion.
     */
    protected String extractData(int offSet, int dataSize) {
        logger.debug("Extract " + dataSize + " data from " + offSet);
        String curValue = null;
        try {
            // The size counts bytes, not characters. A multi-byte UTF-8 character cut at the field
            // end decodes to a replacement character. An offset plus size past the array end
            // throws IndexOutOfBoundsException.
            curValue = new String(this.cdd.getData(), offSet, dataSize, CHARACTER_SET_NAME);
        } catch (UnsupportedEncodingException e) {
            logger.error(e);
        }
        return curValue;
    }

    /**
     * Updates a value.
     * @param offSet the start offset
     * @param dataSize the size in bytes in relation to the offSet
     * @param newValue the new value as string.
     */
    protected void updateValues(int offSet, int dataSize, String newValue) {
        logger.debug("Update " + dataSize + " bytes data from offset " + offSet + " with value (ASCII) " + newValue);
        byte[] curData = null;
        try {
            // A null newValue throws NullPointerException here, before any byte is written.
            curData = newValue.getBytes(CHARACTER_SET_NAME);
        } catch (UnsupportedEncodingException e) {
            logger.error(e);
        }
        // Writes exactly dataSize bytes: longer values are cut after dataSize bytes and shorter
        // ones are padded, e.g. "AB" into 4 bytes gives "AB<<".
        for (int i = offSet; i < (offSet + dataSize); i++) {
            byte value = FILLER; //filler for unused values
            if ((i - offSet) < curData.length) {
                value = curData[i - offSet];
            }
            this.cdd.getData()[i] = value;
        }

    }

}
