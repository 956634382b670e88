package app.crypto;

/* AsymmetricKeyBase under the name EcCurveParams extends. */
public abstract class KeyAlgorithm extends AsymmetricKeyBase {
}
