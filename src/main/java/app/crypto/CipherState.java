package app.crypto;

public class CipherState {
    public Cell state = new Cell();
    public int[] roundKeys = new int[16];
}
