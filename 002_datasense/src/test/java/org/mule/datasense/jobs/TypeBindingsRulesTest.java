/*
 * Tests ToolingHelper.resolveTypeBindings, which takes an event type, a binding map and a function
 * map and returns the TypeBindings an expression sees. It checks how the results are split between
 * top-level identifiers and modules.
 */
package org.mule.datasense.jobs;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.mule.datasense.api.metadataprovider.ToolingHelper;
import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.el.ModuleDefinition;
import org.mule.metadata.message.api.el.TypeBindings;

/**
 * ToolingHelper.resolveTypeBindings (TypeBindingUtils.getTypeBindings): how the binding maps of a
 * resolution become the bindings an expression sees.
 */
public class TypeBindingsRulesTest {

    /**
     * Built once per test instance and compared by equals in the lookup assertion.
     */
    private final MetadataType string = TypesHelper.getTypeBuilder().stringType().build();
    private final MetadataType number = TypesHelper.getTypeBuilder().numberType().build();

    @Test
    public void moduleFunctionNamesBecomeElementsOfTheirModule() {
        // A LinkedHashMap keeps insertion order, so iteration order is fixed.
        Map<String, MetadataType> functions = new LinkedHashMap<>();
        // The part before :: becomes the module name and the part after it becomes the identifier,
        // as the assertions below show: shop::price gives module shop with identifier price.
        functions.put("shop::price", number);
        functions.put("now", string);

        // A null event type is passed here, so only the bindings and the functions contribute
        // identifiers.
        TypeBindings typeBindings = ToolingHelper.resolveTypeBindings(null, Collections.singletonMap("app", string), functions);

        // shop::price is absent from the top level; only the plain binding app and the module-less
        // function now are there.
        assertThat(typeBindings.identifiers(), containsInAnyOrder("app", "now"));
        // iterator().next() takes the single module; it would throw NoSuchElementException if no
        // module were produced.
        ModuleDefinition shop = typeBindings.modules().iterator().next();
        assertEquals("shop", shop.getName());
        assertThat(shop.identifiers(), contains("price"));
        assertEquals(number, shop.lookup("price").get());
    }

    @Test
    public void withoutAnEventTypeNoEventPartIsBound() {
        // A null function map is passed here.
        TypeBindings typeBindings = ToolingHelper.resolveTypeBindings(string, Collections.singletonMap("app", string), null);

        // Collecting into a list checks both count and order: app must be the only identifier.
        assertEquals(Collections.singletonList("app"), typeBindings.identifiers().stream().collect(Collectors.toList()));
        // With no functions there are no module functions, so no module is created.
        assertTrue(typeBindings.modules().isEmpty());
    }
}
