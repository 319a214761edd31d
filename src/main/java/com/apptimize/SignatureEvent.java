/*
 * An exception whose message is the subject name of the given certificate.
 */
package com.apptimize;

import java.security.cert.X509Certificate;

class SignatureEvent extends Exception {
    SignatureEvent(X509Certificate certificate) {
        super(certificate.getSubjectX500Principal().getName());
    }
}
