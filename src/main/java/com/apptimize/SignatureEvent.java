package com.apptimize;

import java.security.cert.X509Certificate;

class SignatureEvent extends Exception {
    final X509Certificate certificate;

    SignatureEvent(X509Certificate certificate) {
        super(certificate.getSubjectX500Principal().getName());
        this.certificate = certificate;
    }
}
