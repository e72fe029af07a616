/*
 * Tests that MuleEventExpr resolves both the output and the input event type by handing each of
 * its DefElem entries a builder, the incoming event type and the resolve context. The result must
 * be non-null even when the list of entries is empty. Every test starts from the same two-entry
 * expression built in setUp, and mocks stand in for all collaborators.
 */
package org.mule.datasense.impl.model.event;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentMatchers;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasense.impl.phases.typing.resolver.ResolveTypeContext;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;

/**
 * The silent runner lets a stub that a given test never triggers pass without a strict-stubbing
 * error, so setUp can stub values that only some paths may read.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class MuleEventExprTest {

    @Mock
    private DefElem mockDefElem1;

    @Mock
    private DefElem mockDefElem2;

    @Mock
    private MuleEventMetadataType mockMuleEventMetadataType;

    @Mock
    private MuleEventMetadataTypeBuilder mockMuleEventMetadataTypeBuilder;

    @Mock
    private MuleEventMetadataType mockBuiltMuleEventMetadataType;

    @Mock
    private ResolveTypeContext mockResolveTypeContext;

    @Mock
    private MessageMetadataType mockMessageMetadataType;

    private MuleEventExpr muleEventExpr;

    @Before
    public void setUp() {
        // Two distinct mocks make it possible to check that every entry is visited, not just the
        // first; Arrays.asList gives a fixed-size list.
        List<DefElem> defElems = Arrays.asList(mockDefElem1, mockDefElem2);
        muleEventExpr = new MuleEventExpr(defElems);
        Mockito.when(mockMuleEventMetadataTypeBuilder.build()).thenReturn(mockBuiltMuleEventMetadataType);
        // Any read of the incoming event's message type then yields a mock rather than Mockito's
        // default null.
        Mockito.when(mockMuleEventMetadataType.getMessageType()).thenReturn(mockMessageMetadataType);
    }

    @Test
    public void testResolveType() {
        // Given a MuleEventExpr with mock DefElems

        // When resolving the type
        MuleEventMetadataType result = muleEventExpr.resolveType(mockMuleEventMetadataType, mockResolveTypeContext);

        // Then the result should not be null
        Assert.assertNotNull(result);

        // And each DefElem's resolveType method should be called
        Mockito.verify(mockDefElem1).resolveType(ArgumentMatchers.any(MuleEventMetadataTypeBuilder.class), ArgumentMatchers.eq(mockMuleEventMetadataType), ArgumentMatchers.eq(mockResolveTypeContext));
        // The builder is matched with any() because the expression creates it internally. The
        // event type and the context are matched with eq() because they must reach each entry
        // exactly as passed in.
        Mockito.verify(mockDefElem2).resolveType(ArgumentMatchers.any(MuleEventMetadataTypeBuilder.class), ArgumentMatchers.eq(mockMuleEventMetadataType), ArgumentMatchers.eq(mockResolveTypeContext));
    }

    @Test
    public void testResolveInputType() {
        // Given a MuleEventExpr with mock DefElems

        // When resolving the input type
        MuleEventMetadataType result = muleEventExpr.resolveInputType(mockMuleEventMetadataType, mockResolveTypeContext);

        // Then the result should not be null
        Assert.assertNotNull(result);

        // And each DefElem's resolveInputType method should be called
        Mockito.verify(mockDefElem1).resolveInputType(ArgumentMatchers.any(MuleEventMetadataTypeBuilder.class), ArgumentMatchers.eq(mockMuleEventMetadataType), ArgumentMatchers.eq(mockResolveTypeContext));
        // The input path is checked the same way, so a change that forwards the event type or the
        // context to only one resolver fails here.
        Mockito.verify(mockDefElem2).resolveInputType(ArgumentMatchers.any(MuleEventMetadataTypeBuilder.class), ArgumentMatchers.eq(mockMuleEventMetadataType), ArgumentMatchers.eq(mockResolveTypeContext));
    }

    /**
     * With an empty list there are no entries to contribute, so these asserts cover only the
     * requirement that both resolvers still return a non-null type.
     */
    @Test
    public void testWithEmptyDefinitions() {
        // Given a MuleEventExpr with no DefElems
        MuleEventExpr emptyMuleEventExpr = new MuleEventExpr(Collections.emptyList());

        // When resolving types, then the results should not be null
        MuleEventMetadataType resultType = emptyMuleEventExpr.resolveType(mockMuleEventMetadataType, mockResolveTypeContext);
        Assert.assertNotNull(resultType);
        MuleEventMetadataType resultInputType = emptyMuleEventExpr.resolveInputType(mockMuleEventMetadataType, mockResolveTypeContext);
        Assert.assertNotNull(resultInputType);
    }
}
