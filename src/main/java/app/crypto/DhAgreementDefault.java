package app.crypto;

/* The named-group (elliptic-curve) agreement, KeyPairHolder, under the name DhKeyAgreement's third factory uses. */
public class DhAgreementDefault extends KeyPairHolder {
}
