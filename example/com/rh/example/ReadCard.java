package com.rh.example;

import com.rh.ScanId;

/**
 * Example of a caller: reads the eID card in the terminal of the given index and prints its fields.
 */
public class ReadCard {

    /**
     * Reads the card and prints every field.
     *
     * @param args the terminal index, 0 when left out.
     * @throws Exception if the card cannot be read.
     */
    public static void main(String[] args) throws Exception {
        ScanId scanId = new ScanId(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (!scanId.isCardPresent()) {
            System.out.println("No card present");
            return;
        }
        scanId.readData();
        System.out.println("Blood group: " + scanId.getBloodGroup());
        System.out.println("Eye colour: " + scanId.getEyeColour());
        System.out.println("Place of birth: " + scanId.getPlaceOfBirth());
        System.out.println("Full name: " + scanId.getCitizenFullName());
        System.out.println("First name: " + scanId.getCitizenFirstName());
        System.out.println("Last name: " + scanId.getCitizenLastName());
        System.out.println("Middle name: " + scanId.getCitizenMiddleName());
        System.out.println("PIN: " + scanId.getPIN());
        System.out.println("IDEN: " + scanId.getIDEN());
        System.out.println("Place of residence: " + scanId.getPlaceOfResidence());
        System.out.println("Address 1: " + scanId.getAddress1());
        System.out.println("Address 2: " + scanId.getAddress2());
        System.out.println("Marital status: " + scanId.getMaritialStatus());
        System.out.println("Military status: " + scanId.getMilitaryStatus());
        System.out.println("Body height: " + scanId.getBodyHeight());
        System.out.println("PF: " + scanId.getPF());
        System.out.println("Last update: " + scanId.getLastUpdateDT());
    }
}
