package org.mule.datasense.enrichment.loader;

/**
 * Context of the enrichment loaders. The loaders need nothing from it yet.
 */
public class ComponentModelEnrichmentLoaderContext {

    public ComponentModelEnrichmentLoaderContext() {
    }
}
