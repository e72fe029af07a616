/*
 * Parses JSON text into a Gson element tree from a file, a reader or a string. The file form
 * checks the path first and decodes it as UTF-8.
 */
package org.mule.datasense.common.loader.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class JsonUtils {

    private JsonUtils() {
    }

    public static JsonElement parse(File file) throws FileNotFoundException {
        if (!file.isFile()) {
            // A directory or a missing path is reported before any stream is opened.
            throw new FileNotFoundException(file.getPath());
        }
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            return parse(reader);
        } catch (IOException e) {
            // Read and close failures become unchecked, so only the missing-file case stays in the
            // signature.
            throw new UncheckedIOException(e);
        }
    }

    public static JsonElement parse(Reader reader) {
        return JsonParser.parseReader(reader);
    }

    public static JsonElement parse(String data) {
        return JsonParser.parseString(data);
    }
}
