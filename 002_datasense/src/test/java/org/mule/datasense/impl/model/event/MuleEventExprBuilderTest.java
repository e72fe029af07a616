package org.mule.datasense.impl.model.event;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

/**
 * Only checks that build() returns something, with and without a message definition; nothing here
 * inspects the contents of the built expression.
 */
public class MuleEventExprBuilderTest {

    private MuleEventExprBuilder builder;

    @Before
    public void setUp() {
        builder = new MuleEventExprBuilder();
    }

    @Test
    public void testEmptyBuilder() {
        // Given a new builder with no definitions
        
        // When building the expression
        MuleEventExpr result = builder.build();

        // Then the result should not be null
        Assert.assertNotNull(result);
    }

    /**
     * Payload and attributes are Mockito mocks of ExprBuilder, so this covers only the nested
     * wiring from message() to value() to build().
     */
    @Test
    public void testMessageBuilder() {
        // Given a new builder
        MuleEventExpr result = builder
            .message(m -> m.value(a -> new MessageExprBuilder()
                .payload(Mockito.mock(ExprBuilder.class))
                .attributes(Mockito.mock(ExprBuilder.class))))
            .build();

        // Then the result should not be null
        Assert.assertNotNull(result);
    }
}
