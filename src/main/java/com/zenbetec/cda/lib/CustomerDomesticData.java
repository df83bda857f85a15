package com.zenbetec.cda.lib;

/**
 * The customer domestic data area as read from the card.
 */
public class CustomerDomesticData {

    private final byte[] data;

    /**
     * Initializes the object with the data area read from the card.
     *
     * @param aData the data area; it is kept, not copied.
     */
    public CustomerDomesticData(byte[] aData) {
        this.data = aData;
    }

    /**
     * Returns the data area itself, not a copy, so that changes written into it are kept.
     *
     * @return the data area.
     */
    public byte[] getData() {
        return data;
    }
}
