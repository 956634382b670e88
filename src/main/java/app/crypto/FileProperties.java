/*
 * Holds document metadata. Each setter rejects changes by throwing CodedException 211 once frozen
 * is true, and the string setters turn null into an empty string. Setting the name or title
 * rebuilds packedData from those two strings, so a value given through setPackedData lasts only
 * until the next such call.
 */
package app.crypto;

public class FileProperties extends Record {

    public String packedData;
    public String name;
    public int pageCount;
    public String title;
    public String author;
    public String subject;
    public String comment;
    public boolean encrypted;
    public boolean compressed;
    public int orientation;
    public boolean frozen;

    public FileProperties() {
        this.frozen = false;
        this.packedData = "";
        this.comment = "";
        this.name = "";
        this.pageCount = 0;
        this.orientation = 0;
        this.title = "";
        this.encrypted = false;
        this.author = "";
        this.subject = "";
        this.compressed = true;
    }

    public String getPackedData() {
        return this.packedData;
    }

    public String getName() {
        return this.name;
    }

    public int getPageCount() {
        return this.pageCount;
    }

    public void setPackedData(String packedData) throws CodedException {
        if (this.frozen) {
            throw new CodedException(211, Messages.decoder.decode(255, ""));
        }
        if (packedData == null) {
            packedData = "";
        }
        this.packedData = packedData;
    }

    public void setComment(String str) {
        if (this.frozen) {
            throw new CodedException(211, Messages.decoder.decodeAt("", 18));
        }
        if (str == null) {
            str = "";
        }
        this.comment = str;
    }

    public void setName(String str) {
        if (this.frozen) {
            throw new CodedException(211, Messages.decoder.decode(4, ""));
        }
        if (str == null) {
            str = "";
        }
        this.name = str;
        updatePackedData();
    }

    public void setPageCount(int i) {
        if (this.frozen) {
            throw new CodedException(211, Messages.decoder.decodeAt("", 10));
        }
        this.pageCount = i;
    }

    public void setOrientation(int i) {
        if (this.frozen) {
            throw new CodedException(211, Messages.decoder.decodeAt("", 2793));
        }
        this.orientation = i;
        // A nonzero orientation fills in a default page count only when none is set: 1 gives 80
        // and any other nonzero value gives 1080.
        if (this.pageCount == 0 && i != 0) {
            this.pageCount = i == 1 ? 80 : 1080;
        }
    }

    public void setTitle(String str) {
        if (this.frozen) {
            throw new CodedException(211, Messages.decoder.decodeAt("", -26));
        }
        if (str == null) {
            str = "";
        }
        this.title = str;
        updatePackedData();
    }

    public void setEncrypted(boolean z) {
        // This check runs before the frozen check, so enabling encryption while
        // StreamSession.version is non-empty fails with 702 even on a frozen record. Disabling
        // encryption never reaches it.
        if (z && !ByteUtils.isEmpty(StreamSession.version)) {
            throw new CodedException(702, Messages.decoder.decode(124, ""));
        }
        if (this.frozen) {
            throw new CodedException(211, Messages.decoder.decode(1221, ""));
        }
        this.encrypted = z;
    }

    public final void updatePackedData() {
        // With both strings empty, packedData is cleared and nothing is encoded.
        if (this.title.length() == 0 && this.name.length() == 0) {
            this.packedData = "";
        } else {
            SessionListener sessionListener = new SessionListener(null, new Object());
            // parseInt("0") is 0, so the else branch always runs and sets outputMode to 1.
            if (Integer.parseInt("0") != 0) {
                sessionListener = null;
            } else {
                sessionListener.outputMode = 1;
            }
            sessionListener.maxLength = 65535;
            // Title and name are joined with no separator and converted with the platform default
            // charset.
            byte[] nullToEmptyBytes = ByteUtils.nullToEmptyBytes((this.title + "" + this.name).getBytes());
            sessionListener.write(nullToEmptyBytes, 0, nullToEmptyBytes.length);
            try {
                sessionListener.finish(2);
            } catch (CodedException unused) {
            }
            this.packedData = ByteUtils.decodeDefault(sessionListener.outputBuffer);
        }
    }
}
