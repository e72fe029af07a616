package org.mule.datasense.catalog.builder;

import java.util.Arrays;
import java.util.List;

import org.mule.metadata.MetadataFormats;
import org.mule.metadata.api.model.MetadataFormat;

/**
 * Finds the format a type definition names. A format is named by its label, case sensitive; an
 * unknown label names a new format whose label and id are that text.
 */
public class TypeFormats {

    private static final List<MetadataFormat> KNOWN_FORMATS = Arrays.asList(
        MetadataFormat.JAVA, MetadataFormat.JSON, MetadataFormat.XML, MetadataFormat.CSV,
        MetadataFormats.COPYBOOK, MetadataFormats.FIXEDWIDTH, MetadataFormats.EXCEL);

    private TypeFormats() {
    }

    public static MetadataFormat fromLabel(String label) {
        return KNOWN_FORMATS.stream()
            .filter(metadataFormat -> metadataFormat.getLabel().map(label::equals).orElse(false))
            .findFirst()
            .orElseGet(() -> new MetadataFormat(label, label));
    }
}
