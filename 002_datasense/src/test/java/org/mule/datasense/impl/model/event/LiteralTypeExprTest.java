/*
 * Tests for LiteralTypeExpr, an expression whose type is fixed at construction. A null type is
 * rejected with NullPointerException. resolveType returns the stored type and must not touch the
 * event type or the resolve context. resolveInputType must leave the input type, the event builder
 * and the context untouched, so a literal contributes nothing to input typing.
 */
package org.mule.datasense.impl.model.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verifyNoInteractions;

import org.junit.Test;
import org.mule.datasense.impl.phases.typing.resolver.ResolveTypeContext;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.StringType;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;

public class LiteralTypeExprTest {

    @Test(expected = NullPointerException.class)
    public void testConstructorWithNullShouldThrowException() {
        new LiteralTypeExpr(null);
    }

    @Test
    public void testConstructorWithValidType() {
        MetadataType metadataType = mock(StringType.class);
        LiteralTypeExpr expr = new LiteralTypeExpr(metadataType);

        assertNotNull("LiteralTypeExpr instance should not be null", expr);
    }

    @Test
    public void testResolveTypeReturnsOriginalType() {
        MetadataType metadataType = mock(StringType.class);
        LiteralTypeExpr expr = new LiteralTypeExpr(metadataType);
        MuleEventMetadataType eventMetadataType = mock(MuleEventMetadataType.class);
        ResolveTypeContext resolveTypeContext = mock(ResolveTypeContext.class);

        MetadataType result = expr.resolveType(eventMetadataType, resolveTypeContext);

        assertEquals("resolveType should return the original metadata type",
          metadataType, result);
        // verifyNoInteractions fails on any call to these mocks, including getters, so even
        // reading the event type would break this test.
        verifyNoInteractions(eventMetadataType, resolveTypeContext);
    }

    @Test
    public void testResolveInputTypeDoesNotModifyBuilder() {
        MetadataType metadataType = mock(StringType.class);
        LiteralTypeExpr expr = new LiteralTypeExpr(metadataType);
        MetadataType inputType = mock(MetadataType.class);
        MuleEventMetadataTypeBuilder builder = mock(MuleEventMetadataTypeBuilder.class);
        ResolveTypeContext resolveTypeContext = mock(ResolveTypeContext.class);

        // The argument order here is input type, then builder, then context, which differs from
        // the builder-first order of DefVariable and MessageExpr.
        expr.resolveInputType(inputType, builder, resolveTypeContext);

        verifyNoInteractions(inputType, builder, resolveTypeContext);
    }
}
