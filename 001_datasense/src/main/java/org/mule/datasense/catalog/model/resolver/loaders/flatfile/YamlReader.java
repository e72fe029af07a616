package org.mule.datasense.catalog.model.resolver.loaders.flatfile;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the part of YAML that flat file definitions are written in: block mappings and block
 * sequences by indentation, flow collections ({...} and [...], also over several lines) and plain
 * or quoted scalars. Anchors, tags, multi-line scalars and several documents are not read.
 */
class YamlReader {

    private final List<String> lines = new ArrayList<>();
    private int next;

    YamlReader(String yaml) {
        for (String line : yaml.split("\r?\n")) {
            final String trimmed = line.trim();
            if (!trimmed.isEmpty() && !trimmed.startsWith("#") && !trimmed.equals("---")) {
                lines.add(line.replace("\t", "    "));
            }
        }
    }

    JsonElement read() {
        return next < lines.size() ? block(indent(lines.get(next))) : JsonNull.INSTANCE;
    }

    /**
     * The mapping or sequence whose entries start at the given indentation.
     */
    private JsonElement block(int indent) {
        if (content(lines.get(next)).startsWith("-")) {
            final JsonArray sequence = new JsonArray();
            while (next < lines.size() && indent(lines.get(next)) == indent && content(lines.get(next)).startsWith("-")) {
                final String rest = content(lines.get(next)).substring(1).trim();
                if (rest.isEmpty()) {
                    next++;
                    sequence.add(nested(indent));
                } else if (isMappingEntry(rest)) {
                    // The entry continues the mapping that starts after the dash.
                    final int entryIndent = indent + content(lines.get(next)).indexOf(rest);
                    lines.set(next, spaces(entryIndent) + rest);
                    sequence.add(block(entryIndent));
                } else {
                    sequence.add(value(rest));
                }
            }
            return sequence;
        }
        final JsonObject mapping = new JsonObject();
        while (next < lines.size() && indent(lines.get(next)) == indent && !content(lines.get(next)).startsWith("-")) {
            final String entry = content(lines.get(next));
            final int colon = keyEnd(entry);
            if (colon < 0) {
                throw new IllegalArgumentException(String.format("Expected 'key: value' but found '%s'.", entry));
            }
            final String key = unquote(entry.substring(0, colon).trim());
            final String rest = entry.substring(colon + 1).trim();
            if (rest.isEmpty()) {
                next++;
                mapping.add(key, nested(indent));
            } else {
                mapping.add(key, value(rest));
            }
        }
        return mapping;
    }

    /**
     * The block below an entry without a value: deeper lines, or a sequence at the same
     * indentation as its key.
     */
    private JsonElement nested(int indent) {
        if (next < lines.size() && (indent(lines.get(next)) > indent
            || (indent(lines.get(next)) == indent && content(lines.get(next)).startsWith("-")))) {
            return block(indent(lines.get(next)));
        }
        return JsonNull.INSTANCE;
    }

    /**
     * A value written after a key or a dash; a flow collection may go on over the next lines.
     */
    private JsonElement value(String text) {
        next++;
        if (text.startsWith("{") || text.startsWith("[")) {
            final StringBuilder flow = new StringBuilder(text);
            while (depth(flow) > 0 && next < lines.size()) {
                flow.append('\n').append(lines.get(next++));
            }
            final JsonReader jsonReader = new JsonReader(new StringReader(flow.toString()));
            jsonReader.setStrictness(Strictness.LENIENT);
            return JsonParser.parseReader(jsonReader);
        }
        return scalar(text);
    }

    private static JsonElement scalar(String text) {
        if (text.startsWith("'") || text.startsWith("\"")) {
            return new JsonPrimitive(unquote(text));
        }
        if (text.equals("true") || text.equals("false")) {
            return new JsonPrimitive(Boolean.parseBoolean(text));
        }
        if (text.matches("-?\\d+")) {
            return new JsonPrimitive(Long.parseLong(text));
        }
        return new JsonPrimitive(text);
    }

    private static String unquote(String text) {
        if (text.length() >= 2 && text.startsWith("'") && text.endsWith("'")) {
            return text.substring(1, text.length() - 1).replace("''", "'");
        }
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    private static boolean isMappingEntry(String text) {
        return !text.startsWith("{") && !text.startsWith("[") && keyEnd(text) >= 0;
    }

    /**
     * The colon that ends the key: the first one followed by a space or the end, outside quotes.
     */
    private static int keyEnd(String entry) {
        char quote = 0;
        for (int i = 0; i < entry.length(); i++) {
            final char c = entry.charAt(i);
            if (quote != 0) {
                quote = c == quote ? 0 : quote;
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == ':' && (i + 1 == entry.length() || entry.charAt(i + 1) == ' ')) {
                return i;
            }
        }
        return -1;
    }

    /**
     * How many brackets are still open, outside quotes.
     */
    private static int depth(CharSequence flow) {
        int depth = 0;
        char quote = 0;
        for (int i = 0; i < flow.length(); i++) {
            final char c = flow.charAt(i);
            if (quote != 0) {
                quote = c == quote ? 0 : quote;
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
            }
        }
        return depth;
    }

    private static int indent(String line) {
        int indent = 0;
        while (indent < line.length() && line.charAt(indent) == ' ') {
            indent++;
        }
        return indent;
    }

    private static String content(String line) {
        return line.trim();
    }

    private static String spaces(int count) {
        final StringBuilder spaces = new StringBuilder();
        for (int i = 0; i < count; i++) {
            spaces.append(' ');
        }
        return spaces.toString();
    }
}
