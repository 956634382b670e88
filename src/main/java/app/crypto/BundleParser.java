/*
 * Builds a certificate list from raw bytes and picks one certificate from it. setKeyEntry may
 * first load the bytes from a file. It then strips text between a start and an end marker, or
 * pulls a marked section out of plain ASCII text. It decodes the result with ChunkDecoder and adds
 * one CertRecord per element of the top-level sequence to the inherited entries. findNext then
 * reorders those entries into an issuer chain. getSecretKey only finds something after setKeyEntry
 * has filled entries; it fills a CertificateDetails and also sets the inherited subjectName and
 * certData.
 */
package app.crypto;

import base.app.util.text.MessageBuilder;
import java.io.File;
import java.util.Vector;
import strings.StringDecoder;

public class BundleParser extends KeyStoreImpl implements KeyStoreAccess {

    @Override
    public void setKeyEntry(int format, byte[] data, String password) {
        // Format 11 means data holds a file path rather than content; a missing file throws code
        // 303 and a failed read throws 305, both naming the file.
        if (format == 11) {
            String filePath = ByteUtils.decodeTrimmed(data);
            File file = new File(filePath);
            if (file.exists()) {
                try {
                    data = BufferUtil.readFileBytes(filePath);
                } catch (Exception e) {
                    throw new CodedException(305, MessageBuilder.compose(1107, "",
                            new StringBuilder().append(StringDecoder.decode(192, "")).append(file.getName())));
                }
            } else {
                throw new CodedException(303, MessageBuilder.compose(-31, "",
                        new StringBuilder().append(StringDecoder.decode(165, "")).append(file.getName())));
            }
        }

        String start = StringDecoder.decode(10, "");
        String end = StringDecoder.decode(-25, "");
        byte[] startBytes = ByteUtils.getBytesUtf8(start);
        byte[] endBytes = ByteUtils.getBytesUtf8(end);

        // The start-marker branch is taken only when data is at least as long as the marker and
        // begins with its exact bytes.
        boolean isDer = data != null
                && data.length >= startBytes.length;
        if (isDer) {
            for (int i = 0; i < startBytes.length; i++) {
                if (data[0 + i] != startBytes[i]) {
                    isDer = false;
                    break;
                }
            }
        }

        if (isDer) {
            int offset = startBytes.length;
            // Skips CR and LF bytes directly after the start marker so the slice begins at real
            // content.
            while (offset < data.length && (data[offset] == '\r' || data[offset] == '\n')) {
                offset++;
            }
            int lastIdx = data.length - 1;
            int endIdx = -1;
            // matchStart is the last index where the whole end marker still fits, so data[pos + j]
            // stays in range; for 100 bytes and an 8-byte marker the backward scan starts at 92.
            // Scanning backward finds the last occurrence.
            int matchStart = lastIdx - (endBytes.length - 1);
            int pos;
            if (matchStart >= 0) {
                pos = matchStart;
                while (pos > -1) {
                    if (data[pos] == endBytes[0]) {
                        boolean found = true;
                        int j = 1;
                        while (j < endBytes.length) {
                            if (data[(pos) + j] != endBytes[j]) {
                                found = false;
                                break;
                            }
                            j = j + 1;
                        }
                        if (found) {
                            endIdx = pos;
                            break;
                        }
                        pos--;
                    } else {
                        pos--;
                    }
                }
            }
            // Input with a start marker but no end marker is rejected with code 0.
            if (endIdx < 0) {
                throw new CodedException(0, StringDecoder.decode(6, ""));
            }
            // Walks back over CR/LF before the end marker; pos ends on the last content byte. For
            // example, offset 6 and pos 8 give a 3-byte slice.
            for (pos = endIdx - 1; pos >= 0 && (data[pos] == '\r' || data[pos] == '\n'); pos--) {
            }
            data = ByteUtils.encode(ByteUtils.slice(data, offset, pos - offset + 1));
        } else {
            boolean isAscii = true;

            for (int i = 0; i < data.length; i++) {
                if ((data[i] & 0xff) >= 128) {
                    isAscii = false;
                    break;
                }
            }
            if (isAscii || ByteStringBuilder.contentEquals(ByteUtils.nullToEmptyBytes(ByteUtils.decodeAscii(data, 0, data.length)), data)) {
                String text = ByteUtils.decodeTrimmed(data);
                // Only the text between the two markers is kept, with CR, LF, tab and space
                // removed. If encodeString throws, data keeps its previous value.
                int startIdx = text.indexOf(StringDecoder.decode(122, ""));
                if (startIdx >= 0) {
                    int endIdx = text.indexOf(StringDecoder.decode(4, ""), startIdx);
                    if (endIdx > startIdx) {
                        String content = text.substring(startIdx + StringDecoder.decode(16, "").length(), endIdx);
                        content = content.replace("\r", "");
                        content = content.replace("\n", "");
                        content = content.replace("\t", "");
                        content = content.replace(" ", "");
                        try {
                            data = ByteUtils.encodeString(content);
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }

        // The decoded root's child must be an ExtendedSequence; anything else throws code 271.
        ChunkDecoder decoder = new ChunkDecoder();
        decoder.decode(data);
        BerElement element = decoder.matchWindow.child;
        if (element instanceof ExtendedSequence) {
            ExtendedSequence container = (ExtendedSequence) element;
            // Records are appended to the inherited entries, so repeated calls add to earlier
            // results before sorting.
            for (int i = 0; i < container.explicitTag.elements.size(); i++) {
                CertRecord rec = new CertRecord();
                rec.certificate = (ChoiceElement) container.explicitTag.elements.get(i);
                rec.alias = KeyStoreImpl.aliasOf(rec.certificate);
                this.entries.add(rec);
            }
            Vector entries = this.entries;
            if (entries.size() > 1) {
                Vector sorted = new Vector();
                CertRecord start2 = (CertRecord) entries.get(0);
                entries.removeElementAt(0);
                sorted.add(start2);
                CertRecord prev = start2;
                // The first pass walks toward the issuers: each issuer found is inserted at the
                // front. For entries [A, B, C], where B issued A and C issued B, sorted becomes
                // [C, B, A].
                CertRecord next = findNext(prev, entries, true);
                while (next != null) {
                    sorted.insertElementAt(next, 0);
                    prev = next;
                    next = findNext(prev, entries, true);
                }
                prev = (CertRecord) sorted.get(0);
                // The second pass starts from the current head and appends records whose issuer is
                // the previous record's alias.
                next = findNext(prev, entries, false);
                while (next != null) {
                    sorted.add(next);
                    prev = next;
                    next = findNext(prev, entries, false);
                }
                // Entries are replaced by the sorted chain only; records that neither pass linked
                // stay out of it.
                entries.clear();
                for (int i = 0; i < sorted.size(); i++) {
                    entries.add(sorted.get(i));
                }
            }
        } else {
            throw new CodedException(271, StringDecoder.decode(116, ""));
        }
    }

    @Override
    public CertificateDetails getSecretKey(String alias, byte[] challenge) {
        CertRecord selected = null;

        // Every record is examined and later matches override earlier ones. An empty alias, a
        // case-insensitive alias match or a normalized-name match always replaces the selection,
        // so an empty alias ends on the last record.
        for (int i = 0; i < entries.size(); i++) {
            CertRecord r = (CertRecord) entries.get(i);
            String recAlias = KeyStoreImpl.aliasOf(r.certificate);
            if (alias.equals("")
                    || ByteUtils.equalsIgnoreCase(recAlias, alias)
                    || BufferUtil.normalizeDn(recAlias)
                    .equalsIgnoreCase(BufferUtil.normalizeDn(alias))) {
                selected = r;
            } else if (selected == null) {
                if (recAlias.toLowerCase().indexOf(alias.toLowerCase()) > -1) {
                    selected = r;
                } else if (BufferUtil.normalizeDn(recAlias).toLowerCase().indexOf(BufferUtil.normalizeDn(alias.toLowerCase())) > -1) {
                    selected = r;
                }
            }
            // A record whose encoded bytes equal challenge is selected whatever its alias.
            if (ByteUtils.bytesEqual(challenge, encodedOf(r.certificate))) {
                selected = r;
            }
        }

        CertificateDetails details = new CertificateDetails();
        // Besides filling details, this writes the inherited subjectName and certData fields from
        // the chosen record.
        if (selected != null) {
            subjectName = KeyStoreImpl.aliasOf(selected.certificate);
            byte[] encoded = encodedOf(selected.certificate);
            details.setEncoded(encoded);
            details.notBefore = notBeforeOf(selected.certificate);
            details.notAfter = notAfterOf(selected.certificate);
            details.keyUsage = keyUsageOf(selected.certificate);
            details.issuer = issuerOf(selected.certificate);
            details.issuerName = BufferUtil.formatName(selected.certificate.sequence.firstField.certificate, true);
            details.alias = selected.alias;
            details.algorithm = serialOf(selected.certificate);
            BufferUtil.keySize(selected.certificate.sequence.firstField.finished);
            details.serial = fingerprintOf(selected.certificate);
            details.signatureAlgorithm = subjectOf(selected.certificate);
            details.subject = subjectName;
            details.subjectName = BufferUtil.formatName(selected.certificate.sequence.firstField.clientKeyExchange, true);
            BufferUtil.encryptToText(StringDecoder.unscramble("", 1265), encoded);
            details.digest = BufferUtil.encryptToText(StringDecoder.unscramble("", 5), encoded);
            details.secondDigest = BufferUtil.encryptToText(StringDecoder.unscramble("", 5), encoded);
            signatureAlgOf(selected.certificate);
            details.note = selected.note;
            certData = details.encoded;
            return details;
        }
        // No matching record throws code 272.
        throw new CodedException(272, StringDecoder.unscramble("", -57));
    }

    /**
     * Removes and returns the record from the pool that links to the given one:
     * its issuer when {@code base} is true, otherwise a record issued by it.
     */
    public final CertRecord findNext(CertRecord query, Vector pool, boolean base) {
        // key is the query's own alias and val its issuer; which one is compared depends on
        // direction.
        String key = KeyStoreImpl.aliasOf(query.certificate);
        String val = issuerOf(query.certificate);
        // With base false, the first pool record whose issuer equals the query's alias is removed
        // and returned, so pool order decides between duplicates.
        if (!base) {
            for (int i = 0; i < pool.size(); i++) {
                CertRecord cr = (CertRecord) pool.get(i);
                if (key.equals(issuerOf(cr.certificate))) {
                    pool.removeElementAt(i);
                    return cr;
                }
            }
        } else {
            for (int i = 0; i < pool.size(); i++) {
                CertRecord thecertificate = (CertRecord) pool.get(i);
                if (val.equals(KeyStoreImpl.aliasOf(thecertificate.certificate))) {
                    pool.removeElementAt(i);
                    return thecertificate;
                }
            }
        }
        // Returning null ends the chain-building loops in setKeyEntry.
        return null;
    }
}
