package app.crypto;

// A point of the twisted curve -x^2 + y^2 = 1 + (d - 1) x^2 y^2, 4-isogenous to Ed448, in the
// extensible coordinates of FieldElement; FieldTables builds its comb from these.
public class Accumulator extends FieldElement
{
}
