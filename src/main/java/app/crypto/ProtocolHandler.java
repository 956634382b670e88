/*
 * Holds process-wide protocol settings and per-instance state for a handler driven by text
 * commands. Static fields supply CR, LF and CRLF byte sequences, the system line separator, and
 * the checks, debug and verbose switches; a system property read once at class load can turn on
 * debug mode, which disables checks and stops them being re-enabled. Each instance owns a
 * ConfigurableCharset whose mode starts from the default locale, and a lock object that guards the
 * pending and deferred errors recorded by setError and rethrown once by throwPending.
 * handleCommand dispatches a parsed Directive by name, either reporting a setting or changing it.
 */
package app.crypto;

import java.io.File;
import java.util.Locale;

import lib.util.text.format.BitOps;
import text.StringDecoder;

public class ProtocolHandler {
   public static final byte[] EMPTY_BYTES;
   public static final char[] EMPTY_CHARS;
   public static final byte[] CR_BYTE;
   public static final byte[] LF_BYTE;
   public static final byte[] CRLF_BYTES;
   public static final byte[] DOUBLE_CRLF_BYTES;
   public static boolean checksEnabled;
   public static boolean debugEnabled;
   public static boolean verbose;
   public static final String lineSeparator;
   public static final String fileSeparator;
   public boolean closed = false;
   public ConfigurableCharset buffer;
   public Object lock;
   public int flags;
   public CodedException pendingError = null;
   public CodedException deferredError = null;
   public boolean finished = false;

   static {
      debugEnabled = false;
      EMPTY_BYTES = new byte[0];
      EMPTY_CHARS = new char[0];
      CR_BYTE = new byte[1];
      LF_BYTE = new byte[1];
      CRLF_BYTES = new byte[2];
      DOUBLE_CRLF_BYTES = new byte[4];
      checksEnabled = true;
      CR_BYTE[0] = 13;
      LF_BYTE[0] = 10;
      CRLF_BYTES[0] = 13;
      CRLF_BYTES[1] = 10;
      DOUBLE_CRLF_BYTES[0] = 13;
      DOUBLE_CRLF_BYTES[1] = 10;
      DOUBLE_CRLF_BYTES[2] = 13;
      DOUBLE_CRLF_BYTES[3] = 10;
      // The property is read with a fallback value, and the result is also handed to LineEndings,
      // so both see the same separator.
      lineSeparator = System.getProperties().getProperty(StringDecoder.decode(-6, ""), StringDecoder.decode(-60, ""));
      LineEndings.setLineSeparator(lineSeparator);
      fileSeparator = File.separator;
      String property;
      // A case-insensitive match turns debug mode on and checks off at class load.
      if((property = System.getProperties().getProperty(StringDecoder.decode(66, ""))) != null
            && property.equalsIgnoreCase(StringDecoder.decode(2079, ""))) {
         debugEnabled = true;
         checksEnabled = false;
      }
      verbose = false;
   }

   public ProtocolHandler(Object lock) {
      // lock is cleared so that setLock below decides it; a null argument makes the constructor
      // throw CodedException 202.
      this.lock = null;
      this.flags = 0;
      this.buffer = new ConfigurableCharset(false);
      this.setLock(lock);
      Locale locale = Locale.getDefault();
      // Mode is 1 when the default locale is Japan or Japanese, else 0, so Locale.US gives 0.
      int mode = !locale.equals(Locale.JAPAN) && !locale.equals(Locale.JAPANESE)?0:1;
      this.buffer.setMode(mode);
   }

   public void setFlag(boolean flag) {
      if(flag) {
         this.flags |= 1;
      } else {
         // -2 is ~1, so only bit 0 is cleared and the other bits are kept.
         this.flags &= -2;
      }

   }

   public boolean hasFlags() {
      // True when any flag bit is set, or when checks are off while debug mode is not on.
      return this.flags != 0 || !checksEnabled && !debugEnabled;
   }

   public void toggleFinished() {
      try {
         // The hook sees true only on the first call; finally marks finished even if the hook
         // throws, so later calls pass false.
         this.onStateChanged(!this.finished);
      } finally {
         this.finished = true;
      }

   }

   public void onStateChanged(boolean flag) {
   }

   public void setLock(Object lock) {
      if(lock != null) {
         this.lock = lock;
      } else {
         throw new CodedException(202, StringDecoder.decode(3, ""));
      }
   }

   public void writeText(String text) {
      this.buffer.setCharset(text);
   }

   public void setError(Exception ex) {
      Object lock = this.lock;
      synchronized(lock) {
         // Null clears the pending error; otherwise only the first error is kept until
         // throwPending, and other exception types are wrapped in CodedException.
         if(ex == null) {
            this.pendingError = null;
         } else if(this.pendingError == null) {
            if(ex instanceof CodedException) {
               this.pendingError = (CodedException)ex;
            } else {
               this.pendingError = new CodedException(ex);
            }
         }

      }
   }

   public void throwPending() throws CodedException {
      Object lock = this.lock;
      synchronized(lock) {
         // A pending error is thrown before a deferred one, and each throw clears its own field in
         // finally, so each error surfaces once and a second call raises the deferred one, if
         // there is one.
         if(this.pendingError != null) {
            try {
               throw this.pendingError;
            } finally {
               this.pendingError = null;
            }
         } else if(this.deferredError != null) {
            try {
               throw this.deferredError;
            } finally {
               this.deferredError = null;
            }
         }
      }
   }

   public static void setChecks(boolean enabled) {
      if(enabled) {
         String text = "";
         if(Integer.parseInt("0") == 0) {
            text = StringDecoder.decodeText(text, 3);
         }

         // Enabling checks is refused with code 702 while debug mode is on, while disabling always
         // succeeds.
         if(debugEnabled) {
            throw new CodedException(702, text);
         }
      }

      checksEnabled = enabled;
   }

   public String handleCommand(Directive dir) throws CodedException {
      // Each branch returns the current setting as text when the directive has no value, and
      // otherwise applies the value and returns an empty string; an unknown name raises code 202
      // with the name in the message.
      if(dir.matches(StringDecoder.decodeText("", -15))) {
         if(dir.valueless) {
            StringBuilder builder = new StringBuilder();
            if(Integer.parseInt("0") == 0) {
               builder = builder.append("");
            }

            return builder.append(checksEnabled).toString();
         }

         setChecks(dir.isAffirmative());
      } else if(!dir.matches(StringDecoder.decodeText("", 127)) && !dir.matches(StringDecoder.decodeText("", -18))) {
         if(dir.matches(StringDecoder.decodeText("", -75))) {
            if(dir.valueless) {
               StringBuilder builder = new StringBuilder();
               if(Integer.parseInt("0") == 0) {
                  builder = builder.append("");
               }

               return builder.append(verbose).toString();
            }

            // Only a non-affirmative value gets past this, so verbose ends false and the crypto
            // provider is reset to a fresh default.
            if(dir.isAffirmative()) {
               throw new CodedException(702, StringDecoder.decodeText("", 1037));
            }

            verbose = dir.isAffirmative();
            CryptoProvider.setInstance(CryptoProvider.createDefault());
         } else if(dir.matches(StringDecoder.decodeText("", 2565))) {
            if(dir.valueless) {
               return CryptoProvider.instance.getName();
            }

            // The raw argument string is handed to CryptoProvider.setInstance.
            CryptoProvider.setInstance((Object)dir.argument);
         } else if(!dir.matches(StringDecoder.decodeText("", 6)) && !dir.matches(StringDecoder.decodeText("", 6))) {
            if(!dir.matches(StringDecoder.decodeText("", 481))) {
               // This name answers queries only; given a value, it falls through to the
               // unknown-name error.
               if(dir.matches(StringDecoder.decodeText("", 1189)) && dir.valueless) {
                  return StringDecoder.decodeText("", 315);
               }

               throw new CodedException(202, BitOps.format("", 3009, (new StringBuilder()).append(StringDecoder.decodeText("", 6)).append(dir.name)));
            }

            if(dir.valueless) {
               StringBuilder builder = new StringBuilder();
               if(Integer.parseInt("0") == 0) {
                  builder = builder.append("");
               }

               return builder.append(this.buffer.mode).toString();
            }

            // The argument is parsed as an integer and passed to setMode, the same setting the
            // constructor derives from the locale.
            int mode = dir.getIntArgument();
            this.buffer.setMode(mode);
         } else {
            // A query returns the buffer's full charset, and a value is stored through writeText.
            if(dir.valueless) {
               return this.buffer.getFullCharset();
            }

            this.writeText(dir.argument);
         }
      } else {
         if(dir.valueless) {
            return BitOps.builder("").append(!checksEnabled).toString();
         }

         setChecks(!dir.isAffirmative());
      }

      return "";
   }

   public String processCommand(String cmd) throws CodedException {
      Directive dir = new Directive(cmd);
      return this.handleCommand(dir);
   }

   public void reportError(CodedException ex) {
      if(ex != null) {
         // A given exception is forwarded with its own code and message, while null reports code 0
         // with a fixed message.
         this.onError(ex.errorCode, ex.getMessage());
      } else {
         int code = 0;
         String text;
         int base;
         int offset;
         if(Integer.parseInt("0") != 0) {
            code = 1;
            text = null;
            base = 0;
            offset = 0;
         } else {
            text = "";
            base = 66;
            offset = -12;
         }

         this.onError(code, StringDecoder.decodeText(text, base + offset));
      }
   }

   public void onError(int code, String msg) {
   }

   public int compareIgnoreCase(String first, String second) {
      // Both strings are lowercased in the default locale before comparing, and a null argument
      // throws NullPointerException.
      return first.toLowerCase().compareTo(second.toLowerCase());
   }
}
