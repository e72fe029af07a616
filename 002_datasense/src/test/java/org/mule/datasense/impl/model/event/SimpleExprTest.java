package org.mule.datasense.impl.model.event;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.mule.datasense.impl.phases.typing.resolver.ResolveTypeContext;
import org.mule.datasense.impl.util.MessageCallbackFactory;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;
import org.mule.metadata.message.api.el.TypeBindings;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

public class SimpleExprTest {

    @Mock
    private ResolveTypeContext mockResolveTypeContext;

    @Mock
    private MuleEventMetadataType mockMuleEventMetadataType;

    @Mock
    private ExpressionLanguageMetadataService mockExpressionLanguageMetadataService;

    @Mock
    private ExpressionLanguageMetadataService.MessageCallback mockMessageCallback;

    @Mock
    private MetadataType mockMetadataType;

    @Mock
    private MuleEventMetadataTypeBuilder mockMuleEventMetadataTypeBuilder;

    @Before
    public void setUp() {
        // Must come before the stubbing below, or the when() calls run on null fields.
        MockitoAnnotations.initMocks(this);
        Mockito.when(mockResolveTypeContext.getExpressionLanguageMetadataService()).thenReturn(mockExpressionLanguageMetadataService);
        // The factory ignores the expression and always returns the same callback. That lets the
        // verifications match eq(mockMessageCallback) whatever expression is used.
        Mockito.when(mockResolveTypeContext.getMessageCallbackFactory())
            .thenReturn((MessageCallbackFactory) expression -> mockMessageCallback);
    }

    @Test
    public void testConstructorWithValidExpression() {
        // Given a valid expression string
        String expression = "validExpression";

        // When creating a SimpleExpr instance
        SimpleExpr simpleExpr = new SimpleExpr(expression, null);

        // Then the instance should not be null
        Assert.assertNotNull(simpleExpr);
    }

    /**
     * A null expression is rejected in the constructor, while a null mime type (above) is allowed.
     */
    @Test(expected = NullPointerException.class)
    public void testConstructorWithNullExpression() {
        // Given a null expression string
        String expression = null;

        // When creating a SimpleExpr instance
        // Then a NullPointerException is thrown
        new SimpleExpr(expression, null);
    }

    @Test
    public void testResolveTypeWithMimeType() {
        // Given a SimpleExpr instance with an expression and mime type
        SimpleExpr simpleExpr = new SimpleExpr("testExpression", "application/json");
        // A real, empty TypeBindings instance. The service stub matches any TypeBindings, so the
        // exact bindings passed are not checked.
        TypeBindings mockTypeBindings = TypeBindings.builder().build();
        Mockito.when(mockResolveTypeContext.getTypeBindings()).thenReturn(mockTypeBindings);

        // And the service returns the expected output type
        MetadataType expectedMetadataType = Mockito.mock(MetadataType.class);
        // Exact matches on expression, mime type and callback. If SimpleExpr passes anything else,
        // the unstubbed mock returns null and the assertEquals below fails.
        Mockito.when(mockExpressionLanguageMetadataService.getOutputType(Mockito.any(TypeBindings.class), Mockito.eq("testExpression"), Mockito.eq("application/json"), Mockito.eq(mockMessageCallback)))
            .thenReturn(expectedMetadataType);

        // Mocking the MuleEventMetadataType to return a message type
        MessageMetadataType mockMessageMetadataType = Mockito.mock(MessageMetadataType.class);
        // Gives code that reads the event's message type a non-null mock.
        Mockito.when(mockMuleEventMetadataType.getMessageType()).thenReturn(mockMessageMetadataType);

        // Then the result should be the expected MetadataType
        MetadataType result = simpleExpr.resolveType(mockMuleEventMetadataType, mockResolveTypeContext);
        Assert.assertEquals(expectedMetadataType, result);

        // Verify that the getOutputType method was called
        Mockito.verify(mockExpressionLanguageMetadataService).getOutputType(Mockito.any(TypeBindings.class), Mockito.eq("testExpression"), Mockito.eq("application/json"), Mockito.eq(mockMessageCallback));
    }

    /**
     * Nothing is asserted on the return value. Only the arguments forwarded to getInputType are
     * checked.
     */
    @Test
    public void testResolveInputType() {
        // Given a SimpleExpr instance with an expression
        SimpleExpr simpleExpr = new SimpleExpr("testExpression", null);

        // When resolving the input type
        simpleExpr.resolveInputType(mockMetadataType, mockMuleEventMetadataTypeBuilder, mockResolveTypeContext);

        // Then the service's getInputType method is called
        Mockito.verify(mockExpressionLanguageMetadataService).getInputType(Mockito.eq("testExpression"), Mockito.eq(mockMetadataType), Mockito.eq(mockMuleEventMetadataTypeBuilder), Mockito.eq(mockMessageCallback));
    }
}
