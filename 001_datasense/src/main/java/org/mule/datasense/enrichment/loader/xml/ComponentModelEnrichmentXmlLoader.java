package org.mule.datasense.enrichment.loader.xml;

import static org.mule.datasense.common.loader.xml.XmlUtils.attribute;
import static org.mule.datasense.common.loader.xml.XmlUtils.childElements;
import static org.mule.datasense.common.loader.xml.XmlUtils.localName;

import java.util.stream.Stream;

import org.mule.datasense.enrichment.loader.ComponentModelEnrichmentLoaderContext;
import org.mule.datasense.enrichment.model.ComponentModelEnrichments;
import org.mule.datasense.enrichment.model.ComponentModelSelector;
import org.w3c.dom.Element;

/**
 * Reads the enrichments of a types document. They sit in an {@code enrichments} element, the document root or a child
 * of it; elements are matched by local name, whatever their namespace:
 *
 * <pre>
 * &lt;enrichments&gt;
 *   &lt;enrichment select="#mp1"&gt; …declarations… &lt;/enrichment&gt;
 *   &lt;enrichment select="@myFlow/processors/0"&gt; … &lt;/enrichment&gt;
 * &lt;/enrichments&gt;
 * </pre>
 * <p>
 * Each {@code enrichment} element is added as it is, with the selector of its {@code select} attribute. Anything else,
 * such as the type catalog, is left alone.
 */
public class ComponentModelEnrichmentXmlLoader {

    private static final String ELEMENT_ENRICHMENTS = "enrichments";
    private static final String ELEMENT_ENRICHMENT = "enrichment";
    private static final String ATTRIBUTE_SELECT = "select";

    public ComponentModelEnrichmentXmlLoader() {
    }

    public void load(ComponentModelEnrichments componentModelEnrichments, Element root,
                     ComponentModelEnrichmentLoaderContext componentModelEnrichmentLoaderContext) {
        Stream<Element> enrichmentsElements = ELEMENT_ENRICHMENTS.equals(localName(root)) ? Stream.of(root)
                : childElements(root, ELEMENT_ENRICHMENTS);
        enrichmentsElements
                .flatMap(enrichmentsElement -> childElements(enrichmentsElement, ELEMENT_ENRICHMENT))
                .forEach(enrichmentElement -> attribute(enrichmentElement, ATTRIBUTE_SELECT)
                        .flatMap(ComponentModelSelector::parse)
                        .ifPresent(componentModelSelector -> componentModelEnrichments.add(componentModelSelector,
                                                                                           enrichmentElement)));
    }
}
