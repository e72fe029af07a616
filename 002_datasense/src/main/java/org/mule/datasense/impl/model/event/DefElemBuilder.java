/*
 * Builds an event definition element, returning an empty Optional when none results.
 */
package org.mule.datasense.impl.model.event;

import java.util.Optional;

public interface DefElemBuilder
{
    Optional<DefElem> build();
}
