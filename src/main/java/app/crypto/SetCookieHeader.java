/*
 * Holds attributes read from a comma-separated header and builds a response header value from
 * them. parse runs reset to clear the header-derived fields, reads each attribute with getAttr,
 * applies a default algorithm and reduces the mVersion list to one accepted option. It leaves
 * name, value, userId, clientId and body as they are; those come from setNameValue and setPayload,
 * so those two can be called before or after parse. buildHeader writes the attributes plus a
 * running counter, then computes a nested value with getBufStr from a hash of name:host:value, a
 * hash of userId:clientId and a final hash over both. All methods share the public fields, and
 * each buildHeader call that produces output advances counter.
 */
package app.crypto;

import strings.StringDecoder;
import support.text.builder.util.BitOps;

public class SetCookieHeader {
   /**
    * Filled by parse; written quoted into the header and used as the middle part of
    * name:host:value in the credentials hash.
    */
   public String host = "";
   /**
    * After parse this is either empty or the first listed option equal to one of two accepted
    * values. When non-empty it adds the count section to the hashed input and is written into the
    * header.
    */
   public String mVersion = "";
   /**
    * Must be non-empty for buildHeader to produce anything. It is written quoted and also starts
    * the section that is hashed with the request text.
    */
   public String useIpMode = "";
   /**
    * Optional; written as the last quoted attribute only when non-empty.
    */
   public String useIPv6 = "";
   /**
    * Starts as a decoded default from reset and is overwritten by parse. Its prefix decides
    * whether hashMode is 6 or stays -1 in buildHeader.
    */
   public String algorithm = "";
   /**
    * Set by setPayload; written quoted and joined after userId as userId:clientId in the request
    * text.
    */
   public String clientId = "";
   /**
    * Read by buildHeader both for the token attribute and as nonceText inside the hashed sections.
    * reset and parse leave it empty unless the seeding block in parse runs.
    */
   public String token = "";
   /**
    * Set by setPayload; the first part of the request text.
    */
   public String userId = "";
   /**
    * Set by setNameValue; buildHeader returns "" while this is empty. It is the first part of
    * name:host:value.
    */
   public String name = "";
   /**
    * Set by setNameValue; the last part of name:host:value and never written into the header
    * itself.
    */
   public String value = "";
   /**
    * Never null after the constructor or setPayload, because null is replaced with an empty array.
    * Its UTF-8 text is hashed only for one mVersion value.
    */
   public byte[] body = new byte[0];
   /**
    * Reset to 0 by reset and increased by one in each buildHeader call that produces output. The
    * first header after a parse therefore carries 1, the next 2, and so on.
    */
   public int counter = 0;

   /**
    * Goes through resetFields so every field starts empty or zero except algorithm, which gets its
    * decoded default.
    */
   public SetCookieHeader() {
      this.resetFields();
   }

   // Returns the value that follows key in a comma-separated list, without its surrounding quotes.
   public static String getAttr(String header, String key) {
      int searchStep;
      int end;
      if (Integer.parseInt("0") != 0) {
         searchStep = 12;
         end = 1;
      } else {
         // end of -1 means no terminating comma has been found yet; the loop below keeps scanning
         // only while it stays -1.
         end = -1;
         searchStep = 8;
      }

      int quotes = 0;
      int start;
      if (searchStep != 0) {
         // Takes the first occurrence of key followed by '=' anywhere in header and returns ""
         // when there is none.
         start = header.indexOf(key + "=");
      } else {
         start = 1;
         quotes = 1;
      }

      if (start == -1) {
         return "";
      }

      int keyLength = key.length();
      if (Integer.parseInt("0") == 0) {
         // Moves start past the key and the '=' so it points at the first value character.
         start = keyLength + 1 + start;
      }

      // An opening quote is skipped and raises quotes to 1, so commas inside the quoted value do
      // not end it until the closing quote brings quotes back to 0.
      if (header.charAt(start) == '"') {
         start += ++quotes;
      }

      // A comma ends the value only when quotes is 0. A quote just before that comma is dropped,
      // so the returned text excludes it.
      for (int pos = start; end == -1 && pos < header.length(); pos++) {
         char current;
         if ((current = header.charAt(pos)) != '"') {
            if (current == ',') {
               if (quotes == 0) {
                  end = pos;
               }

               // Example with a="x,y", b=z and key a: start becomes 3 after the quote. The comma
               // at 4 is skipped because quotes is 1, the quote at 6 drops quotes to 0, and the
               // comma at 7 sets end to 7 and then 6, which gives x,y.
               if (end > 0 && header.charAt(end - 1) == '"') {
                  end--;
               }
            }
         } else {
            quotes--;
         }
      }

      // Without an ending comma, the value runs to the end of header minus a final quote; b=z in
      // the example above yields z. An unclosed quoted value also ends up here.
      if (end == -1) {
         end = header.charAt(header.length() - 1) == '"' ? header.length() - 1 : header.length();
      }

      return header.substring(start, end);
   }

   /**
    * Turns text into bytes, applies ByteUtils.transformWithMode with the given mode and then with
    * mode 8, and reads the result back as UTF-8. buildHeader calls it with mode 6 or -1 for every
    * hashed piece.
    */
   public static String getBufStr(int mode, String text) {
      byte[] data = ByteUtils.getBytes(text);
      int step;
      if (Integer.parseInt("0") != 0) {
         step = 7;
      } else {
         data = ByteUtils.transformWithMode(mode, data);
         step = 8;
      }

      if (step != 0) {
         data = ByteUtils.transformWithMode(8, data);
      }

      return ByteUtils.decodeUtf8(data);
   }

   /**
    * Clears only the header-derived state: host, mVersion, useIpMode, useIPv6, algorithm, token
    * and counter. name, value, userId, clientId and body survive, which is why parse can call it
    * without losing credentials.
    */
   public void reset() {
      String empty = "";
      String guard = "0";
      int step;
      if (Integer.parseInt("0") != 0) {
         step = 7;
      } else {
         this.host = empty;
         step = 6;
         guard = "0";
      }

      if (step != 0) {
         this.mVersion = "";
         step = 0;
         guard = "0";
      } else {
         step += 4;
      }

      SetCookieHeader target;
      String text;
      if (Integer.parseInt(guard) != 0) {
         step += 7;
         target = null;
         text = null;
      } else {
         text = "";
         step += 4;
         guard = "0";
         target = this;
      }

      if (step != 0) {
         target.useIpMode = text;
         text = "";
         step = 0;
         guard = "0";
         target = this;
      } else {
         step += 13;
      }

      if (Integer.parseInt(guard) != 0) {
         step += 9;
      } else {
         target.useIPv6 = text;
         step += 11;
         guard = "0";
         target = this;
      }

      int decodeStep;
      String decodeGuard;
      String decoded;
      int divisor;
      int dividend;
      if (step != 0) {
         String initial = "";
         int left = 814;
         int right = 154;
         decodeStep = 0;
         decodeGuard = "0";
         decoded = initial;
         divisor = right;
         dividend = left;
      } else {
         decodeStep = step + 4;
         String initial = null;
         dividend = 256;
         int right = 256;
         decoded = initial;
         divisor = right;
         decodeGuard = guard;
      }

      int assignStep;
      if (Integer.parseInt(decodeGuard) != 0) {
         assignStep = decodeStep + 12;
      } else {
         // 814 / 154 is 5 in integer division, so algorithm receives StringDecoder.decode("", 5)
         // as its default.
         decoded = StringDecoder.decode(decoded, dividend / divisor);
         assignStep = decodeStep + 4;
      }

      if (assignStep != 0) {
         target.algorithm = decoded;
         decoded = "";
         target = this;
      }

      // token ends empty and counter 0, so the next buildHeader starts its count at 1.
      target.token = decoded;
      this.counter = 0;
   }

   /**
    * Full reset: calls reset first and then also clears name, value, clientId and userId, and
    * swaps body for a new empty array.
    */
   public void resetFields() {
      this.reset();
      SetCookieHeader target;
      String text;
      if (Integer.parseInt("0") != 0) {
         target = null;
         text = null;
      } else {
         text = "";
         target = this;
      }

      target.name = text;
      String empty = "";
      String guard = "0";
      int step;
      if (Integer.parseInt("0") != 0) {
         step = 12;
      } else {
         this.value = empty;
         step = 15;
         guard = "0";
      }

      if (step != 0) {
         this.clientId = "";
         guard = "0";
      }

      SetCookieHeader owner;
      String initial;
      if (Integer.parseInt(guard) != 0) {
         owner = null;
         initial = null;
      } else {
         initial = "";
         owner = this;
      }

      owner.userId = initial;
      // An empty array rather than null, so buildHeader can always read body as UTF-8 text.
      this.body = new byte[0];
   }

   /**
    * Neither argument is checked. buildHeader calls name.length(), so name has to be non-null
    * before a header is built.
    */
   public void setNameValue(String name, String value) {
      this.name = name;
      this.value = value;
   }

   /**
    * userId and clientId are stored as given and later joined as userId:clientId. Only body gets a
    * null fallback.
    */
   public void setPayload(String userId, String clientId, byte[] body) {
      this.userId = userId;
      if (Integer.parseInt("0") == 0) {
         this.clientId = clientId;
      }

      this.body = body;
      if (this.body == null) {
         this.body = new byte[0];
      }

   }

   public void parse(String header) {
      // Clears earlier parse results and restarts counter before any attribute is read, so a new
      // header never mixes with old values.
      this.reset();
      int step;
      SetCookieHeader target;
      String attr;
      if (Integer.parseInt("0") != 0) {
         step = 6;
         target = null;
         attr = null;
      } else {
         attr = getAttr(header, StringDecoder.decode("", 1023));
         step = 3;
         target = this;
      }

      if (step != 0) {
         target.mVersion = attr;
         attr = getAttr(header, StringDecoder.decode("", 5));
         target = this;
      }

      target.algorithm = attr;
      // When the attribute is absent or empty, a second decoded default replaces it, so algorithm
      // is never left empty after parse.
      if (this.algorithm.length() == 0) {
         this.algorithm = StringDecoder.decode("", 58);
      }

      // host, useIpMode and useIPv6 are read in turn; a key missing from header leaves that field
      // as "".
      String field = getAttr(header, StringDecoder.decode("", 63));
      int stage;
      if (Integer.parseInt("0") != 0) {
         stage = 7;
      } else {
         this.host = field;
         field = getAttr(header, StringDecoder.decode("", 125));
         stage = 3;
      }

      if (stage != 0) {
         this.useIpMode = field;
         field = getAttr(header, StringDecoder.decode("", 2745));
      }

      this.useIPv6 = field;
      if (this.mVersion.length() > 0) {
         String options = this.mVersion;
         int splitStep;
         String separator;
         boolean splitFlag;
         if (Integer.parseInt("0") != 0) {
            splitStep = 4;
            separator = null;
            splitFlag = false;
         } else {
            separator = ",";
            splitFlag = true;
            splitStep = 3;
         }

         String[] parts;
         SetCookieHeader owner;
         if (splitStep != 0) {
            // Splits the comma-separated option list; mVersion is cleared next, so it stays empty
            // unless a listed part matches.
            parts = ByteUtils.split(options, separator, splitFlag);
            owner = this;
         } else {
            owner = null;
            parts = null;
         }

         owner.mVersion = "";
         // Keep only the first recognised option of the list.
         for (int index = 0; index < parts.length; index++) {
            // Parts are compared with equals, so only an exact match with one of the two decoded
            // options is kept. For a list p,q where only q matches, mVersion becomes q.
            if (parts[index].equals(StringDecoder.decode("", 4)) || parts[index].equals(StringDecoder.decode("", 5))) {
               this.mVersion = parts[index];
               break;
            }
         }
      }

      // When this block runs, it concatenates mVersion, algorithm, host, useIpMode, useIPv6 and
      // the current time in milliseconds into a seed. It then replaces token with getBufStr mode 6
      // of that seed and resets counter.
      if (this.mVersion.length() > 0 && !this.token.startsWith("")) {
         StringBuilder builder = new StringBuilder();
         String guard = "0";
         int buildStep;
         if (Integer.parseInt("0") != 0) {
            buildStep = 10;
         } else {
            builder = builder.append(this.mVersion);
            buildStep = 6;
            guard = "0";
         }

         String chainGuard;
         StringBuilder chain;
         int chainStep;
         if (buildStep != 0) {
            StringBuilder appended = builder.append(this.algorithm);
            int zero = 0;
            chainGuard = "0";
            chain = appended;
            chainStep = zero;
         } else {
            buildStep += 5;
            chain = builder;
            chainStep = buildStep;
            chainGuard = guard;
         }

         if (Integer.parseInt(chainGuard) != 0) {
            chainStep += 7;
         } else {
            chain = chain.append(this.host);
            chainStep += 9;
            chainGuard = "0";
         }

         if (chainStep != 0) {
            chain = chain.append(this.useIpMode);
            chainStep = 0;
            chainGuard = "0";
         } else {
            chainStep += 8;
         }

         if (Integer.parseInt(chainGuard) != 0) {
            chainStep += 8;
         } else {
            chain = chain.append(this.useIPv6);
            chainStep += 11;
            chainGuard = "0";
         }

         String seed;
         int seedStep;
         if (chainStep != 0) {
            // The millisecond time makes each seed differ between parses that see identical
            // attributes.
            seed = chain.append(System.currentTimeMillis()).toString();
            seedStep = 0;
            chainGuard = "0";
         } else {
            seedStep = chainStep + 14;
            seed = null;
         }

         int hashMode;
         if (Integer.parseInt(chainGuard) != 0) {
            int skipped = seedStep + 5;
            hashMode = 0;
            seedStep = skipped;
         } else {
            this.token = seed;
            hashMode = 6;
            seedStep += 12;
         }

         String hashed;
         if (seedStep != 0) {
            hashed = getBufStr(hashMode, this.token);
         } else {
            hashed = null;
         }

         this.token = hashed;
         this.counter = 0;
      }
   }

   // Builds the header value from the parsed fields; empty when name or useIpMode is missing.
   public String buildHeader() {
      if (this.name.length() != 0 && this.useIpMode.length() != 0) {
         // Each attribute is a decoded prefix followed by its field. host, clientId, useIpMode,
         // the token and useIPv6 are closed with a quote, while mVersion, algorithm and the count
         // are not.
         StringBuffer buffer = new StringBuffer(BitOps.concat(new StringBuilder()
               .append(StringDecoder.decrypt(6, "")), this.name, "\""));
         if (Integer.parseInt("0") != 0) {
            buffer = null;
         } else {
            buffer.append(StringDecoder.decrypt(34, "") + this.host + "\"");
         }

         // mVersion appears only when parse kept an accepted option.
         if (this.mVersion.length() > 0) {
            buffer.append(StringDecoder.decrypt(-43, "") + this.mVersion + "");
         }

         buffer.append(StringDecoder.decrypt(105, "") + this.algorithm + "");
         String guard = "0";
         int step;
         if (Integer.parseInt("0") != 0) {
            step = 5;
         } else {
            buffer.append(StringDecoder.decrypt(6, "") + this.clientId + "\"");
            step = 3;
            guard = "0";
         }

         int countStep;
         String countGuard;
         if (step != 0) {
            buffer.append(StringDecoder.decrypt(3, "") + this.useIpMode + "\"");
            countStep = 0;
            countGuard = "0";
         } else {
            step += 9;
            countStep = step;
            countGuard = guard;
         }

         int encodeMode;
         SetCookieHeader owner;
         if (Integer.parseInt(countGuard) != 0) {
            countStep += 14;
            encodeMode = 0;
            owner = null;
         } else {
            encodeMode = 8;
            countStep += 2;
            countGuard = "0";
            owner = this;
         }

         int currentCount;
         int increment;
         int incrementStep;
         String incrementGuard;
         if (countStep != 0) {
            // counter is read and increased before use, and the increase is kept, so repeated
            // calls emit consecutive counts. Past Integer.MAX_VALUE the int addition wraps to a
            // negative value.
            currentCount = owner.counter;
            increment = 1;
            incrementStep = 0;
            incrementGuard = "0";
         } else {
            incrementStep = countStep + 8;
            currentCount = 1;
            increment = 0;
            incrementGuard = countGuard;
         }

         int encodeStep;
         int nextCount;
         if (Integer.parseInt(incrementGuard) != 0) {
            encodeStep = incrementStep + 10;
            nextCount = 1;
         } else {
            owner.counter = nextCount = currentCount + increment;
            encodeStep = incrementStep + 13;
            incrementGuard = "0";
         }

         byte[] countBytes;
         int appendStep;
         if (encodeStep != 0) {
            // The new count is put into four bytes and transformed with mode 8 over the whole
            // array before it is written as text.
            byte[] rawCount = ByteUtils.intToBytes(nextCount, 4);
            countBytes = ByteUtils.transformRange(encodeMode, rawCount, 0, rawCount.length, false);
            appendStep = 0;
            incrementGuard = "0";
         } else {
            appendStep = encodeStep + 12;
            countBytes = null;
         }

         int nonceStep;
         if (Integer.parseInt(incrementGuard) != 0) {
            nonceStep = appendStep + 6;
         } else {
            buffer.append(StringDecoder.decrypt(27, "") + ByteUtils.decodeUtf8(countBytes));
            nonceStep = appendStep + 11;
         }

         String tokenValue;
         if (nonceStep != 0) {
            tokenValue = this.token;
         } else {
            tokenValue = null;
         }

         // When the check passes the first character is removed. nonceText below gets the same
         // treatment, so the header and the hashed sections use the same trimmed value.
         if (tokenValue.startsWith("")) {
            tokenValue = tokenValue.substring(1);
         }

         buffer.append(StringDecoder.decrypt(-59, "") + tokenValue + "\"");
         if (Integer.parseInt("0") == 0) {
            StringBuilder response = new StringBuilder().append(StringDecoder.decrypt(-3, ""));
            // hashMode stays -1 unless the algorithm prefix check below succeeds. Every later
            // getBufStr call takes this value.
            int hashMode = -1;
            String nonceText;
            if (Integer.parseInt("0") != 0) {
               nonceText = null;
            } else {
               nonceText = this.token;
            }

            if (nonceText.startsWith("")) {
               nonceText = nonceText.substring(1);
            }

            String empty = "";
            String algorithmText;
            int prefixStep;
            if (Integer.parseInt("0") != 0) {
               int fallbackStep = 5;
               String missing = null;
               String previous = empty;
               empty = missing;
               algorithmText = previous;
               prefixStep = fallbackStep;
            } else {
               algorithmText = this.algorithm;
               prefixStep = 10;
            }

            String credentialsHash;
            // When algorithm starts with the decoded prefix, hashMode becomes 6 and the
            // credentials are built; otherwise credentialsHash is empty.
            if (algorithmText.startsWith(StringDecoder.decrypt(prefixStep != 0 ? 1287 : 1, ""))) {
               hashMode = 6;
               String credGuard = "0";
               int credStep;
               StringBuilder credentials;
               if (Integer.parseInt("0") != 0) {
                  credStep = 8;
                  credentials = null;
               } else {
                  // Builds name:host:value; with name u, host h and value p the text is u:h:p.
                  credentials = new StringBuilder();
                  credStep = 12;
                  credGuard = "0";
               }

               int partStep;
               String partGuard;
               if (credStep != 0) {
                  credentials = credentials.append(this.name);
                  partStep = 0;
                  partGuard = "0";
               } else {
                  credStep += 13;
                  partStep = credStep;
                  partGuard = credGuard;
               }

               if (Integer.parseInt(partGuard) != 0) {
                  partStep += 9;
               } else {
                  credentials = credentials.append(":");
                  partStep += 8;
                  partGuard = "0";
               }

               if (partStep != 0) {
                  credentials = credentials.append(this.host);
                  partStep = 0;
                  partGuard = "0";
               } else {
                  partStep += 5;
               }

               if (Integer.parseInt(partGuard) != 0) {
                  partStep += 13;
               } else {
                  credentials = credentials.append(":");
                  partStep += 10;
                  partGuard = "0";
               }

               if (partStep != 0) {
                  credentials = credentials.append(this.value);
                  partStep = 0;
                  partGuard = "0";
               } else {
                  partStep += 11;
               }

               SetCookieHeader source;
               if (Integer.parseInt(partGuard) != 0) {
                  partStep += 12;
                  source = null;
                  credentialsHash = null;
               } else {
                  credentialsHash = credentials.toString();
                  partStep += 14;
                  source = this;
               }

               String algorithmName;
               int left;
               int right;
               if (partStep != 0) {
                  algorithmName = source.algorithm;
                  left = 31;
                  right = 35;
               } else {
                  algorithmName = null;
                  left = 0;
                  right = 0;
               }

               // 31 * 35 is 1085. When algorithm equals that decoded value, the credentials become
               // getBufStr(6, "u:h:p") followed by ":" + useIpMode + ":" + nonceText. Otherwise
               // u:h:p is kept unhashed at this point.
               if (algorithmName.equals(StringDecoder.decrypt(left * right, ""))) {
                  StringBuilder session = new StringBuilder();
                  String sessionGuard = "0";
                  int sessionStep;
                  String piece;
                  if (Integer.parseInt("0") != 0) {
                     sessionStep = 13;
                     piece = null;
                  } else {
                     piece = getBufStr(hashMode, credentialsHash);
                     sessionStep = 2;
                     sessionGuard = "0";
                  }

                  String pieceGuard;
                  StringBuilder sessionChain;
                  int pieceStep;
                  if (sessionStep != 0) {
                     StringBuilder appended = session.append(piece);
                     piece = ":";
                     int zero = 0;
                     pieceGuard = "0";
                     sessionChain = appended;
                     pieceStep = zero;
                  } else {
                     sessionStep += 7;
                     sessionChain = session;
                     pieceStep = sessionStep;
                     pieceGuard = sessionGuard;
                  }

                  int nonceAppendStep;
                  if (Integer.parseInt(pieceGuard) != 0) {
                     nonceAppendStep = pieceStep + 6;
                  } else {
                     sessionChain = sessionChain.append(piece);
                     piece = this.useIpMode;
                     nonceAppendStep = pieceStep + 5;
                  }

                  if (nonceAppendStep != 0) {
                     sessionChain = sessionChain.append(piece);
                     piece = ":";
                  }

                  credentialsHash = BitOps.concat(sessionChain, piece, nonceText);
               }
            } else {
               // With the prefix check failed, the credentials part is empty and hashMode stays
               // -1, but the rest of the value is still built and hashed.
               credentialsHash = empty;
            }

            StringBuilder request = new StringBuilder();
            String requestGuard = "0";
            int requestStep;
            if (Integer.parseInt("0") != 0) {
               requestStep = 8;
            } else {
               // The request text starts as userId:clientId.
               request = request.append(this.userId);
               requestStep = 2;
               requestGuard = "0";
            }

            String uriGuard;
            StringBuilder requestChain;
            int uriStep;
            if (requestStep != 0) {
               StringBuilder separated = request.append(":");
               int zero = 0;
               uriGuard = "0";
               requestChain = separated;
               uriStep = zero;
            } else {
               requestStep += 13;
               requestChain = request;
               uriStep = requestStep;
               uriGuard = requestGuard;
            }

            if (Integer.parseInt(uriGuard) != 0) {
               uriStep += 11;
            } else {
               requestChain = requestChain.append(this.clientId);
               uriStep += 8;
               uriGuard = "0";
            }

            String requestText;
            SetCookieHeader holder;
            if (uriStep != 0) {
               String built = requestChain.toString();
               uriGuard = "0";
               requestText = built;
               holder = this;
            } else {
               holder = null;
               requestText = null;
            }

            String versionText;
            int dividend;
            int divisor;
            if (Integer.parseInt(uriGuard) != 0) {
               versionText = null;
               dividend = 256;
               divisor = 256;
            } else {
               versionText = holder.mVersion;
               dividend = 1341;
               divisor = 231;
            }

            // 1341 / 231 is 5 in integer division. When mVersion matches that decoded value
            // ignoring case, ":" plus the hash of the body text is appended to the request text.
            if (versionText.equalsIgnoreCase(StringDecoder.decrypt(dividend / divisor, ""))) {
               StringBuilder withBody = new StringBuilder();
               String bodyGuard = "0";
               int bodyStep;
               String separator;
               if (Integer.parseInt("0") != 0) {
                  bodyStep = 4;
                  separator = null;
               } else {
                  withBody = withBody.append(requestText);
                  separator = ":";
                  bodyStep = 3;
                  bodyGuard = "0";
               }

               int bodyMode;
               if (bodyStep != 0) {
                  withBody = withBody.append(separator);
                  bodyGuard = "0";
                  bodyMode = hashMode;
               } else {
                  bodyMode = 1;
               }

               String bodyText;
               if (Integer.parseInt(bodyGuard) != 0) {
                  bodyText = null;
               } else {
                  bodyText = ByteUtils.decodeUtf8(this.body);
               }

               requestText = withBody.append(getBufStr(bodyMode, bodyText)).toString();
            }

            StringBuilder nonceBuilder = new StringBuilder();
            int nonceBuildStep;
            if (Integer.parseInt("0") != 0) {
               nonceBuildStep = 15;
            } else {
               // The hashed section always begins with useIpMode followed by a colon.
               nonceBuilder = nonceBuilder.append(this.useIpMode);
               nonceBuildStep = 2;
            }

            if (nonceBuildStep != 0) {
               nonceBuilder = nonceBuilder.append(":");
            }

            String nonceSection = nonceBuilder.toString();
            // With an mVersion, the section becomes useIpMode:count:nonceText:mVersion:, for
            // example n:c:t:m:. The count comes from the counter already increased earlier in this
            // call.
            if (this.mVersion.length() > 0) {
               int countMode = 8;
               String sectionGuard = "0";
               int countBuildStep;
               byte[] countRaw;
               if (Integer.parseInt("0") != 0) {
                  countBuildStep = 10;
                  countRaw = null;
               } else {
                  countRaw = ByteUtils.intToBytes(this.counter, 4);
                  countBuildStep = 6;
                  sectionGuard = "0";
               }

               String chainGuard;
               String countText;
               int chainStep;
               if (countBuildStep != 0) {
                  String encoded = ByteUtils.decodeUtf8(ByteUtils.transformWithMode(countMode, countRaw));
                  int zero = 0;
                  chainGuard = "0";
                  countText = encoded;
                  chainStep = zero;
               } else {
                  chainStep = countBuildStep + 10;
                  countText = null;
                  chainGuard = sectionGuard;
               }

               StringBuilder section;
               if (Integer.parseInt(chainGuard) != 0) {
                  chainStep += 4;
                  section = null;
               } else {
                  section = new StringBuilder();
                  chainStep += 6;
                  chainGuard = "0";
               }

               int tailStep;
               if (chainStep != 0) {
                  section = section.append(nonceSection).append(countText);
                  tailStep = 0;
                  chainGuard = "0";
               } else {
                  tailStep = chainStep + 13;
               }

               if (Integer.parseInt(chainGuard) != 0) {
                  tailStep += 7;
               } else {
                  section = section.append(":");
                  tailStep += 15;
                  chainGuard = "0";
               }

               String gap;
               if (tailStep != 0) {
                  section = section.append(nonceText);
                  gap = ":";
                  tailStep = 0;
                  chainGuard = "0";
               } else {
                  tailStep += 8;
                  gap = null;
               }

               int versionStep;
               SetCookieHeader versionOwner;
               if (Integer.parseInt(chainGuard) != 0) {
                  versionStep = tailStep + 14;
                  versionOwner = null;
               } else {
                  section = section.append(gap);
                  versionStep = tailStep + 11;
                  versionOwner = this;
               }

               String trailer;
               if (versionStep != 0) {
                  section = section.append(versionOwner.mVersion);
                  trailer = ":";
               } else {
                  trailer = null;
               }

               nonceSection = section.append(trailer).toString();
            }

            StringBuilder digestInput = new StringBuilder();
            String digestGuard = "0";
            int digestStep;
            int requestMode;
            if (Integer.parseInt("0") != 0) {
               digestStep = 5;
               requestMode = 1;
            } else {
               // digestTail is the section followed directly by the hash of the request text, with
               // no colon between them.
               digestInput = digestInput.append(nonceSection);
               digestStep = 15;
               digestGuard = "0";
               requestMode = hashMode;
            }

            if (digestStep != 0) {
               digestInput = digestInput.append(getBufStr(requestMode, requestText));
               digestStep = 0;
               digestGuard = "0";
            } else {
               digestStep += 10;
            }

            int finalStep;
            int responseMode;
            String digestTail;
            if (Integer.parseInt(digestGuard) != 0) {
               finalStep = digestStep + 6;
               responseMode = 1;
               digestTail = null;
            } else {
               digestTail = digestInput.toString();
               finalStep = digestStep + 13;
               responseMode = hashMode;
            }

            String credentialsDigest;
            if (finalStep != 0) {
               // The credentials part is hashed even when it is empty, so the final input always
               // starts with a hash.
               credentialsDigest = getBufStr(hashMode, credentialsHash);
            } else {
               credentialsDigest = null;
            }

            StringBuilder responseInput = new StringBuilder();
            String responseGap;
            if (Integer.parseInt("0") != 0) {
               responseGap = null;
            } else {
               responseInput = responseInput.append(credentialsDigest);
               responseGap = ":";
            }

            // The final value is the decoded prefix plus getBufStr over credentialsDigest + ":" +
            // digestTail, closed with a quote. Changing the order of these parts changes the
            // result.
            buffer.append(response.append(getBufStr(responseMode, responseInput.append(responseGap).append(digestTail).toString())).append("\"")
                  .toString());
         }

         // The last optional quoted attribute, written only when parse found a value for it.
         if (this.useIPv6.length() > 0) {
            buffer.append(StringDecoder.decrypt(133, "") + this.useIPv6 + "\"");
         }

         return buffer.toString();
      }

      // With name or useIpMode empty, nothing is built and counter keeps its value.
      return "";
   }
}
