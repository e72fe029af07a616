/*
 * Exercises TypeContextQuery.perform against a mocked application tree. When the location resolves
 * to a message processor node carrying incoming, expected, result and expected-input event
 * annotations, a result is returned. When no node is found, the result is empty. Each annotation
 * mock yields its own EventType mock, so none of the four types comes back null. Only the presence
 * of the result is asserted, not its contents.
 */
package org.mule.datasense.impl.tooling;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasense.impl.DataSenseProviderResolver;
import org.mule.datasense.impl.model.annotations.ExpectedEventAnnotation;
import org.mule.datasense.impl.model.annotations.ExpectedInputAnnotation;
import org.mule.datasense.impl.model.annotations.IncomingEventAnnotation;
import org.mule.datasense.impl.model.annotations.ResultEventAnnotation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.runtime.api.component.location.Location;

@RunWith(MockitoJUnitRunner.class)
public class TypeContextQueryTest {

    @Mock
    private MuleApplicationNode mockMuleApplicationNode;
    @Mock
    private DataSenseProviderResolver mockDataSenseProviderResolver;
    @Mock
    private AstNotification mockAstNotification;
    @Mock
    private MessageProcessorNode mockMessageProcessorNode;
    /**
     * Mocked so that the stubs below match it by identity; the same instance is given to the query
     * in setUp.
     */
    @Mock
    private Location mockLocation;
    private TypeContextQuery typeContextQuery;


    @Before
    public void setUp() {
        MockitoAnnotations.initMocks(this);

        typeContextQuery = new TypeContextQuery(mockLocation);
    }


    @Test
    public void testPerformWithNoAnnotationsPresent() {

        when(mockMuleApplicationNode.findMessageProcessorNode(mockLocation)).thenReturn(Optional.of(mockMessageProcessorNode));

        // All four annotation lookups return mocks, so this case covers a fully annotated node
        // whatever the method name says.
        IncomingEventAnnotation incomingEventAnnotation = mock(IncomingEventAnnotation.class);
        ExpectedEventAnnotation expectedEventAnnotation = mock(ExpectedEventAnnotation.class);
        ResultEventAnnotation resultEventAnnotation = mock(ResultEventAnnotation.class);
        ExpectedInputAnnotation expectedInputAnnotation = mock(ExpectedInputAnnotation.class);

        when(mockMessageProcessorNode.getAnnotation(IncomingEventAnnotation.class)).thenReturn(Optional.of(incomingEventAnnotation));
        when(mockMessageProcessorNode.getAnnotation(ExpectedEventAnnotation.class)).thenReturn(Optional.of(expectedEventAnnotation));
        when(mockMessageProcessorNode.getAnnotation(ResultEventAnnotation.class)).thenReturn(Optional.of(resultEventAnnotation));
        when(mockMessageProcessorNode.getAnnotation(ExpectedInputAnnotation.class)).thenReturn(Optional.of(expectedInputAnnotation));

        when(incomingEventAnnotation.getEventType()).thenReturn(mock(EventType.class));
        when(expectedEventAnnotation.getEventType()).thenReturn(mock(EventType.class));
        // The result annotation exposes its type through getResultEventType, unlike the other
        // three, which use getEventType.
        when(resultEventAnnotation.getResultEventType()).thenReturn(mock(EventType.class));
        when(expectedInputAnnotation.getEventType()).thenReturn(mock(EventType.class));

        Optional<TypeContextQueryResult> result = typeContextQuery.perform(mockMuleApplicationNode, mockDataSenseProviderResolver, mockAstNotification);

        assertTrue(result.isPresent());

    }

    @Test
    public void testPerformWithMessageProcessorNodeNotFound() {
        // When the node lookup is empty, perform must return an empty Optional.
        when(mockMuleApplicationNode.findMessageProcessorNode(mockLocation)).thenReturn(Optional.empty());

        Optional<TypeContextQueryResult> result = typeContextQuery.perform(mockMuleApplicationNode, mockDataSenseProviderResolver, mockAstNotification);

        assertFalse(result.isPresent());

    }
}
