/*
 * Matches a component when its location string equals the text written after @ in a selector;
 * toString rebuilds that written form.
 */
package org.mule.datasense.enrichment.model;

import java.util.Objects;
import java.util.Optional;

import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * Selects the component at the given location, e.g. {@code myFlow/processors/0}.
 */
public class PathComponentModelSelector implements ComponentModelSelector {

    public static final String PREFIX = "@";

    private final String location;

    public PathComponentModelSelector(String location) {
        this.location = Objects.requireNonNull(location, "location");
    }

    public String getLocation() {
        return location;
    }

    @Override
    public boolean matches(ComponentAst componentModel) {
        // No location means no match. The test is an exact string comparison, so
        // myFlow/processors/0 does not match myFlow/processors/00 or myFlow/processors/0/.
        return Optional.ofNullable(componentModel.getLocation())
                .map(ComponentLocation::getLocation)
                .map(location::equals)
                .orElse(false);
    }

    @Override
    public String toString() {
        return PREFIX + location;
    }
}
