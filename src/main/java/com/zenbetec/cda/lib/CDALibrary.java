package com.zenbetec.cda.lib;

import com.zenbetec.cda.lib.util.ApduUtil;
import com.zenbetec.cda.lib.util.Asn1TLV;
import com.zenbetec.cda.lib.util.Convert;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/**
 * Reads the customer domestic data from the card in a terminal, after the card has proved itself
 * by signing a fresh challenge that the certificate's public key verifies.
 */
public class CDALibrary {

    /** The AID of the CDA application. */
    private static final String APPLICATION_AID = "F043444101";
    /** The file id of the customer domestic data. */
    private static final String DOMESTIC_DATA_FID = "0101";
    /** The file id of the card's X.509 certificate. */
    private static final String CERTIFICATE_FID = "0102";
    private static final int CHALLENGE_SIZE = 32;
    /** The most bytes one READ BINARY asks for. */
    private static final int READ_CHUNK_SIZE = 0xFF;
    private static final String SIGNATURE_ALGORITHM = "SHA256withECDSA";
    /** Tag of the file size inside the file control parameters that SELECT returns. */
    private static final int FILE_SIZE_TAG = 0x80;

    private final CardTerminal terminal;
    private final SecureRandom random = new SecureRandom();

    /**
     * Initializes the library for a card terminal.
     *
     * @param aTerminal the terminal that holds the card.
     */
    public CDALibrary(CardTerminal aTerminal) {
        this.terminal = aTerminal;
    }

    /**
     * Reads the certificate data from the card.
     * The default implementation does not read the certificate data from the card, just return NULL.
     *
     * @param anActivity Description of the current authentication process.
     * @return The local certificate data, the first of which authenticates the card. NULL to read data from the card.
     */
    public List<CertificateData> callbackCertificate(String anActivity) {
        return null;
    }

    /**
     * Sign the challenge data and returns the signed hash.
     * The default implementation does not read the signed hash from the card, just return NULL.
     *
     * @param anActivity Description of the current authentication process.
     * @param message The challenge data as byte array.
     * @return The signed hash as byte array. NULL to sign the challenge data with the card.
     */
    public byte[] callbackSignChallenge(String anActivity, byte[] message) {
        return null;
    }

    /**
     * Shows an error message. The default implementation just returns without action.
     *
     * @param anActivity Description of the current authentication process and of the error.
     */
    public void callbackErrorMessage(String anActivity) {
    }

    /**
     * Connects to the card, selects the CDA application, authenticates the card and reads its
     * customer domestic data. A failure is handed to <code>callbackErrorMessage</code> and thrown on.
     *
     * @return the customer domestic data read from the card.
     * @throws Exception if there is no card, a status word is wrong or the card's signature does not verify.
     */
    public CustomerDomesticData readData() throws Exception {
        String activity = "Connect card";
        Card card = null;
        try {
            card = terminal.connect("*");
            CardChannel channel = card.getBasicChannel();
            activity = "Select application";
            transmit(channel, ApduUtil.insertLcByteOnApdu("00A4040C", APPLICATION_AID));

            activity = "Read certificate";
            List<CertificateData> certificates = callbackCertificate(activity);
            CertificateData certificate = certificates == null
                    ? new CertificateData(readFile(channel, CERTIFICATE_FID)) : certificates.get(0);

            activity = "Sign challenge";
            byte[] challenge = new byte[CHALLENGE_SIZE];
            random.nextBytes(challenge);
            byte[] signature = callbackSignChallenge(activity, challenge);
            if (signature == null) {
                // INTERNAL AUTHENTICATE: the card signs the challenge with its private key.
                signature = transmit(channel, ApduUtil.insertLcByteOnApdu("00880000", challenge) + "00");
            }

            activity = "Verify signature";
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(certificate.getCertificate().getPublicKey());
            verifier.update(challenge);
            if (!verifier.verify(signature)) {
                throw new GeneralSecurityException("The card's signature does not verify");
            }

            activity = "Read domestic data";
            return new CustomerDomesticData(readFile(channel, DOMESTIC_DATA_FID));
        } catch (Exception e) {
            callbackErrorMessage(activity + ": " + e.getMessage());
            throw e;
        } finally {
            if (card != null) {
                card.disconnect(false);
            }
        }
    }

    /**
     * Selects a file of the application and reads it whole, its size taken from the FCP.
     */
    private static byte[] readFile(CardChannel aChannel, String aFileId) throws Exception {
        byte[] fcp = transmit(aChannel, ApduUtil.insertLcByteOnApdu("00A40204", aFileId) + "00");
        byte[] size = new Asn1TLV(fcp, 0).getValue(FILE_SIZE_TAG);
        int fileSize = Integer.parseInt(Convert.bytesToHexString(size), 16);
        ByteArrayOutputStream content = new ByteArrayOutputStream(fileSize);
        for (int offset = 0; offset < fileSize; offset += READ_CHUNK_SIZE) {
            int chunk = Math.min(READ_CHUNK_SIZE, fileSize - offset);
            content.write(transmit(aChannel, "00B0" + Convert.decToHexAsString(offset, 4)
                    + Convert.decToHexAsString(chunk, 2)));
        }
        return content.toByteArray();
    }

    /**
     * Sends an APDU and returns the response data, if the status word is 9000.
     */
    private static byte[] transmit(CardChannel aChannel, String anApdu) throws CardException {
        ResponseAPDU response = aChannel.transmit(new CommandAPDU(Convert.hexStringToBytes(anApdu)));
        ApduUtil.checkSW(response);
        return response.getData();
    }
}
