/*
 * Turns copybook text into a nested object type in two passes. First, parse joins the code areas
 * of the lines, splits them into period-terminated entries and builds an item tree by level
 * number. Then groupType walks the first record's children recursively and calls elementaryType
 * for the leaves. FlatFileSegments wraps the result in an annotated array carrying the segment id
 * and schema path. Records after the first are parsed but never typed.
 */
package org.mule.datasense.catalog.model.resolver.loaders.flatfile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.mule.datasense.catalog.model.annotation.DescriptionAnnotation;
import org.mule.datasense.catalog.model.annotation.IntAnnotation;
import org.mule.datasense.catalog.model.resolver.loaders.TypeFactory;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;

/**
 * Reads the type of the first record of a COBOL copybook (fixed format: indicator in column 7,
 * code in columns 8 to 72). Group items become objects and elementary items take their type from
 * the picture: alphanumeric is a String, numeric without decimals an int Number, numeric with
 * decimals a Number. OCCURS makes an array; FILLER items, condition names (88) and renames (66)
 * are left out. Every field is optional and described by its name.
 */
public class CopybookTypeLoader implements TypeLoader {

    /**
     * Zero-based index of column 7; lines too short to reach it are skipped, and code starts at
     * the next index, column 8.
     */
    private static final int INDICATOR_COLUMN = 6;
    /**
     * Exclusive end index, so the code area stops after column 72 and any text from column 73 on
     * is dropped.
     */
    private static final int CODE_END_COLUMN = 72;

    private final String copybook;
    /**
     * Segment id passed through to the reader properties; may be null.
     */
    private final String segmentIdent;
    private final String schemaPath;
    private final TypeFactory typeFactory;

    public CopybookTypeLoader(String copybook, String segmentIdent, String schemaPath, TypeFactory typeFactory) {
        this.copybook = copybook;
        this.segmentIdent = segmentIdent;
        this.schemaPath = schemaPath;
        this.typeFactory = typeFactory;
    }

    @Override
    public Optional<MetadataType> load(String typeIdentifier) {
        final List<Item> records = parse();
        if (records.isEmpty()) {
            // A copybook made only of comments or blank lines parses to no records and is rejected
            // here.
            throw new IllegalArgumentException("The copybook has no record.");
        }
        // The catalog name passed to load becomes the type alias.
        return Optional.of(FlatFileSegments.segmentType(typeFactory, groupType(records.get(0)), typeIdentifier, segmentIdent,
                                                        schemaPath));
    }

    /**
     * The data description entries as a tree of items below their records.
     */
    private List<Item> parse() {
        final StringBuilder code = new StringBuilder();
        for (String line : copybook.split("\r?\n")) {
            if (line.length() <= INDICATOR_COLUMN || line.charAt(INDICATOR_COLUMN) == '*' || line.charAt(INDICATOR_COLUMN) == '/') {
                continue;
            }
            // A space follows each line's code so that tokens on consecutive lines do not run
            // together, and so that a period at a line end is followed by whitespace.
            code.append(line, INDICATOR_COLUMN + 1, Math.min(line.length(), CODE_END_COLUMN)).append(' ');
        }
        final List<Item> records = new ArrayList<>();
        final Deque<Item> open = new ArrayDeque<>();
        // Entries end only at a period followed by whitespace or the end of the text, so the
        // decimal point in a picture such as 9(5).99 is not a split point.
        for (String entry : code.toString().split("\\.(?=\\s|$)")) {
            final List<String> tokens = new ArrayList<>(Arrays.asList(entry.trim().split("\\s+")));
            // The text after the last period is blank, and splitting a blank string yields one
            // empty token, so that entry is skipped.
            if (tokens.get(0).isEmpty()) {
                continue;
            }
            // The first token must be a level number; anything else throws NumberFormatException.
            final int level = Integer.parseInt(tokens.get(0));
            // Level 66 and 88 entries are dropped before they enter the tree, so they never become
            // parents or fields.
            if (level == 66 || level == 88) {
                continue;
            }
            final Item item = new Item(level, tokens);
            // open is the stack of ancestors, and entries at the same or a higher level number are
            // closed first. For 01 A, 05 B, 10 C, 05 D, reaching D pops C and B, so D becomes a
            // child of A.
            while (!open.isEmpty() && open.peek().level >= level) {
                open.pop();
            }
            if (open.isEmpty()) {
                // An entry with no open ancestor, such as the first one, starts a new record.
                records.add(item);
            } else {
                open.peek().children.add(item);
            }
            open.push(item);
        }
        return records;
    }

    private MetadataType groupType(Item group) {
        final List<ObjectFieldType> fields = new ArrayList<>();
        for (Item item : group.children) {
            // Unnamed entries and FILLER, in any case, give no field, and neither does anything
            // beneath them.
            if (item.name != null && !item.name.equalsIgnoreCase("FILLER")) {
                // An item with children is a group whatever its picture; only leaves read the
                // picture and usage.
                final MetadataType type = item.children.isEmpty() ? elementaryType(item) : groupType(item);
                // An occurs count above 1 wraps the type in an array; with OCCURS 1 or no OCCURS
                // clause the field keeps a single value.
                fields.add(typeFactory.field(new QName(item.name), item.occurs > 1 ? typeFactory.arrayType(type, Collections.emptyList()) : type,
                                             false, false, Collections.singletonList(new DescriptionAnnotation(item.name))));
            }
        }
        return typeFactory.objectType(fields, false, null, Collections.emptyList());
    }

    private MetadataType elementaryType(Item item) {
        // The picture is upper-cased so that lowercase x or v still match.
        final String picture = item.picture == null ? "" : item.picture.toUpperCase(Locale.ROOT);
        if (picture.isEmpty()) {
            // COMP-1 and COMP-2 items are floating point numbers without a picture.
            return item.usage != null && item.usage.matches("COMP(UTATIONAL)?-[12]") ? typeFactory.numberType(Collections.emptyList())
                : typeFactory.stringType(Collections.emptyList());
        }
        // Any X, A or N makes the item text even if it also holds 9s; for example X(3)9 is a
        // String.
        if (picture.chars().anyMatch(c -> c == 'X' || c == 'A' || c == 'N')) {
            return typeFactory.stringType(Collections.emptyList());
        }
        // V marks an implied decimal point and . an actual one: S9(5)V99 becomes a plain Number,
        // while S9(5) falls through to the int Number.
        if (picture.indexOf('V') >= 0 || picture.indexOf('.') >= 0) {
            return typeFactory.numberType(Collections.emptyList());
        }
        return typeFactory.numberType(Collections.singletonList(new IntAnnotation()));
    }

    /**
     * One data description entry: level, name and the clauses that shape its type.
     */
    private static class Item {

        private final int level;
        private final String name;
        private String picture;
        private String usage;
        /**
         * Stays at 1, a single value, when no OCCURS clause is present.
         */
        private int occurs = 1;
        private final List<Item> children = new ArrayList<>();

        Item(int level, List<String> tokens) {
            this.level = level;
            // The second token is the name unless it is a clause keyword, as in "05 PIC X(3)",
            // which leaves the name null.
            final boolean named = tokens.size() > 1 && !isClause(tokens.get(1));
            this.name = named ? tokens.get(1) : null;
            for (int i = named ? 2 : 1; i < tokens.size(); i++) {
                final String token = tokens.get(i).toUpperCase(Locale.ROOT);
                if ((token.equals("PIC") || token.equals("PICTURE")) && i + 1 < tokens.size()) {
                    // Skips an optional IS, so both PIC X(5) and PICTURE IS X(5) leave i on the
                    // picture string.
                    i = tokens.get(i + 1).equalsIgnoreCase("IS") ? i + 2 : i + 1;
                    picture = i < tokens.size() ? tokens.get(i) : null;
                } else if (token.equals("OCCURS") && i + 1 < tokens.size()) {
                    // For OCCURS 1 TO 10 DEPENDING ON N, occurs first reads 1, and then 10
                    // replaces it.
                    occurs = Integer.parseInt(tokens.get(++i));
                    if (i + 2 < tokens.size() && tokens.get(i + 1).equalsIgnoreCase("TO")) {
                        // OCCURS n TO m DEPENDING ON: the upper bound decides.
                        occurs = Integer.parseInt(tokens.get(i += 2));
                    }
                } else if (isUsage(token)) {
                    // The usage is kept upper-cased. The USAGE keyword itself matches neither
                    // branch, so USAGE COMP stores COMP.
                    usage = token;
                }
            }
        }

        private static boolean isClause(String token) {
            final String clause = token.toUpperCase(Locale.ROOT);
            // A token that starts a clause cannot be a name; the constructor uses this to tell
            // named entries from unnamed ones.
            return clause.equals("PIC") || clause.equals("PICTURE") || clause.equals("OCCURS") || clause.equals("REDEFINES")
                || clause.equals("VALUE") || clause.equals("USAGE") || isUsage(clause);
        }

        private static boolean isUsage(String clause) {
            // Matches COMP, COMPUTATIONAL and their -1 to -5 forms, plus BINARY and
            // PACKED-DECIMAL. Only COMP-1 and COMP-2 change the type of an item that has no
            // picture.
            return clause.matches("COMP(UTATIONAL)?(-[1-5])?") || clause.equals("BINARY") || clause.equals("PACKED-DECIMAL");
        }
    }
}
