/*
 * Verifies that NodeInfoQuery.perform yields a result only when the location resolves to a message
 * processor node that carries a ComponentLocationAnnotation. A missing node or a missing
 * annotation each give an empty Optional. The class has no Mockito runner, so the mocks are
 * created for each test by initMocks in setUp.
 */
package org.mule.datasense.impl.tooling;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.datasense.impl.DataSenseProviderResolver;
import org.mule.datasense.impl.model.annotations.ComponentLocationAnnotation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.runtime.api.component.location.Location;

public class NodeInfoQueryTest {

    @Mock
    private MuleApplicationNode mockMuleApplicationNode;
    @Mock
    private DataSenseProviderResolver mockDataSenseProviderResolver;
    @Mock
    private AstNotification mockAstNotification;
    @Mock
    private MessageProcessorNode mockMessageProcessorNode;
    @Mock
    private ComponentLocationAnnotation mockComponentLocationAnnotation;
    private Location testLocation;
    private NodeInfoQuery nodeInfoQuery;

    @Before
    public void setUp() {
        // Without a runner, this call is what fills the @Mock fields; skipping it leaves them
        // null, and every when() call fails with a NullPointerException.
        MockitoAnnotations.initMocks(this);

        // This is a real Location rather than a mock. The stubs match it by equals, and the same
        // object is handed to the query, so the lookup hits.
        testLocation = Location.builder().globalName("GlobalName1").build();
        nodeInfoQuery = new NodeInfoQuery(testLocation);
    }

    @Test
    public void testPerformWithMatchingNode() {
        when(mockMuleApplicationNode.findMessageProcessorNode(testLocation))
                .thenReturn(Optional.of(mockMessageProcessorNode));
        // Both the node and its annotation are found, which is the only combination expected to
        // give a present result.
        when(mockMessageProcessorNode.getAnnotation(ComponentLocationAnnotation.class))
                .thenReturn(Optional.of(mockComponentLocationAnnotation));

        Optional<NodeInfoQueryResult> result = nodeInfoQuery.perform(mockMuleApplicationNode,
                mockDataSenseProviderResolver, mockAstNotification);

        assertTrue(result.isPresent());
        assertNotNull(result.get());
    }

    @Test
    public void testPerformWithNoMatchingNode() {
        when(mockMuleApplicationNode.findMessageProcessorNode(testLocation))
                .thenReturn(Optional.empty());

        Optional<NodeInfoQueryResult> result = nodeInfoQuery.perform(mockMuleApplicationNode,
                mockDataSenseProviderResolver, mockAstNotification);

        assertFalse(result.isPresent());
    }

    @Test
    public void testPerformWithMatchingNodeButNoAnnotation() {
        when(mockMuleApplicationNode.findMessageProcessorNode(testLocation))
                .thenReturn(Optional.of(mockMessageProcessorNode));
        // The node is found but the annotation is absent, and the result is still empty, so the
        // annotation is required.
        when(mockMessageProcessorNode.getAnnotation(ComponentLocationAnnotation.class))
                .thenReturn(Optional.empty());

        Optional<NodeInfoQueryResult> result = nodeInfoQuery.perform(mockMuleApplicationNode,
                mockDataSenseProviderResolver, mockAstNotification);

        assertFalse(result.isPresent());
    }
}
