/*
 * Matches a component when the id entry of its doc attributes equals the text written after # in a
 * selector; toString rebuilds that written form.
 */
package org.mule.datasense.enrichment.model;

import java.util.Objects;
import java.util.Optional;

import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentMetadataAst;

/**
 * Selects the component whose {@code doc:id} is the given id.
 */
public class DocIdComponentModelSelector implements ComponentModelSelector {

    public static final String PREFIX = "#";

    private static final String DOC_ID = "id";

    private final String docId;

    public DocIdComponentModelSelector(String docId) {
        this.docId = Objects.requireNonNull(docId, "docId");
    }

    @Override
    public boolean matches(ComponentAst componentModel) {
        // A component with no metadata, no doc attributes or no id entry never matches. The
        // comparison is exact and case-sensitive.
        return Optional.ofNullable(componentModel.getMetadata())
                .map(ComponentMetadataAst::getDocAttributes)
                .map(docAttributes -> docAttributes.get(DOC_ID))
                .map(docId::equals)
                .orElse(false);
    }

    @Override
    public String toString() {
        return PREFIX + docId;
    }
}
