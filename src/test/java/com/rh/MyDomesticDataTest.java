/*
 * Checks that values written into fixed-width fields are padded with '<' or cut to fit: "AB" in
 * four places becomes "AB<<", and "XYZ" in two places becomes "XY".
 */
package com.rh;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenbetec.cda.lib.CustomerDomesticData;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class MyDomesticDataTest {

    @Test
    void updateValuesPadsShortValuesAndCutsLongOnes() {
        MyDomesticData data = new MyDomesticData(new CustomerDomesticData("0123456789".getBytes(StandardCharsets.UTF_8)));
        data.updateValues(1, 4, "AB");
        data.updateValues(5, 2, "XYZ");
        assertEquals("0AB<<XY789", data.extractData(0, 10));
    }
}
