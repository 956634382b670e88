package app.crypto;

/** The callback marker (Marker2) a ProtocolSession reports certificates to, under the name CertChainVerifier implements. */
public interface CertificateHandler extends Marker2 {}
