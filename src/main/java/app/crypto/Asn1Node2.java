/*
 * Adds no members and inherits all of its behaviour from FixedEncoder.
 */
package app.crypto;

public class Asn1Node2 extends FixedEncoder {};
