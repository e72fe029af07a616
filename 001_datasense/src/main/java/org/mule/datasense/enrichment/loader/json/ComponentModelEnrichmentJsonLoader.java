package org.mule.datasense.enrichment.loader.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Optional;

import org.mule.datasense.enrichment.loader.ComponentModelEnrichmentLoaderContext;
import org.mule.datasense.enrichment.model.ComponentModelEnrichments;
import org.mule.datasense.enrichment.model.ComponentModelSelector;

/**
 * Reads the enrichments of a JSON types document, the array {@code enrichments} of the root object:
 *
 * <pre>
 * {"enrichments" : [ {"select" : "#mp1", …declarations…}, {"select" : "@myFlow/processors/0", …} ]}
 * </pre>
 * <p>
 * Each entry object is added as it is, with the selector of its {@code select} member. Empty when the document has no
 * enrichments.
 */
public class ComponentModelEnrichmentJsonLoader {

    private static final String MEMBER_ENRICHMENTS = "enrichments";
    private static final String MEMBER_SELECT = "select";

    public ComponentModelEnrichmentJsonLoader() {
    }

    public Optional<ComponentModelEnrichments> load(JsonElement root,
                                                    ComponentModelEnrichmentLoaderContext componentModelEnrichmentLoaderContext) {
        if (root == null || !root.isJsonObject()) {
            return Optional.empty();
        }
        JsonElement enrichmentsElement = root.getAsJsonObject().get(MEMBER_ENRICHMENTS);
        if (enrichmentsElement == null || !enrichmentsElement.isJsonArray()) {
            return Optional.empty();
        }
        ComponentModelEnrichments componentModelEnrichments = new ComponentModelEnrichments();
        for (JsonElement enrichmentElement : enrichmentsElement.getAsJsonArray()) {
            if (enrichmentElement.isJsonObject()) {
                JsonElement select = ((JsonObject) enrichmentElement).get(MEMBER_SELECT);
                if (select != null && select.isJsonPrimitive()) {
                    ComponentModelSelector.parse(select.getAsString())
                            .ifPresent(componentModelSelector -> componentModelEnrichments.add(componentModelSelector,
                                                                                               enrichmentElement));
                }
            }
        }
        return Optional.of(componentModelEnrichments);
    }
}
