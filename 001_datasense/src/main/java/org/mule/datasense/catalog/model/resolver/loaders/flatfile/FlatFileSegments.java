package org.mule.datasense.catalog.model.resolver.loaders.flatfile;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.mule.datasense.catalog.model.annotation.SchemaConstructAnnotation;
import org.mule.datasense.catalog.model.annotation.SchemaConstructAnnotation.SchemaConstruct;
import org.mule.datasense.catalog.model.annotation.TypeAliasAnnotation;
import org.mule.datasense.catalog.model.resolver.loaders.TypeFactory;
import org.mule.metadata.api.annotation.MetadataFormatPropertiesAnnotation;
import org.mule.metadata.api.model.MetadataType;

/**
 * The type of the data of one segment of a flat file schema: an array of records, annotated with
 * the catalog name, the schema construct and the reader properties (segment id and schema path).
 */
class FlatFileSegments {

    private FlatFileSegments() {
    }

    /**
     * @param segmentIdent the id of the segment, or null
     * @param schemaPath where the schema was read from, or null for an inline schema
     */
    static MetadataType segmentType(TypeFactory typeFactory, MetadataType record, String typeIdentifier, String segmentIdent,
                                    String schemaPath) {
        final Map<String, String> formatProperties = new LinkedHashMap<>();
        if (segmentIdent != null) {
            formatProperties.put("segmentIdent", segmentIdent);
        }
        if (schemaPath != null) {
            formatProperties.put("schemaPath", schemaPath);
        }
        return typeFactory.arrayType(record, Arrays.asList(new TypeAliasAnnotation(typeIdentifier),
                                                           new SchemaConstructAnnotation(SchemaConstruct.SEGMENT),
                                                           new MetadataFormatPropertiesAnnotation(formatProperties)));
    }
}
