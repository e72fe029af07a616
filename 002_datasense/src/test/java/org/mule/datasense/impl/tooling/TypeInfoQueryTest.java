/*
 * Covers TypeInfoQuery's instance query and its two static binding helpers. The result of perform
 * depends first on whether the location resolves to a message processor node. A found node gives a
 * present result whether or not it carries UsesTypeAnnotation and DefinesTypeAnnotation, while a
 * missing node gives an empty result. getGlobalTypeBindings and getFunctionBindings read
 * annotations from the application node itself. In each case tested here they return an empty map
 * rather than null.
 */
package org.mule.datasense.impl.tooling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasense.impl.DataSenseProviderResolver;
import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.FunctionBindingsAnnotation;
import org.mule.datasense.impl.model.annotations.GlobalBindingsAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.component.location.Location;

@RunWith(MockitoJUnitRunner.class)
public class TypeInfoQueryTest {

    @Mock
    private MuleApplicationNode muleApplicationNode;
    @Mock
    private DataSenseProviderResolver dataSenseProviderResolver;
    @Mock
    private AstNotification astNotification;
    /**
     * Mocked Location, matched by identity in the findMessageProcessorNode stubs and passed to the
     * query in setUp.
     */
    @Mock
    private Location location;
    @Mock
    private MessageProcessorNode messageProcessorNode;

    private TypeInfoQuery typeInfoQuery;

    @Before
    public void setUp() {
        MockitoAnnotations.initMocks(this);

        typeInfoQuery = new TypeInfoQuery(location);
    }

    @Test
    public void testPerformWithUsesTypeAndDefinesType() {
        UsesTypeAnnotation usesTypeAnnotation = mock(UsesTypeAnnotation.class);
        DefinesTypeAnnotation definesTypeAnnotation = mock(DefinesTypeAnnotation.class);
        // These are real EventType instances, so the annotation getters return actual objects
        // instead of Mockito defaults.
        EventType usesEventType = new EventType();
        EventType definesEventType = new EventType();

        when(muleApplicationNode.findMessageProcessorNode(location)).thenReturn(Optional.of(messageProcessorNode));
        when(messageProcessorNode.getAnnotation(UsesTypeAnnotation.class)).thenReturn(Optional.of(usesTypeAnnotation));
        when(messageProcessorNode.getAnnotation(DefinesTypeAnnotation.class)).thenReturn(Optional.of(definesTypeAnnotation));
        when(usesTypeAnnotation.getUsesEventType()).thenReturn(usesEventType);
        when(definesTypeAnnotation.getDefinesEventType()).thenReturn(definesEventType);

        Optional<TypeInfoQueryResult> result = typeInfoQuery.perform(muleApplicationNode, dataSenseProviderResolver, astNotification);

        assertTrue(result.isPresent());
        assertNotNull(result.get());


        assertNotNull(result.get());
    }

    @Test
    public void testPerformWithoutUsesTypeAndDefinesType() {

        when(muleApplicationNode.findMessageProcessorNode(location)).thenReturn(Optional.of(messageProcessorNode));
        // Both annotations are absent, yet the result is still present, so neither annotation is
        // required once the node is found.
        when(messageProcessorNode.getAnnotation(UsesTypeAnnotation.class)).thenReturn(Optional.empty());
        when(messageProcessorNode.getAnnotation(DefinesTypeAnnotation.class)).thenReturn(Optional.empty());

        Optional<TypeInfoQueryResult> result = typeInfoQuery.perform(muleApplicationNode, dataSenseProviderResolver, astNotification);

        assertTrue(result.isPresent());
        assertNotNull(result.get());
        assertNotNull(result.get());
    }

    @Test
    public void testPerformWithNoMessageProcessorNode() {

        // Without a node there is nothing to read annotations from, and the query returns empty.
        when(muleApplicationNode.findMessageProcessorNode(location)).thenReturn(Optional.empty());

        Optional<TypeInfoQueryResult> result = typeInfoQuery.perform(muleApplicationNode, dataSenseProviderResolver, astNotification);

        assertFalse(result.isPresent());
    }

    @Test
    public void testGetGlobalTypeBindings() {

        GlobalBindingsAnnotation globalBindingsAnnotation = mock(GlobalBindingsAnnotation.class);

        // The annotation is a bare mock, so whatever it returns comes from Mockito defaults rather
        // than from explicit stubbing.
        when(muleApplicationNode.getAnnotation(GlobalBindingsAnnotation.class)).thenReturn(Optional.of(globalBindingsAnnotation));

        Map<String, MetadataType> result = TypeInfoQuery.getGlobalTypeBindings(muleApplicationNode);

        assertNotNull(result);
        // assertSame demands the exact Collections.emptyMap() instance, not just any empty map. A
        // fresh HashMap would fail here, though it would pass the assertEquals used for function
        // bindings below.
        assertSame(Collections.emptyMap(), result);

    }

    @Test
    public void testGetGlobalTypeBindingsWithNoAnnotation() {
        // With no annotation on the application node, the helper still returns an empty map
        // instead of null.
        when(muleApplicationNode.getAnnotation(GlobalBindingsAnnotation.class)).thenReturn(Optional.empty());

        Map<String, MetadataType> result = TypeInfoQuery.getGlobalTypeBindings(muleApplicationNode);

        assertNotNull(result);
        assertTrue(result.isEmpty());
    }

    @Test
    public void testGetFunctionBindings() {

        FunctionBindingsAnnotation functionBindingsAnnotation = mock(FunctionBindingsAnnotation.class);

        when(muleApplicationNode.getAnnotation(FunctionBindingsAnnotation.class)).thenReturn(Optional.of(functionBindingsAnnotation));

        Map<String, MetadataType> result = TypeInfoQuery.getFunctionBindings(muleApplicationNode);

        assertNotNull(result);
        // assertEquals accepts any empty Map implementation, unlike the identity check used for
        // the global bindings.
        assertEquals(Collections.emptyMap(), result);

    }

    @Test
    public void testGetFunctionBindingsWithNoAnnotation() {
        // This is the same fallback as for global bindings: a missing annotation gives an empty
        // map, not null.
        when(muleApplicationNode.getAnnotation(FunctionBindingsAnnotation.class)).thenReturn(Optional.empty());

        Map<String, MetadataType> result = TypeInfoQuery.getFunctionBindings(muleApplicationNode);

        assertNotNull(result);
        assertTrue(result.isEmpty());
    }
}
