/*
 * Drives ScanId through StubCardTerminal, whose card is the folder named by the system property
 * stub.card.folder, read anew on each call. Each test sets that property first. insert then swaps
 * the library inside ScanId for one whose callbacks record error messages and may hand in a
 * certificate or a signature.
 */
package com.rh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetec.cda.lib.CertificateData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.CardNotPresentException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.smartcardio.StubCardTerminal;

/**
 * Reads card images through ScanId and the stand-in card reader of stubs/.
 */
class ScanIdTest {

    /**
     * A relative path, so the tests must run from the folder that holds stubs. It contains the
     * application folder with files 0101 and 0102, and key.der, the key that matches the
     * certificate in 0102.
     */
    private static final Path SAMPLE_CARD = Path.of("stubs/card");
    private static final Path SAMPLE_APPLICATION = SAMPLE_CARD.resolve("F043444101");

    @TempDir
    Path tempDir;

    private final List<String> errorMessages = new ArrayList<>();

    @Test
    void readsEveryFieldOfTheSampleCard() throws Exception {
        System.setProperty(StubCardTerminal.CARD_FOLDER_PROPERTY, SAMPLE_CARD.toString());
        ScanId scanId = new ScanId(0);
        assertTrue(scanId.isCardPresent());
        scanId.readData();
        // Fields come back padded with '<' to their width: "A+" gets ten '<' to fill 12 places.
        assertEquals(pad("A+", 12), scanId.getBloodGroup());
        assertEquals(pad("Brown", 20), scanId.getEyeColour());
        assertEquals(pad("Springfield", 128), scanId.getPlaceOfBirth());
        assertEquals(pad("John,Smith,Henry", 128), scanId.getCitizenFullName());
        // First and last names carry no padding, while the middle name keeps the rest of the 128
        // places: 128 minus the 11 of "John,Smith," leaves 117.
        assertEquals("John", scanId.getCitizenFirstName());
        assertEquals("Smith", scanId.getCitizenLastName());
        assertEquals(pad("Henry", 128 - 11), scanId.getCitizenMiddleName());
        assertEquals("1234567890", scanId.getPIN());
        assertEquals("A123456789", scanId.getIDEN());
        assertEquals(pad("12 Main Street;Springfield", 512), scanId.getPlaceOfResidence());
        assertEquals("12 Main Street", scanId.getAddress1());
        // The address is split at ';' in the same way: the 15 places of "12 Main Street;" leave
        // 497 for the second line.
        assertEquals(pad("Springfield", 512 - 15), scanId.getAddress2());
        assertEquals(pad("Married", 20), scanId.getMaritialStatus());
        assertEquals(pad("Completed", 20), scanId.getMilitaryStatus());
        assertEquals("180", scanId.getBodyHeight());
        assertEquals("Y", scanId.getPF());
        assertEquals("2026-08-01 10:00", scanId.getLastUpdateDT());
    }

    @Test
    void reportsThatNoCardIsPresent() {
        // The folder is never created, so isCardPresent is false. connect then throws
        // CardNotPresentException, which is reported with the activity "Connect card".
        ScanId scanId = insert(tempDir.resolve("no card"), null, null);
        assertFalse(scanId.isCardPresent());
        assertThrows(CardNotPresentException.class, scanId::readData);
        assertEquals(List.of("Connect card: No card present"), errorMessages);
    }

    @Test
    void refusesACardWhoseKeyDoesNotMatchItsCertificate() throws Exception {
        // Reading the certificate and signing both succeed; only verification fails, as the
        // activity in the message shows.
        ScanId scanId = insert(copyOfSampleCardWithNewKey(), null, null);
        assertThrows(GeneralSecurityException.class, scanId::readData);
        assertEquals(List.of("Verify signature: The card's signature does not verify"), errorMessages);
    }

    @Test
    void usesTheCertificateAndTheSignatureHandedIn() throws Exception {
        // The card can neither give its certificate nor sign for it, so only the callbacks' answers verify.
        Path card = copyOfSampleCardWithNewKey();
        // Without 0102, reading the certificate from the card would fail, so the read can go on
        // only with the handed-in list.
        Files.delete(card.resolve("F043444101/0102"));
        List<CertificateData> certificates = List.of(new CertificateData(Files.readAllBytes(SAMPLE_APPLICATION.resolve("0102"))));
        // The sample key matches the sample certificate. Because the callback signs with it, the
        // card's new key is never asked to sign.
        PrivateKey sampleKey = KeyFactory.getInstance("EC").generatePrivate(
                new PKCS8EncodedKeySpec(Files.readAllBytes(SAMPLE_CARD.resolve("key.der"))));
        ScanId scanId = insert(card, certificates, sampleKey);
        scanId.readData();
        assertEquals("A123456789", scanId.getIDEN());
        assertEquals(List.of(), errorMessages);
    }

    private static String pad(String aValue, int aSize) {
        // aSize must not be smaller than the length of aValue, or repeat throws
        // IllegalArgumentException.
        return aValue + "<".repeat(aSize - aValue.length());
    }

    /**
     * Puts a card image into the stand-in terminal and returns a ScanId whose library records its
     * error messages and, where they are not null, hands in the certificates and signs with the key.
     */
    private ScanId insert(Path aCard, List<CertificateData> aCertificates, PrivateKey aSigningKey) {
        System.setProperty(StubCardTerminal.CARD_FOLDER_PROPERTY, aCard.toString());
        ScanId scanId = new ScanId(0);
        // Replaces the library that ScanId built in its constructor. Each override falls back to
        // the inherited callback when its argument is null.
        scanId.curCDALib = new CDA_Integration(scanId.curTerminal) {
            @Override
            public List<CertificateData> callbackCertificate(String anActivity) {
                return aCertificates != null ? aCertificates : super.callbackCertificate(anActivity);
            }

            @Override
            public byte[] callbackSignChallenge(String anActivity, byte[] message) {
                return aSigningKey != null ? sign(aSigningKey, message) : super.callbackSignChallenge(anActivity, message);
            }

            @Override
            public void callbackErrorMessage(String anActivity) {
                super.callbackErrorMessage(anActivity);
                errorMessages.add(anActivity);
            }
        };
        return scanId;
    }

    /**
     * Uses the same algorithm that readData verifies with, and wraps the checked exception because
     * the callback cannot throw it.
     */
    private static byte[] sign(PrivateKey aKey, byte[] aMessage) {
        try {
            Signature signer = Signature.getInstance("SHA256withECDSA");
            signer.initSign(aKey);
            signer.update(aMessage);
            return signer.sign();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A copy of the sample card image whose key is a new one, not the key of its certificate.
     */
    private Path copyOfSampleCardWithNewKey() throws IOException, GeneralSecurityException {
        Path card = tempDir.resolve("card");
        Files.createDirectories(card.resolve("F043444101"));
        for (String file : List.of("F043444101/0101", "F043444101/0102")) {
            Files.copy(SAMPLE_CARD.resolve(file), card.resolve(file));
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        // Writes the PKCS#8 encoding of a new 256-bit EC key, the format the card reads from
        // key.der. The card can still sign, but its signature no longer matches the copied
        // certificate.
        Files.write(card.resolve("key.der"), generator.generateKeyPair().getPrivate().getEncoded());
        return card;
    }
}
