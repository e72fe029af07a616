/*
 * Holds the optional component location of a declaration, with value equality on that location, so
 * two metadata objects for the same place compare equal and hash alike.
 */
package org.mule.datasense.impl.model.types;

import java.util.Objects;
import java.util.Optional;

import org.mule.runtime.api.component.location.ComponentLocation;

/**
 * Where a declaration was made. Equal when the locations are.
 */
public class VarDeclMetadata {

    private final ComponentLocation componentLocation;

    public VarDeclMetadata(ComponentLocation componentLocation) {
        this.componentLocation = componentLocation;
    }

    public Optional<ComponentLocation> getComponentLocation() {
        return Optional.ofNullable(componentLocation);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Objects.equals(componentLocation, ((VarDeclMetadata) o).componentLocation);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null location, which matches equals treating two null
        // locations as equal.
        return Objects.hashCode(componentLocation);
    }
}
