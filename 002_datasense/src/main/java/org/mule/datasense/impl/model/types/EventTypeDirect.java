package org.mule.datasense.impl.model.types;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * Read access to the declarations of an event type.
 */
public interface EventTypeDirect {

    Stream<VarDecl> getVarDecls();

    Optional<VarDecl> get(String name);
}
