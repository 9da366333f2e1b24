// Opens text files of the scanned project.
package net.pellerex.gs.common;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Files {

    private Files() {
    }

    /** A reader in UTF-8 that skips a leading byte order mark. */
    public static InputStreamReader open(Path path) throws IOException {
        return open(path, StandardCharsets.UTF_8);
    }

    public static InputStreamReader open(Path path, Charset charset) throws IOException {
        InputStream in = new BufferedInputStream(java.nio.file.Files.newInputStream(path));
        // Marks the start so up to three bytes can be read and given back with reset, which the
        // buffered wrapper supports.
        in.mark(3);
        byte[] head = in.readNBytes(3);
        // Only the exact UTF-8 byte order mark EF BB BF is dropped, whatever charset is asked for;
        // a file shorter than three bytes or any other start is reset, so no content is lost.
        if (!(head.length == 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF)) {
            in.reset();
        }
        // The returned reader owns the file stream, and closing it closes the file.
        return new InputStreamReader(in, charset);
    }
}
