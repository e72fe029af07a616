/*
 * Loads enrichments from an inline types document and, for a component found in the parsed
 * application by its location path, lists which enrichment selects apply. The selects are joined
 * by commas in stream order.
 */
package org.mule.datasense.enrichment.model;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.StringReader;
import java.net.URI;
import java.util.stream.Collectors;

import org.junit.Test;
import org.mule.datasense.common.loader.xml.XmlUtils;
import org.mule.datasense.enrichment.loader.ComponentModelEnrichmentLoaderContext;
import org.mule.datasense.enrichment.loader.xml.ComponentModelEnrichmentXmlLoader;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.xml.AstXmlParser;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Which components an enrichment's select picks, as the XML loader reads it (test-004/app.xml:
 * typesFlow/processors/0 has doc:id mp1, typesFlow/processors/1 has doc:id mp2).
 */
public class ComponentModelSelectorTest {

    /**
     * The application is parsed anew for each test instance.
     */
    private final ArtifactAst app = AstXmlParser.builder().build()
            .parse(new URI[] {new File("src/test/resources/datasense/test-004/app.xml").toURI()});

    private String selectsOf(ComponentModelEnrichments enrichments, String location) {
        // The first component whose location path equals the argument is used. get() throws when
        // none matches.
        ComponentAst component = app.filteredComponents(c -> c.getLocation() != null && location.equals(c.getLocation().getLocation()))
                .findFirst().get();
        // Each enrichment returned is cast to a DOM Element to read its select attribute.
        return enrichments.enrich(component).map(enrichment -> ((Element) enrichment).getAttribute("select"))
                .collect(Collectors.joining(","));
    }

    @Test
    public void locationSelectorPicksTheComponentAtThatPathAndUnprefixedSelectsNone() throws Exception {
        // This defines three selects: a location path after `@`, a bare id, and an id after `#`.
        String types = "<types><enrichments><enrichment select=\"@typesFlow/processors/1\"/><enrichment select=\"mp1\"/>"
                + "<enrichment select=\"#mp1\"/></enrichments></types>";
        ComponentModelEnrichments enrichments = new ComponentModelEnrichments();
        new ComponentModelEnrichmentXmlLoader().load(enrichments, XmlUtils.parseRootElement(new InputSource(new StringReader(types)), true, false),
                new ComponentModelEnrichmentLoaderContext());

        assertEquals("@typesFlow/processors/1", selectsOf(enrichments, "typesFlow/processors/1"));
        // Only `#mp1` picks mp1. The bare `mp1` select matches neither component.
        assertEquals("#mp1", selectsOf(enrichments, "typesFlow/processors/0"));
    }
}
