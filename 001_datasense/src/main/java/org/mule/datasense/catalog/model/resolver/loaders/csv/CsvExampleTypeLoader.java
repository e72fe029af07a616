package org.mule.datasense.catalog.model.resolver.loaders.csv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.mule.datasense.catalog.model.annotation.ExampleAnnotation;
import org.mule.datasense.catalog.model.resolver.loaders.TypeFactory;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;

/**
 * Infers the type of a CSV document from an example whose first line holds the column names. The
 * type is an array of rows with one required String field per column; an example without rows
 * gives an array of Nothing.
 */
public class CsvExampleTypeLoader implements TypeLoader {

    private static final char SEPARATOR = ',';
    private static final char QUOTE = '"';

    private final String example;
    private final TypeFactory typeFactory;

    public CsvExampleTypeLoader(String example, TypeFactory typeFactory) {
        this.example = example;
        this.typeFactory = typeFactory;
    }

    @Override
    public Optional<MetadataType> load(String typeIdentifier) {
        final List<String> lines = Arrays.stream(example.split("\r?\n"))
            .filter(line -> !line.trim().isEmpty())
            .collect(Collectors.toList());
        if (lines.isEmpty()) {
            throw new IllegalArgumentException("The CSV example has no header line.");
        }
        final MetadataType row;
        if (lines.size() == 1) {
            row = typeFactory.nothingType();
        } else {
            final List<ObjectFieldType> fields = new ArrayList<>();
            for (String column : columns(lines.get(0))) {
                fields.add(typeFactory.field(new QName(column), typeFactory.stringType(Collections.emptyList()), true, false,
                                             Collections.emptyList()));
            }
            row = typeFactory.objectType(fields, false, null, Collections.emptyList());
        }
        return Optional.of(typeFactory.arrayType(row, Collections.singletonList(new ExampleAnnotation(example))));
    }

    /**
     * The values of a line; a value in double quotes may hold separators, and two double quotes
     * inside it stand for one.
     */
    private static List<String> columns(String line) {
        final List<String> columns = new ArrayList<>();
        final StringBuilder column = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            final char c = line.charAt(i);
            if (quoted) {
                if (c == QUOTE && i + 1 < line.length() && line.charAt(i + 1) == QUOTE) {
                    column.append(QUOTE);
                    i++;
                } else if (c == QUOTE) {
                    quoted = false;
                } else {
                    column.append(c);
                }
            } else if (c == QUOTE) {
                quoted = true;
            } else if (c == SEPARATOR) {
                columns.add(column.toString().trim());
                column.setLength(0);
            } else {
                column.append(c);
            }
        }
        columns.add(column.toString().trim());
        return columns;
    }
}
