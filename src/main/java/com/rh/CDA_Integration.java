package com.rh;

import com.zenbetec.cda.lib.CDALibrary;
import com.zenbetec.cda.lib.CertificateData;

import java.util.List;

import javax.smartcardio.CardTerminal;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class binds the interface methods with the library
 *
 */
public class CDA_Integration extends CDALibrary {
    
    /**
     * Shares the logger name "MyDomesticData", so entries from this class and from MyDomesticData
     * go to one logger and one log configuration.
     */
    private final Logger logger = LogManager.getLogger("MyDomesticData");
    
    public CDA_Integration(CardTerminal aTerminal) {
        super(aTerminal);
    }
    
    /**
     * Reads the certificate data from the card.
     * The default implementation does not read the certificate data from the card, just return NULL.
     * The local certificate data is to inject or change the local certificate (x-509). 
     *
     * @param anActivity Description of the current authentication process. This text message can be useful for information purpose.
     * @return The local certificate data as an List of <CertificateData> objects. NULL to read data from the card.
     */
    @Override
    public List<CertificateData> callbackCertificate(String anActivity){
        // Only logs; returning null leaves the library to read the certificate data from the card.
        logger.info("callbackCertificate : " + anActivity);
        return null;
    }
    
    /**
     * Sign the challenge data (received by the server) and returns the signed hash, which is read from the card.
     * The default implementation does not read the signed hash from the card, just return NULL. The signature data is to remote sign the challenge data, for instance by an remote signing object.
     *
     * @param anActivity Description of the current authentication process. This text message can be useful for information purpose.
     * @param message The challenge data as byte array.
     * @return The signed hash as byte array. NULL to sign the challenge data with the data exchanged with the card.
     */
    @Override
    public byte[] callbackSignChallenge(String anActivity, byte[] message){
        // Only logs; returning null lets the library sign the challenge through the card instead
        // of a remote signer.
        logger.info("callbackSignChallenge : " + anActivity);
        return null;
    }
    
    /**
     * Shows an error message. A message can be e.g. shown in a messagebox or screenlabel of a self service device.
     * The default implementation just returns without action. Overwrite the function to display any error message.
     *
     * @param anActivity Description of the current authentication process.
     */
    @Override
    public void callbackErrorMessage(String anActivity) {
        // Only logs the message; nothing is shown to the user.
        logger.info("callbackErrorMessage : " + anActivity);
    }
}
