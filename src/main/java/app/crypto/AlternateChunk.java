package app.crypto;

/* A string value of an otherName (ChainFilter) read under whatever string tag it carries (UTF8String
 * by default) and written back under that tag. */
public class AlternateChunk extends ByteArrayChunk {
    public AlternateChunk() {
        tag = 12;
        strictLength = false;
    }

    @Override
    public void finishContent() {
        // Runs once the content is read, so the value goes back out under the tag it arrived with.
        restoreTag();
    }
}
