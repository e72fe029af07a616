/*
 * Tests the on-error resolver and its nested scope-entry resolver with plain Mockito mocks. setUp
 * chains the typing context to a mocked error handling environment, and that environment to a
 * mocked error handling context. Code that asks for error handling data therefore gets mocks
 * rather than null. The outer resolver is built with the flag true and is expected to propagate,
 * to offer a parse provider and not to define an error handling context. The nested ScopeIn is
 * expected to be a scope that neither propagates nor defines such a context.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.builder.MessageProcessorNodeBuilder;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.datasense.impl.phases.typing.resolver.errorhandling.ErrorHandlingContext;
import org.mule.datasense.impl.phases.typing.resolver.errorhandling.ErrorHandlingEnvironment;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.ast.api.ComponentAst;

public class OnErrorTypeResolverTest
{

    private OnErrorTypeResolver resolver;
    private MessageProcessorNode messageProcessorNode;
    private EventType inputEventType;
    private TypingMuleAstVisitor typingMuleAstVisitor;
    private TypingMuleAstVisitorContext typingMuleAstVisitorContext;
    private ErrorHandlingEnvironment errorHandlingEnvironment;
    private ErrorHandlingContext errorHandlingContext;

    @Before
    public void setUp()
    {
        // The constructor flag is fixed at true for every test of the outer resolver.
        resolver = new OnErrorTypeResolver(true);
        messageProcessorNode = mock(MessageProcessorNode.class);
        inputEventType = mock(EventType.class);
        typingMuleAstVisitor = mock(TypingMuleAstVisitor.class);
        typingMuleAstVisitorContext = mock(TypingMuleAstVisitorContext.class);
        errorHandlingEnvironment = mock(ErrorHandlingEnvironment.class);
        errorHandlingContext = mock(ErrorHandlingContext.class);
        // Without these two stubs, getErrorHandlingEnvironment would return null on the mock, and
        // any step that reads the context through it would hit null.
        when(typingMuleAstVisitorContext.getErrorHandlingEnvironment()).thenReturn(errorHandlingEnvironment);
        when(errorHandlingEnvironment.getContext()).thenReturn(errorHandlingContext);
    }

    @Test
    public void testGenerateAst() throws InvocationTargetException, IllegalAccessException, NoSuchMethodException
    {
        // generateAst is called through reflection and looked up by exactly these four parameter
        // types. A change to its signature makes getDeclaredMethod throw NoSuchMethodException.
        Method method = OnErrorTypeResolver.class.getDeclaredMethod("generateAst", ComponentIdentifier.class, ComponentAst.class, ComponentModelType.class, List.class);
        method.setAccessible(true);
        // Any exception from generateAst arrives wrapped in InvocationTargetException and fails
        // the test; there is no other assertion.
        method.invoke(resolver, mock(ComponentIdentifier.class), mock(ComponentAst.class), ComponentModelType.MESSAGE_PROCESSOR_NODE, Arrays.asList(mock(MessageProcessorNodeBuilder.class)));
    }

    @Test
    public void testDefinesErrorHandlingContext() {
        assertFalse(resolver.definesErrorHandlingContext());
    }

    @Test
    public void testIsPropagates() {
        assertTrue(resolver.isPropagates(messageProcessorNode));
    }

    @Test
    public void testGetParseProvider() {
        assertTrue(resolver.getParseProvider().isPresent());
    }

    @Test
    public void testScopeInResolve() {
        OnErrorTypeResolver.ScopeIn scopeIn = new OnErrorTypeResolver.ScopeIn();
        EventType result = scopeIn.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor, typingMuleAstVisitorContext);
        assertNotNull(result);
        // Requires exactly two annotate calls on the node during scope entry, whatever the
        // annotations are.
        verify(messageProcessorNode, times(2)).annotate(any());
    }

    @Test
    public void testScopeInIsPropagates() {
        OnErrorTypeResolver.ScopeIn scopeIn = new OnErrorTypeResolver.ScopeIn();
        assertFalse(scopeIn.isPropagates(messageProcessorNode));
    }

    @Test
    public void testScopeInIsScope() {
        OnErrorTypeResolver.ScopeIn scopeIn = new OnErrorTypeResolver.ScopeIn();
        assertTrue(scopeIn.isScope());
    }

    @Test
    public void testScopeInDefinesErrorHandlingContext() {
        OnErrorTypeResolver.ScopeIn scopeIn = new OnErrorTypeResolver.ScopeIn();
        assertFalse(scopeIn.definesErrorHandlingContext());
    }
}
