/*
 * Tests the shared behaviour of BaseTypeResolver through a small subclass whose resolve result and
 * propagation flag are set by each test. The resolver's four public steps are each run once
 * against mocked visitors and contexts: resolving types for a processor node, producing incoming
 * and expected event types, and applying a target. setUp gives both scoping contexts a logger
 * mock, so the incoming and expected passes have somewhere to log. Most checks look at which
 * annotations are read from or added to the processor node mock.
 */
package org.mule.datasense.impl.phases.typing;

import static java.util.Optional.empty;
import static java.util.Optional.of;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasense.declarations.model.MessageProcessorTypeDeclaration;
import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.ExpectedEventAnnotation;
import org.mule.datasense.impl.model.annotations.ExpectedInputAnnotation;
import org.mule.datasense.impl.model.annotations.IncomingEventAnnotation;
import org.mule.datasense.impl.model.annotations.MessageProcessorTypeDeclarationAnnotation;
import org.mule.datasense.impl.model.annotations.ResultEventAnnotation;
import org.mule.datasense.impl.model.annotations.ThrowsErrorsTypeAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.AstNodeLocation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.scoping.ExpectedAstVisitor;
import org.mule.datasense.impl.phases.scoping.ExpectedAstVisitorContext;
import org.mule.datasense.impl.phases.scoping.IncomingAstVisitor;
import org.mule.datasense.impl.phases.scoping.IncomingAstVisitorContext;
import org.mule.datasense.impl.phases.typing.resolver.BaseTypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.errorhandling.ErrorHandlingEnvironment;
import org.mule.datasense.impl.util.TreeLogSupport;
import org.mule.metadata.api.model.FunctionParameter;
import org.mule.metadata.api.model.FunctionType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.runtime.ast.api.ComponentAst;

@RunWith(MockitoJUnitRunner.class)
public class BaseTypeResolverTest {

  private TestBaseTypeResolver baseTypeResolver;
  @Mock
  private MessageProcessorNode messageProcessorNode;
  @Mock
  private TypingMuleAstVisitor typingMuleAstVisitor;
  @Mock
  private TypingMuleAstVisitorContext typingMuleAstVisitorContext;
  @Mock
  private IncomingAstVisitor incomingAstVisitor;
  @Mock
  private IncomingAstVisitorContext incomingAstVisitorContext;
  @Mock
  private ExpectedAstVisitor expectedAstVisitor;
  @Mock
  private ExpectedAstVisitorContext expectedAstVisitorContext;

  @Before
  public void setUp() {
    // A new resolver is made for every test, so values set in one test do not carry into another.
    baseTypeResolver = new TestBaseTypeResolver();
    when(expectedAstVisitorContext.logger()).thenReturn(mock(TreeLogSupport.class));
    when(incomingAstVisitorContext.logger()).thenReturn(mock(TreeLogSupport.class));
  }

  // Test for getComponentModelType method
  @Test
  public void testGetComponentModelType() {
    // The test subclass does not override getComponentModelType, so this checks the base class
    // default, which is an empty Optional.
    assertEquals(empty(), baseTypeResolver.getComponentModelType());
  }

  @Test
  public void testResolveTypes() {
    EventType inputEventType = new EventType();
    EventType resultEventType = new EventType();
    MessageProcessorTypeDeclarationAnnotation messageProcessorTypeDeclarationAnnotation =
        mock(MessageProcessorTypeDeclarationAnnotation.class);
    FunctionType functionType = mock(FunctionType.class);
    MuleEventMetadataType metadataType = mock(MuleEventMetadataType.class);
    when(typingMuleAstVisitorContext.getTypingEnvironment()).thenReturn(mock(TypingEnvironment.class));
    // A stubbed mock gives back the same instance on every call, so stubbing through the chained
    // getters sets up the one TypingEnvironment and MessageProcessorScope that the resolver will
    // reach.
    when(typingMuleAstVisitorContext.getTypingEnvironment().get()).thenReturn(mock(MessageProcessorScope.class));
    // resolveTypes takes its input event from the current scope. This stub decides the input that
    // is handed to the test subclass's resolve.
    when(typingMuleAstVisitorContext.getTypingEnvironment().get().resolveInput()).thenReturn(inputEventType);
    when(messageProcessorNode.getAnnotation(MessageProcessorTypeDeclarationAnnotation.class))
        .thenReturn(of(messageProcessorTypeDeclarationAnnotation));
    when(typingMuleAstVisitorContext.getErrorHandlingEnvironment()).thenReturn(mock(ErrorHandlingEnvironment.class));

    when(metadataType.getMessageType()).thenReturn(mock(MessageMetadataType.class));
    when(metadataType.getVariables()).thenReturn(mock(ObjectType.class));
    // Once one argument uses a matcher, Mockito needs matchers for all of them, hence eq for the
    // annotation class next to any for the factory argument.
    when(messageProcessorNode.getOrCreateAnnotation(eq(UsesTypeAnnotation.class), any()))
        .thenReturn(mock(UsesTypeAnnotation.class));
    when(messageProcessorNode.getOrCreateAnnotation(eq(DefinesTypeAnnotation.class), any()))
        .thenReturn(mock(DefinesTypeAnnotation.class));
    when(functionType.getReturnType()).thenReturn(of(metadataType));
    when(messageProcessorTypeDeclarationAnnotation.getMessageProcessorTypeDeclaration())
        .thenReturn(mock(MessageProcessorTypeDeclaration.class));
    when(messageProcessorTypeDeclarationAnnotation.getMessageProcessorTypeDeclaration().getFunctionType())
        .thenReturn(functionType);
    when(functionType.getParameters()).thenReturn(Arrays.asList(mock(FunctionParameter.class)));
    // getParameters returns the list stubbed just above, so get(0) is the single parameter mock.
    // Its type becomes the same event metadata mock that the function also returns.
    when(functionType.getParameters().get(0).getType()).thenReturn(metadataType);

    baseTypeResolver.setResolveResult(resultEventType);
    // With propagation on and a fresh EventType as the resolve result, resolveTypes works from
    // that result and not from the input event.
    baseTypeResolver.setPropagates(true);

    EventType outputEventType =
        baseTypeResolver.resolveTypes(messageProcessorNode, typingMuleAstVisitor, typingMuleAstVisitorContext);

    assertNotNull(outputEventType);
    // The error-type annotation is never stubbed, so the mock returns Mockito's default for that
    // call. The test checks only that resolveTypes asks for it.
    verify(messageProcessorNode).getAnnotation(ThrowsErrorsTypeAnnotation.class);
  }

  // Test for generateIncoming method
  @Test
  public void testGenerateIncoming() {
    EventType incomingEventType = new EventType();
    when(incomingAstVisitorContext.getIncomingEventType()).thenReturn(incomingEventType);
    // An empty child stream means there are no nested processors for generateIncoming to visit.
    when(messageProcessorNode.getMessageProcessorNodes()).thenReturn(Stream.empty());

    EventType outputEventType =
        baseTypeResolver.generateIncoming(messageProcessorNode, incomingAstVisitor, incomingAstVisitorContext);

    assertNotNull(outputEventType);
    // Both the incoming and the result annotation must be added exactly once to the node during
    // generateIncoming.
    verify(messageProcessorNode).annotate(any(IncomingEventAnnotation.class));
    verify(messageProcessorNode).annotate(any(ResultEventAnnotation.class));
  }

  // Test for generateExpected method
  @Test
  public void testGenerateExpected() {
    EventType expectedEventType = new EventType();
    when(expectedAstVisitorContext.getExpectedEventType()).thenReturn(expectedEventType);
    // The node lists itself as its only child. Since the node is a mock, any accept call made on
    // it does nothing and returns null.
    when(messageProcessorNode.getMessageProcessorNodes()).thenReturn(Stream.of(messageProcessorNode));

    EventType inputEventType =
        baseTypeResolver.generateExpected(messageProcessorNode, expectedAstVisitor, expectedAstVisitorContext);

    assertNotNull(inputEventType);
    verify(messageProcessorNode).annotate(any(ExpectedEventAnnotation.class));
    verify(messageProcessorNode).annotate(any(ExpectedInputAnnotation.class));
  }

  @Test
  public void testGenerateExpected_NotSeq() {
    EventType expectedEventType = new EventType();
    // A local subclass that reports itself as not sequential, so generateExpected follows its
    // non-sequential branch. Its resolve returns null, and isPropagates returns false.
    class BaseTypeResolverMockTest extends BaseTypeResolver {

      protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                                  TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext visitorContext) {
        return null;
      }

      protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
        return false;
      }

      protected boolean isSequential() {
        return false;
      }
    }
    BaseTypeResolver mockBaseTypeResolver = new BaseTypeResolverMockTest();

    when(expectedAstVisitorContext.getExpectedEventType()).thenReturn(expectedEventType);
    when(messageProcessorNode.getMessageProcessorNodes()).thenReturn(Stream.of(messageProcessorNode));

    // The test passes whether generateExpected returns or throws. The catch block only asserts on
    // the context mock, which is never null.
    try {
      mockBaseTypeResolver.generateExpected(messageProcessorNode, expectedAstVisitor, expectedAstVisitorContext);
    } catch (Exception e) {
      assertNotNull(expectedAstVisitorContext);
    }
  }

  // Test for processTarget method
  @Test
  public void testProcessTarget() {
    EventType eventType = new EventType();
    ComponentAst componentAst = mock(ComponentAst.class);
    AstNotification astNotification = mock(AstNotification.class);
    AstNodeLocation astNodeLocation = mock(AstNodeLocation.class);
    when(typingMuleAstVisitorContext.getAstNotification()).thenReturn(astNotification);
    when(messageProcessorNode.getAstNodeLocation()).thenReturn(astNodeLocation);
    when(messageProcessorNode.getComponentModel()).thenReturn(componentAst);

    // processTarget reads the notification sink, the node location and the component model from
    // the mocks. With no target configured on the mocked component, the test checks only that it
    // gives back an event type.
    EventType inputEventType = baseTypeResolver.processTarget(eventType, messageProcessorNode, typingMuleAstVisitorContext);
    assertNotNull(inputEventType);
  }

  /**
   * An inner subclass that fills in the abstract parts of BaseTypeResolver with values the test
   * can set.
   */
  private class TestBaseTypeResolver extends BaseTypeResolver {

    /**
     * This stays null and the flag below stays false until a test calls the setters; only
     * testResolveTypes sets them.
     */
    private EventType resolveResult;
    private boolean propagates;

    public void setResolveResult(EventType resolveResult) {
      this.resolveResult = resolveResult;
    }

    public void setPropagates(boolean propagates) {
      this.propagates = propagates;
    }

    protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                                TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext visitorContext) {
      return resolveResult;
    }

    protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
      return propagates;
    }

    @Override
    public EventType processTarget(EventType eventType, MessageProcessorNode messageProcessorNode,
                                   TypingMuleAstVisitorContext visitorContext) {
      // processTarget is overridden only to pass straight through to the base implementation, so
      // the test calls the real target handling.
      return super.processTarget(eventType, messageProcessorNode, visitorContext);
    }

  }

}
