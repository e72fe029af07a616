package org.mule.datasense.enrichment.model;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.mule.runtime.ast.api.ComponentAst;

/**
 * The enrichments of an application, each with the selector of the components it applies to. An enrichment is kept as
 * it was read (an XML element or a JSON element); the declaration loaders read it.
 */
public class ComponentModelEnrichments {

    private final List<Entry> entries = new ArrayList<>();

    public ComponentModelEnrichments() {
    }

    public void add(ComponentModelSelector componentModelSelector, Object enrichment) {
        entries.add(new Entry(componentModelSelector, enrichment));
    }

    /**
     * The enrichments that apply to the component, in the order they were added.
     */
    public Stream<Object> enrich(ComponentAst componentModel) {
        return entries.stream()
                .filter(entry -> entry.componentModelSelector.matches(componentModel))
                .map(entry -> entry.enrichment);
    }

    private static class Entry {

        private final ComponentModelSelector componentModelSelector;
        private final Object enrichment;

        Entry(ComponentModelSelector componentModelSelector, Object enrichment) {
            this.componentModelSelector = componentModelSelector;
            this.enrichment = enrichment;
        }
    }
}
