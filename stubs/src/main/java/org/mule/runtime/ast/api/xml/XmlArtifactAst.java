/*
 * Part of the stand-in for the host's configuration parser: the tree of a whole application.
 * Written from this project's own calls.
 */
package org.mule.runtime.ast.api.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;

class XmlArtifactAst implements ArtifactAst {

    private final List<ComponentAst> topLevelComponents;

    XmlArtifactAst(List<ComponentAst> topLevelComponents) {
        this.topLevelComponents = Collections.unmodifiableList(new ArrayList<>(topLevelComponents));
    }

    @Override
    public Stream<ComponentAst> topLevelComponentsStream() {
        return topLevelComponents.stream();
    }

    @Override
    public Stream<ComponentAst> recursiveStream() {
        return topLevelComponents.stream().flatMap(ComponentAst::recursiveStream);
    }

    @Override
    public Stream<ComponentAst> filteredComponents(Predicate<ComponentAst> predicate) {
        return recursiveStream().filter(predicate);
    }
}
