package com.rh;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

/**
 *  Reads the eID card data through the CDA library from a card terminal.
 */
public class ScanId { 
    CardTerminal curTerminal = null;
    MyDomesticData myCdaData = null;
    CDA_Integration curCDALib = null;
    
    
    /**
     * Init the Class and the CDALibrary
     * @param terminalIndex  index of the card terminal that the application will be run with. Assuming there are connected more than one terminal. Use 0 to get the default terminal with the first index 
     */
     public ScanId(int terminalIndex) {
         // If the terminal lookup or the library setup throws, the exception is only logged and
         // the fields stay null, so later calls throw NullPointerException.
         try {
             curTerminal=initialCardTerminal(terminalIndex);
             curCDALib = new CDA_Integration(curTerminal);
         } catch (Exception ex) {
             Logger.getLogger(ScanId.class.getName()).log(Level.SEVERE, null, ex);
         }
        
        
    }
    
    /**
     * Check is card present in reader
     * @return is card present
     */
    public boolean isCardPresent()
    {
        try {
            // A CardException is reported as no card present.
            return curTerminal.isCardPresent();
        } catch (CardException ex) {
            return false;
        }    
    }
    
    /**
     * Read Data From the Card After it has been placed.
     * @throws java.lang.Exception
     */
    
    public void readData() throws Exception {
         // Must run before any getter or ExtractData, since they all read myCdaData.
         myCdaData = new MyDomesticData (curCDALib.readData());         
    }
    
    /**
     * Extract Data from the eID card data
     * @param offSet Offest of value
     * @param dataSize Size of value
     * @return Required value
     */
    public String ExtractData(int offSet, int dataSize)
    {
        return myCdaData.extractData(offSet, dataSize);
    }
    
    /**
     * Simple status check, always returns OK.
     */
    
    public String testStatus() {
        return "OK";    
    }   

    public String getBloodGroup()
    {
        return myCdaData.getDS01();
    }
    
    public String getEyeColour()
    {
        return myCdaData.getDS02();
    }
    
    public String getPlaceOfBirth()
    {
        return myCdaData.getDS03();
    }
    
    public String getCitizenFullName()
    {
        return myCdaData.getDS04();
    }
    
    public String getCitizenFirstName()
    {
         // Splits on commas, and index 0 is taken as the first name. A name with too few commas
         // for the index throws ArrayIndexOutOfBoundsException. Trailing bytes of the 128-byte
         // field stay in the last part.
         return getCitizenFullName().split(",")[0];
    }
    
    public String getCitizenLastName()
    {
        return getCitizenFullName().split(",")[1];
    }
    
    public String getCitizenMiddleName()
    {
        return getCitizenFullName().split(",")[2];
    }
    
    public String getPIN()
    {
        return myCdaData.getDS05();
    }
    
    public String getIDEN()
    {
        return myCdaData.getDS06();
    }
    
    public String getPlaceOfResidence()
    {
        return myCdaData.getDS08();
    }
    
    public String getAddress1()
    {
        // Same rule with ';' as separator: a value without ';' makes getAddress2 throw
        // ArrayIndexOutOfBoundsException.
        return getPlaceOfResidence().split(";")[0];
    }
    
    public String getAddress2()
    {
        return getPlaceOfResidence().split(";")[1];
    }
    
    public String getMaritialStatus()
    {
        return myCdaData.getDS09();
    }
    
    public String getMilitaryStatus()
    {
        return myCdaData.getDS10();
    }
    
    public String getBodyHeight()
    {
        return myCdaData.getDS11();
    }
    
    public String getPF()
    {
        return myCdaData.getDS12();
    }
    
    public String getLastUpdateDT()
    {
        return myCdaData.getDS13();
    }
    
    
    
    
    private static CardTerminal initialCardTerminal (int terminalIndex) throws Exception{     
        TerminalFactory factory = TerminalFactory.getDefault();
        List<CardTerminal> terminals = factory.terminals().list();        
        // An index outside the list of connected terminals throws IndexOutOfBoundsException, which
        // the constructor catches.
        return terminals.get(terminalIndex);
    }
    
    
    
}
