/*
 * Tests MuleApplicationNode's index of flows and message processor nodes. setUp builds the node
 * from two named flow mocks. Each test then registers one message processor node under a mocked
 * ComponentLocation. It looks the node up by location string, by Location object or by the
 * component id of its ComponentAst, or it checks how root nodes are filtered.
 */
package org.mule.datasense.impl.model.ast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.when;

import java.util.Optional;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.ast.api.ComponentAst;

public class MuleApplicationNodeTest
{
    private MuleApplicationNode muleApplicationNode;

    @Mock
    private ComponentIdentifier mockComponentIdentifier;
    @Mock
    private MuleFlowNode mockMuleFlowNode1;
    @Mock
    private MuleFlowNode mockMuleFlowNode2;
    @Mock
    private ComponentLocation mockComponentLocation;
    @Mock
    private MessageProcessorNode mockMessageProcessorNode;
    @Mock
    private ComponentAst mockComponentModel;

    @Before
    public void setUp()
    {
        MockitoAnnotations.initMocks(this);

        // The flow names are stubbed so that findMuleFlowNode can match "flow1" and "flow2".
        when(mockMuleFlowNode1.getName()).thenReturn("flow1");
        when(mockMuleFlowNode2.getName()).thenReturn("flow2");

        // The flows are passed in as a Stream, and getMuleFlowNodes is expected to report both of
        // them, giving a count of 2.
        muleApplicationNode = new MuleApplicationNode(mockComponentIdentifier, Stream.of(mockMuleFlowNode1, mockMuleFlowNode2));
    }

    @Test
    public void testGetMuleFlowNodes()
    {
        assertEquals(2L, muleApplicationNode.getMuleFlowNodes().count());
    }

    @Test
    public void testRegister()
    {
        // Here "location1" serves the lookups by location, and "componentId1", reached through the
        // node's ComponentAst, serves the lookups by name.
        when(mockComponentLocation.getLocation()).thenReturn("location1");
        when(mockMessageProcessorNode.getComponentModel()).thenReturn(mockComponentModel);
        when(mockComponentModel.getComponentId()).thenReturn(Optional.of("componentId1"));

        muleApplicationNode.register(mockComponentLocation, mockMessageProcessorNode);

        // A Location built with globalName "location1" resolves to the same node as the plain
        // string "location1".
        assertTrue(muleApplicationNode.findMessageProcessorNode(Location.builder().globalName("location1").build()).isPresent());
        assertTrue(muleApplicationNode.findMessageProcessorNode("location1").isPresent());
        assertTrue(muleApplicationNode.findComponentLocationByName("componentId1").isPresent());
    }

    @Test(expected = IllegalStateException.class)
    public void testRegisterDuplicate()
    {
        // Registering the same location and node twice is expected to throw IllegalStateException
        // on the second call.
        muleApplicationNode.register(mockComponentLocation, mockMessageProcessorNode);
        muleApplicationNode.register(mockComponentLocation, mockMessageProcessorNode);
    }

    @Test
    public void testFindComponentLocationByName()
    {
        when(mockComponentLocation.getLocation()).thenReturn("location1");
        when(mockMessageProcessorNode.getComponentModel()).thenReturn(mockComponentModel);
        when(mockComponentModel.getComponentId()).thenReturn(Optional.of("componentId1"));

        muleApplicationNode.register(mockComponentLocation, mockMessageProcessorNode);

        assertTrue(muleApplicationNode.findComponentLocationByName("componentId1").isPresent());
    }

    @Test
    public void testFindMessageProcessorNodeByName()
    {
        when(mockComponentLocation.getLocation()).thenReturn("location1");
        when(mockMessageProcessorNode.getComponentModel()).thenReturn(mockComponentModel);
        when(mockComponentModel.getComponentId()).thenReturn(Optional.of("componentId1"));

        muleApplicationNode.register(mockComponentLocation, mockMessageProcessorNode);

        assertTrue(muleApplicationNode.findMessageProcessorNodeByName("componentId1").isPresent());
    }

    @Test
    public void testFindMessageProcessorNodeByLocation()
    {
        // Only the location string is stubbed; the lookup by Location is expected to succeed
        // without any component id.
        when(mockComponentLocation.getLocation()).thenReturn("location1");

        muleApplicationNode.register(mockComponentLocation, mockMessageProcessorNode);

        assertTrue(muleApplicationNode.findMessageProcessorNode(Location.builder().globalName("location1").build()).isPresent());
    }

    @Test
    public void testFindMuleFlowNode()
    {
        // findMuleFlowNode matches on the stubbed name and must return the first flow mock itself.
        Optional<MuleFlowNode> result = muleApplicationNode.findMuleFlowNode("flow1");
        assertTrue(result.isPresent());
        assertEquals(mockMuleFlowNode1, result.get());
    }

    @Test
    public void testFindMessageProcessorNodes()
    {
        // A non-root node is counted by the no-argument findMessageProcessorNodes, giving 1.
        when(mockMessageProcessorNode.isRootMessageProcessorNode()).thenReturn(false);

        muleApplicationNode.register(mockComponentLocation, mockMessageProcessorNode);

        assertEquals(1L, muleApplicationNode.findMessageProcessorNodes().count());
    }

    @Test
    public void testFindMessageProcessorNodesIncludingRoot()
    {
        // With a root node registered, passing true includes it (count 1) and passing false leaves
        // it out (count 0). So the flag decides whether root nodes are listed.
        when(mockMessageProcessorNode.isRootMessageProcessorNode()).thenReturn(true);

        muleApplicationNode.register(mockComponentLocation, mockMessageProcessorNode);

        assertEquals(1L, muleApplicationNode.findMessageProcessorNodes(true).count());
        assertEquals(0L, muleApplicationNode.findMessageProcessorNodes(false).count());
    }
}
