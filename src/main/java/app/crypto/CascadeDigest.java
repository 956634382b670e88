package app.crypto;

import app.strings.StringDecoder;

public class CascadeDigest extends CipherBase {
    public CipherBase firstDigest;
    public CipherBase secondDigest;

    public CascadeDigest() {
        this.outputBits = 288;
        try {
            initialize();
        } catch (Exception e) {
        }
    }

    @Override // app.crypto.CipherBase
    public void absorb(byte[] input, int inOffset, int inLen) throws CryptoException {
        int step = 14;
        CipherBase cipherBase = null;
        if (input == null) {
            throw new EncodedArgumentException(StringDecoder.decode(1457, "usgu"));
        }
        if (Integer.parseInt("0") != 0) {
            step = 7;
        } else {
            this.firstDigest.processBlock(input, inOffset, inLen, input, inOffset);
        }
        if (step != 0) {
            cipherBase = this.secondDigest;
        }
        cipherBase.processBlock(input, inOffset, inLen, input, inOffset);
    }

    @Override // app.crypto.CipherBase
    public void initialize() throws CryptoException {
        Md5Digest md5 = new Md5Digest();
        CipherBase cipherBase = null;
        if (Integer.parseInt("0") == 0) {
            this.firstDigest = md5;
        }
        if (Integer.parseInt("0") == 0) {
            cipherBase = CipherBase.createByName(StringDecoder.decode(Integer.parseInt("0") != 0 ? 1 : 113, "\u0002\u001a\u0012e"));
        }
        this.secondDigest = cipherBase;
    }

    @Override // app.crypto.CipherBase
    public byte[] doFinal() throws CryptoException {
        int state;
        byte[] input = new byte[0];
        CipherBase cipherBase = null;
        if (Integer.parseInt("0") != 0) {
            state = 7;
            input = null;
        } else {
            cipherBase = this.firstDigest;
            state = 5;
        }
        if (state != 0) {
            cipherBase.doFinal(input, 0, input.length);
            cipherBase = this.secondDigest;
            state = 0;
        }
        cipherBase.doFinal(input, state, input.length);
        if (Integer.parseInt("0") == 0) {
            cipherBase = this.firstDigest;
        }
        byte[] part1 = RsaCodec.getData(cipherBase);
        byte[] part2 = RsaCodec.getData(this.secondDigest);
        CascadeDigest owner = null;
        int destOffset = 1;
        if (Integer.parseInt("0") == 0) {
            destOffset = 0;
            owner = this;
        }
        this.result = new byte[owner.outputBits / 8];
        System.arraycopy(part1, 0, this.result, destOffset, part1.length);
        System.arraycopy(part2, 0, this.result, part1.length, part2.length);
        return this.result;
    }
}
