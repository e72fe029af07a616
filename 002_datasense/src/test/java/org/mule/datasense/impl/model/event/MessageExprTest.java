/*
 * Tests for MessageExpr, which combines a payload expression and an attributes expression into a
 * message type. resolveType asks each sub-expression for its type with the same event type and
 * context, and yields a non-null MessageMetadataType. resolveInputType takes an incoming type and
 * calls each sub-expression with a type, the builder and the context. setUp stubs both
 * sub-expressions and gives the message type mock a payload and an attributes type, and the silent
 * runner keeps stubs that a test leaves unused from failing it.
 */
package org.mule.datasense.impl.model.event;

import static org.junit.Assert.assertNotNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasense.impl.phases.typing.resolver.ResolveTypeContext;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.metadata.message.api.MessageMetadataTypeBuilder;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;

@RunWith(MockitoJUnitRunner.Silent.class)
public class MessageExprTest {

    @Mock
    private Expr mockPayloadExpr;

    @Mock
    private Expr mockAttributesExpr;

    @Mock
    private MuleEventMetadataType mockMuleEventMetadataType;

    @Mock
    private ResolveTypeContext mockResolveTypeContext;

    @Mock
    private MessageMetadataTypeBuilder mockMessageMetadataTypeBuilder;

    @Mock
    private MessageMetadataType mockBuiltMessageMetadataType;

    @Mock
    private MetadataType mockPayloadType;

    @Mock
    private MetadataType mockAttributesType;

    @Mock
    private MuleEventMetadataTypeBuilder mockMuleEventMetadataTypeBuilder;

    @Mock
    private MessageMetadataType mockMessageMetadataType;

    private MessageExpr messageExpr;

    @Before
    public void setUp() {
        messageExpr = new MessageExpr(mockPayloadExpr, mockAttributesExpr);

        when(mockPayloadExpr.resolveType(any(), any())).thenReturn(mockPayloadType);
        when(mockAttributesExpr.resolveType(any(), any())).thenReturn(mockAttributesType);

        when(mockMessageMetadataType.getPayloadType()).thenReturn(Optional.of(mockPayloadType));
        when(mockMessageMetadataType.getAttributesType()).thenReturn(Optional.of(mockAttributesType));
    }

    @Test
    public void testResolveType() {
        // The result is assembled by MessageExpr itself from the two mocked types, so the test
        // asserts only that one was produced.
        MessageMetadataType result = messageExpr.resolveType(mockMuleEventMetadataType, mockResolveTypeContext);

        assertNotNull(result);
        verify(mockPayloadExpr).resolveType(eq(mockMuleEventMetadataType), eq(mockResolveTypeContext));
        verify(mockAttributesExpr).resolveType(eq(mockMuleEventMetadataType), eq(mockResolveTypeContext));
    }

    @Test
    public void testResolveInputType() {
        messageExpr.resolveInputType(mockMuleEventMetadataTypeBuilder, mockMessageMetadataType, mockResolveTypeContext);

        // Mockito's any(Class) does not match null, so each sub-expression must receive a non-null
        // type even though the exact type is left unchecked.
        verify(mockPayloadExpr).resolveInputType(any(MetadataType.class), eq(mockMuleEventMetadataTypeBuilder), eq(mockResolveTypeContext));
        verify(mockAttributesExpr).resolveInputType(any(MetadataType.class), eq(mockMuleEventMetadataTypeBuilder), eq(mockResolveTypeContext));
    }

    @Test
    public void testResolveInputTypeWithNonMessageType() {
        MetadataType nonMessageType = mock(MetadataType.class);

        // A plain MetadataType has no payload or attributes, yet both sub-expressions are still
        // called with a non-null type rather than skipped.
        messageExpr.resolveInputType(mockMuleEventMetadataTypeBuilder, nonMessageType, mockResolveTypeContext);

        // Payload and attributes expressions should still be invoked
        verify(mockPayloadExpr).resolveInputType(any(MetadataType.class), eq(mockMuleEventMetadataTypeBuilder), eq(mockResolveTypeContext));
        verify(mockAttributesExpr).resolveInputType(any(MetadataType.class), eq(mockMuleEventMetadataTypeBuilder), eq(mockResolveTypeContext));
    }

    @Test
    public void testConstructorWithNullValues() {
        // Null sub-expressions are allowed: the test passes as long as neither resolveType nor
        // resolveInputType throws.
        MessageExpr emptyMessageExpr = new MessageExpr(null, null);
        emptyMessageExpr.resolveType(mockMuleEventMetadataType, mockResolveTypeContext);
        emptyMessageExpr.resolveInputType(mockMuleEventMetadataTypeBuilder, mockMessageMetadataType, mockResolveTypeContext);
    }
}
