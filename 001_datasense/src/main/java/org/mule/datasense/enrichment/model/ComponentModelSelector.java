package org.mule.datasense.enrichment.model;

import java.util.Optional;

import org.mule.runtime.ast.api.ComponentAst;

/**
 * Picks the components an enrichment applies to.
 */
public interface ComponentModelSelector {

    boolean matches(ComponentAst componentModel);

    /**
     * Reads a selector written as {@code #docId} (see {@link DocIdComponentModelSelector}) or {@code @location} (see
     * {@link PathComponentModelSelector}); empty for anything else.
     */
    static Optional<ComponentModelSelector> parse(String select) {
        if (select == null) {
            return Optional.empty();
        } else if (select.startsWith(DocIdComponentModelSelector.PREFIX)) {
            return Optional.of(new DocIdComponentModelSelector(select.substring(DocIdComponentModelSelector.PREFIX.length())));
        } else if (select.startsWith(PathComponentModelSelector.PREFIX)) {
            return Optional.of(new PathComponentModelSelector(select.substring(PathComponentModelSelector.PREFIX.length())));
        }
        return Optional.empty();
    }
}
