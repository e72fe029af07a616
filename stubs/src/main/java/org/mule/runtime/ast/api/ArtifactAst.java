/*
 * Stand-in for the host's artifact tree (the parsed configuration of an application).
 * Written from this project's own calls.
 */
package org.mule.runtime.ast.api;

import java.util.function.Predicate;
import java.util.stream.Stream;

public interface ArtifactAst {

    Stream<ComponentAst> topLevelComponentsStream();

    /**
     * @return every component, top-level ones and all nested ones, depth first
     */
    Stream<ComponentAst> recursiveStream();

    /**
     * @return the components, at any depth, that match
     */
    Stream<ComponentAst> filteredComponents(Predicate<ComponentAst> predicate);
}
