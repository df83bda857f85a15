package com.zenbetec.cda.lib;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * One X.509 certificate, read from the card or handed in by <code>CDALibrary.callbackCertificate</code>.
 */
public class CertificateData {

    private final X509Certificate certificate;

    /**
     * Initializes the object with an encoded certificate.
     *
     * @param anEncoded the certificate, DER or PEM encoded.
     * @throws CertificateException if the bytes hold no X.509 certificate.
     */
    public CertificateData(byte[] anEncoded) throws CertificateException {
        this.certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(anEncoded));
    }

    /**
     * Returns the certificate.
     *
     * @return the X.509 certificate.
     */
    public X509Certificate getCertificate() {
        return certificate;
    }
}
