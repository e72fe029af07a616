/*
 * Unit tests for MessageProcessorNode built from mocked Mule AST parts: each test builds a node
 * through one of its three constructors (three, four or six arguments) and checks what the
 * getters, flags and visitor dispatch return. setUp runs before each test and gives every test a
 * fresh empty child list. It also stubs the identifier's toString and the component model's
 * location, so the constructor reads a known name and a non-null location unless a test overrides
 * the stub. The tests that expect NullPointerException pin down which constructor arguments must
 * be non-null.
 */
package org.mule.datasense.impl.ast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.datasense.impl.model.ast.AstNode;
import org.mule.datasense.impl.model.ast.AstNodeVisitor;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.metadata.api.model.FunctionType;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.ast.api.ComponentAst;

public class MessageProcessorNodeTest
{

    @Mock
    private ComponentIdentifier mockComponentIdentifier;

    @Mock
    private ComponentAst mockComponentModel;

    @Mock
    private FunctionType mockDeclaredFunctionType;

    @Mock
    private ComponentLocation mockComponentLocation;

    @Mock
    private AstNodeVisitor<Object> mockAstNodeVisitor;

    /**
     * Handed to the constructor as the child nodes; testGetMessageProcessorNodes adds one child to
     * it before construction.
     */
    private List<MessageProcessorNode> messageProcessorNodeList;
    private MessageProcessorNode messageProcessorNode;

    @Before
    public void setUp()
    {
        MockitoAnnotations.initMocks( this );
        messageProcessorNodeList = new ArrayList<>();
        // The name check in testConstructorWithAllParameters expects getName to return exactly
        // this stubbed string.
        when( mockComponentIdentifier.toString() ).thenReturn( "TestIdentifier" );
        // Gives every node a non-null location by default;
        // testConstructorWithNullComponentLocation restubs this to return null.
        when( mockComponentModel.getLocation() ).thenReturn( mockComponentLocation );
    }

    @Test
    public void testConstructorWithAllParameters()
    {
        messageProcessorNode = new MessageProcessorNode(
                                                         mockComponentIdentifier,
                                                         mockComponentModel,
                                                         messageProcessorNodeList,
                                                         mockDeclaredFunctionType,
                                                         ComponentModelType.MESSAGE_PROCESSOR_NODE,
                                                         false );

        assertEquals( "TestIdentifier", messageProcessorNode.getName() );
        assertFalse( messageProcessorNode.isSynthetic() );
        assertEquals( mockComponentIdentifier, messageProcessorNode.getComponentIdentifier() );
        assertEquals( mockComponentModel, messageProcessorNode.getComponentModel() );
        // The model type comes back wrapped in an Optional, so the check compares against
        // Optional.of the value passed to the constructor.
        assertEquals( Optional.of( ComponentModelType.MESSAGE_PROCESSOR_NODE ),
                      messageProcessorNode.getComponentModelType() );
        // This is non-null here only because setUp stubbed getLocation on the model.
        assertNotNull( messageProcessorNode.getAstNodeLocation() );
    }

    @Test
    public void testConstructorWithSyntheticParameter()
    {
        messageProcessorNode = new MessageProcessorNode(
                                                         mockComponentIdentifier,
                                                         mockComponentModel,
                                                         messageProcessorNodeList,
                                                         true );

        // The four-argument constructor carries its last argument into isSynthetic; true goes in
        // and true comes back.
        assertTrue( messageProcessorNode.isSynthetic() );
    }

    @Test
    public void testSetAndGetParentAstNode()
    {
        messageProcessorNode = new MessageProcessorNode( mockComponentIdentifier, mockComponentModel,
                                                         messageProcessorNodeList );
        AstNode mockParentNode = mock( AstNode.class );

        messageProcessorNode.setParentAstNode( mockParentNode );
        assertEquals( mockParentNode, messageProcessorNode.getParentAstNode() );
    }

    @Test
    public void testSetAndGetRootMessageProcessorNode()
    {
        messageProcessorNode = new MessageProcessorNode( mockComponentIdentifier, mockComponentModel,
                                                         messageProcessorNodeList );

        // A node made with the three-argument constructor starts unmarked as root, and only the
        // setter turns the flag on.
        assertFalse( messageProcessorNode.isRootMessageProcessorNode() );

        messageProcessorNode.setRootMessageProcessorNode( true );
        assertTrue( messageProcessorNode.isRootMessageProcessorNode() );
    }

    @Test
    public void testGetMessageProcessorNodes()
    {
        MessageProcessorNode childNode = mock( MessageProcessorNode.class );
        messageProcessorNodeList.add( childNode );
        messageProcessorNode = new MessageProcessorNode( mockComponentIdentifier, mockComponentModel,
                                                         messageProcessorNodeList );

        // getMessageProcessorNodes is called twice here, so each call must yield a fresh stream;
        // running findFirst on a stream already consumed by count would throw
        // IllegalStateException.
        assertEquals( 1L, messageProcessorNode.getMessageProcessorNodes().count() );
        assertEquals( childNode, messageProcessorNode.getMessageProcessorNodes().findFirst().get() );
    }

    @Test
    public void testAccept()
    {
        messageProcessorNode = new MessageProcessorNode( mockComponentIdentifier, mockComponentModel,
                                                         messageProcessorNodeList );
        Object context = new Object();
        Object expectedResult = new Object();

        // accept is expected to pass the node itself and the same context to the visitor and
        // return whatever visit returns, here the stubbed expectedResult.
        when( mockAstNodeVisitor.visit( messageProcessorNode, context ) ).thenReturn( expectedResult );

        Object result = messageProcessorNode.accept( mockAstNodeVisitor, context );

        assertEquals( expectedResult, result );
        verify( mockAstNodeVisitor ).visit( messageProcessorNode, context );
    }

    @Test
    public void testConstructorWithNullComponentLocation()
    {
        // This overrides the setUp stub, so the constructor sees a model with no location and
        // getAstNodeLocation must return null rather than throw.
        when( mockComponentModel.getLocation() ).thenReturn( null );

        messageProcessorNode = new MessageProcessorNode( mockComponentIdentifier, mockComponentModel,
                                                         messageProcessorNodeList );
        assertNull( messageProcessorNode.getAstNodeLocation() );
    }

    /**
     * Construction must fail with NullPointerException when only the identifier is null and the
     * model and list are valid mocks.
     */
    @Test( expected = NullPointerException.class )
    public void testConstructorWithNullComponentIdentifier()
    {
        new MessageProcessorNode( null, mockComponentModel, messageProcessorNodeList );
    }

    /**
     * Same rule for the child list: a null list must be rejected at construction, not later when
     * the children are streamed.
     */
    @Test( expected = NullPointerException.class )
    public void testConstructorWithNullMessageProcessorNodeList()
    {
        new MessageProcessorNode( mockComponentIdentifier, mockComponentModel, null );
    }
}
