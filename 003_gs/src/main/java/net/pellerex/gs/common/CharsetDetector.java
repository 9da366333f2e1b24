// Tells the encoding of a file: US-ASCII, UTF-8, or ICU's best guess for anything else.
package net.pellerex.gs.common;

import com.ibm.icu.text.CharsetMatch;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class CharsetDetector {

    /** Returns null when the encoding cannot be told. */
    public Charset detect(Path path) throws IOException {
        byte[] bytes = java.nio.file.Files.readAllBytes(path);
        boolean ascii = true;
        for (byte b : bytes) {
            ascii &= b >= 0;
        }
        if (ascii) {
            return StandardCharsets.US_ASCII;
        }
        try {
            StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes));
            return StandardCharsets.UTF_8;
        } catch (CharacterCodingException ex) {
            CharsetMatch match = new com.ibm.icu.text.CharsetDetector().setText(bytes).detect();
            return match != null && Charset.isSupported(match.getName()) ? Charset.forName(match.getName()) : null;
        }
    }
}
