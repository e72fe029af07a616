package org.mule.datasense.impl.model.types;

import java.util.Objects;
import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;

/**
 * Declares a name of an event with its type. Declarations are equal when their names are, so a
 * set of declarations holds at most one per name.
 */
public class VarDecl {

    private final String name;
    private final MetadataType type;
    private final boolean optional;
    private final VarDeclMetadata metadata;

    public VarDecl(String name, MetadataType type) {
        this(name, type, false);
    }

    public VarDecl(String name, MetadataType type, boolean optional) {
        this(name, type, optional, null);
    }

    public VarDecl(String name, MetadataType type, VarDeclMetadata metadata) {
        this(name, type, false, metadata);
    }

    private VarDecl(String name, MetadataType type, boolean optional, VarDeclMetadata metadata) {
        this.name = name;
        this.type = type;
        this.optional = optional;
        this.metadata = metadata;
    }

    public String getName() {
        return name;
    }

    public MetadataType getType() {
        return type;
    }

    /**
     * An optional declaration may be missing from the event.
     */
    public boolean isOptional() {
        return optional;
    }

    /**
     * Where the declaration was made, when known.
     */
    public Optional<VarDeclMetadata> getMetadata() {
        return Optional.ofNullable(metadata);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Objects.equals(name, ((VarDecl) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
