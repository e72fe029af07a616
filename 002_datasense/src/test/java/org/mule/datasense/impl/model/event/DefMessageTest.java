/*
 * Unit tests for DefMessage, checking that it forwards type resolution to its wrapped MessageExpr
 * and passes the result to the event type builder. Every collaborator is a Mockito mock. setUp
 * makes the event type expose a message type, and makes the message expression return a resolved
 * type for the exact event and context mocks. Each test calls one DefMessage method and verifies
 * the delegated calls, so no real metadata types are built.
 */
package org.mule.datasense.impl.model.event;

import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasense.impl.phases.typing.resolver.ResolveTypeContext;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;

/**
 * The silent runner lets setUp stub calls that a given test never uses, such as the resolveType
 * stub in the input-type test, without failing on unnecessary stubbing.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class DefMessageTest {

    @Mock
    private MessageExpr mockMessageExpr;

    @Mock
    private MuleEventMetadataTypeBuilder mockMuleEventMetadataTypeBuilder;

    @Mock
    private MuleEventMetadataType mockMuleEventMetadataType;

    @Mock
    private ResolveTypeContext mockResolveTypeContext;

    @Mock
    private MessageMetadataType mockMessageMetadataType;

    @Mock
    private MessageMetadataType mockResolvedMessageType;

    private DefMessage defMessage;

    @Before
    public void setUp() {
        defMessage = new DefMessage(mockMessageExpr);
        when(mockMuleEventMetadataType.getMessageType()).thenReturn(mockMessageMetadataType);
        when(mockMessageExpr.resolveType(mockMuleEventMetadataType, mockResolveTypeContext)).thenReturn(mockResolvedMessageType);
    }

    @Test
    public void testResolveType() {
        defMessage.resolveType(mockMuleEventMetadataTypeBuilder, mockMuleEventMetadataType, mockResolveTypeContext);

        verify(mockMessageExpr).resolveType(mockMuleEventMetadataType, mockResolveTypeContext);
        verify(mockMuleEventMetadataTypeBuilder).message(mockResolvedMessageType);
    }

    @Test
    public void testResolveInputType() {
        defMessage.resolveInputType(mockMuleEventMetadataTypeBuilder, mockMuleEventMetadataType, mockResolveTypeContext);

        // The message expression receives the event's message type, not the whole event type,
        // which is why setUp stubs getMessageType.
        verify(mockMessageExpr).resolveInputType(mockMuleEventMetadataTypeBuilder, mockMessageMetadataType, mockResolveTypeContext);
    }

    @Test(expected = NullPointerException.class)
    public void testConstructorWithNullValue() {
        new DefMessage(null);
    }
}
