/*
 * Stand-in for the host's declarer of an output (payload or attributes); records what is declared.
 * Written from this project's own calls.
 */
package org.mule.runtime.api.meta.model.declaration.fluent;

import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.OutputModel;
import org.mule.runtime.extension.api.model.ImmutableOutputModel;

public class OutputDeclarer {

    private MetadataType type;
    private boolean dynamicType;

    OutputDeclarer() {
    }

    public OutputDeclarer ofType(MetadataType type) {
        this.type = type;
        this.dynamicType = false;
        return this;
    }

    /**
     * The type is resolved at design time from the component's configuration; the given one is its default.
     */
    public OutputDeclarer ofDynamicType(MetadataType type) {
        this.type = type;
        this.dynamicType = true;
        return this;
    }

    /**
     * An output never declared is void.
     */
    OutputModel build() {
        MetadataType outputType = type != null ? type : BaseTypeBuilder.create(MetadataFormat.JAVA).voidType().build();
        return new ImmutableOutputModel(outputType, dynamicType);
    }
}
