package app.crypto;

// An Ed448 point being combined during verification, in the extensible coordinates of FieldElement.
public class ExtendedPoint extends FieldElement
{
}
