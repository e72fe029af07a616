/*
 * Unit tests for MuleFlowNode. The node takes its flow name from the component id, may hold a root
 * message processor node, and keeps a registry of message processor nodes keyed by location
 * string. setUp rebuilds the node before every test, so registrations made in one test never reach
 * another. The registry tests show three rules: a location string can be registered only once, a
 * lookup by an unknown string gives an empty Optional, and listing skips nodes flagged as root
 * unless the caller asks to include them.
 */
package org.mule.datasense.impl.ast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Optional;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.model.ast.AstNode;
import org.mule.datasense.impl.model.ast.AstNodeVisitor;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleFlowNode;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.ast.api.ComponentAst;

public class MuleFlowNodeTest
{

    private ComponentIdentifier mockComponentIdentifier;
    private ComponentAst mockComponentModel;
    private MessageProcessorNode mockRootMessageProcessorNode;
    private MuleFlowNode muleFlowNode;

    @Before
    public void setUp()
    {
        mockComponentIdentifier = mock( ComponentIdentifier.class );
        mockComponentModel = mock( ComponentAst.class );
        mockRootMessageProcessorNode = mock( MessageProcessorNode.class );

        // getName is expected to return this component id, which is why both constructor tests
        // check for "testFlow".
        when( mockComponentModel.getComponentId() ).thenReturn( Optional.of( "testFlow" ) );

        muleFlowNode = new MuleFlowNode( mockComponentIdentifier, mockComponentModel, mockRootMessageProcessorNode );
    }

    @Test
    public void testConstructorWithRootMessageProcessor()
    {
        assertNotNull( muleFlowNode );
        assertEquals( "testFlow", muleFlowNode.getName() );
        // The three-argument constructor stores the root node, and the getter exposes it as a
        // present Optional; the two-argument constructor leaves it empty.
        assertTrue( muleFlowNode.getRootMessageProcessorNode().isPresent() );
    }

    @Test
    public void testConstructorWithoutRootMessageProcessor()
    {
        MuleFlowNode nodeWithoutRoot = new MuleFlowNode( mockComponentIdentifier, mockComponentModel );
        assertNotNull( nodeWithoutRoot );
        assertEquals( "testFlow", nodeWithoutRoot.getName() );
        assertFalse( nodeWithoutRoot.getRootMessageProcessorNode().isPresent() );
    }

    @Test
    public void testGetAndSetParentAstNode()
    {
        AstNode mockParentNode = mock( AstNode.class );
        muleFlowNode.setParentAstNode( mockParentNode );
        assertEquals( mockParentNode, muleFlowNode.getParentAstNode() );
    }

    @Test
    public void testGetComponentModel()
    {
        assertEquals( mockComponentModel, muleFlowNode.getComponentModel() );
    }

    @Test
    public void testAccept()
    {
        // The visitor mock returns null from visit by default, so the test checks only that accept
        // calls visit with this node and the same context.
        AstNodeVisitor<Object> mockVisitor = mock( AstNodeVisitor.class );
        Object mockContext = new Object();
        muleFlowNode.accept( mockVisitor, mockContext );
        verify( mockVisitor ).visit( muleFlowNode, mockContext );
    }

    @Test
    public void testRegisterAndFindMessageProcessorNode()
    {
        ComponentLocation mockLocation = mock( ComponentLocation.class );
        MessageProcessorNode mockNode = mock( MessageProcessorNode.class );

        // Registration is keyed on the string from getLocation, so the lookup by "testLocation"
        // finds the node without needing the ComponentLocation object.
        when( mockLocation.getLocation() ).thenReturn( "testLocation" );

        muleFlowNode.register( mockLocation, mockNode );
        Optional<MessageProcessorNode> foundNode = muleFlowNode.findMessageProcessorNode( "testLocation" );

        assertTrue( foundNode.isPresent() );
        assertEquals( mockNode, foundNode.get() );
    }

    @Test( expected = IllegalStateException.class )
    public void testRegisterDuplicateLocation()
    {
        ComponentLocation mockLocation = mock( ComponentLocation.class );
        MessageProcessorNode mockNode = mock( MessageProcessorNode.class );

        when( mockLocation.getLocation() ).thenReturn( "testLocation" );

        muleFlowNode.register( mockLocation, mockNode );
        // Both calls use the same location string and the same node object, so the test shows only
        // that a repeated key with an identical entry is rejected.
        muleFlowNode.register( mockLocation, mockNode ); // This should throw IllegalStateException
    }

    @Test
    public void testFindMessageProcessorNodes()
    {
        ComponentLocation mockLocation1 = mock( ComponentLocation.class );
        ComponentLocation mockLocation2 = mock( ComponentLocation.class );
        MessageProcessorNode mockNode1 = mock( MessageProcessorNode.class );
        MessageProcessorNode mockNode2 = mock( MessageProcessorNode.class );

        when( mockLocation1.getLocation() ).thenReturn( "location1" );
        when( mockLocation2.getLocation() ).thenReturn( "location2" );
        // The root flag decides the filtering: with node1 marked root and node2 not, the
        // no-argument listing yields 1 node and the listing with true yields both, 2.
        when( mockNode1.isRootMessageProcessorNode() ).thenReturn( true );
        when( mockNode2.isRootMessageProcessorNode() ).thenReturn( false );

        muleFlowNode.register( mockLocation1, mockNode1 );
        muleFlowNode.register( mockLocation2, mockNode2 );

        Stream<MessageProcessorNode> nodesExcludingRoot = muleFlowNode.findMessageProcessorNodes();
        assertEquals( 1L, nodesExcludingRoot.count() );

        Stream<MessageProcessorNode> nodesIncludingRoot = muleFlowNode.findMessageProcessorNodes( true );
        assertEquals( 2L, nodesIncludingRoot.count() );
    }

    @Test
    public void testFindNonExistentMessageProcessorNode()
    {
        // Nothing is registered on this test's fresh node, so any key misses and an empty Optional
        // comes back.
        Optional<MessageProcessorNode> nonExistentNode = muleFlowNode.findMessageProcessorNode( "nonExistent" );
        assertFalse( nonExistentNode.isPresent() );
    }
}
