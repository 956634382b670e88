package app.crypto;

/* Holds the line separator that ProtocolHandler reads from the system at start-up. */
public class LineEndings {
    /**
     * Stays null until setLineSeparator is called; no default is applied here.
     */
    public static String lineSeparator;

    public static void setLineSeparator(String separator) {
        lineSeparator = separator;
    }
}
