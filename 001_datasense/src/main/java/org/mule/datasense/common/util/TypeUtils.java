/*
 * Gives metadata type builders, defaulting to the Java format when the caller names none.
 */
package org.mule.datasense.common.util;

import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;

public class TypeUtils {

    private TypeUtils() {
    }

    public static BaseTypeBuilder getTypeBuilder(MetadataFormat metadataFormat) {
        return BaseTypeBuilder.create(metadataFormat);
    }

    public static BaseTypeBuilder getTypeBuilder() {
        return getTypeBuilder(MetadataFormat.JAVA);
    }
}
