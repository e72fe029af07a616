/*
 * Tests for LiteralTypeExprBuilder, which wraps a fixed MetadataType and builds a LiteralTypeExpr
 * from it. Each test uses a mocked StringType as that type. The tests check that mimeType chains
 * on the same builder and that the built expression resolves back to that exact type.
 */
package org.mule.datasense.impl.model.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import org.junit.Test;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.StringType;

public class LiteralTypeExprBuilderTest {

    @Test
    public void testConstructorWithValidType() {
        MetadataType metadataType = mock(StringType.class);
        LiteralTypeExprBuilder builder = new LiteralTypeExprBuilder(metadataType);

        assertNotNull("LiteralTypeExprBuilder instance should not be null", builder);
    }

    @Test
    public void testMimeTypeMethodReturnsSameBuilderInstance() {
        MetadataType metadataType = mock(StringType.class);
        LiteralTypeExprBuilder builder = new LiteralTypeExprBuilder(metadataType);

        // mimeType is declared to return the ExprBuilder interface type, so chaining after it only
        // exposes ExprBuilder methods unless the result is cast.
        ExprBuilder result = builder.mimeType("application/json");

        assertNotNull("mimeType method should return a non-null builder", result);
        assertSame("mimeType method should return the same instance", builder, result);
    }

    @Test
    public void testBuildReturnsLiteralTypeExprWithSameMetadataType() {
        MetadataType metadataType = mock(StringType.class);
        LiteralTypeExprBuilder builder = new LiteralTypeExprBuilder(metadataType);

        Expr result = builder.build();

        assertNotNull("build method should return a non-null Expr", result);
        assertTrue("build method should return a LiteralTypeExpr", result instanceof LiteralTypeExpr);

        // Verify that the built LiteralTypeExpr resolves to the same metadata type
        LiteralTypeExpr literalExpr = (LiteralTypeExpr) result;
        // Passing null for both event type and context works because a literal type expression
        // returns its stored type without consulting either.
        MetadataType resolvedType = literalExpr.resolveType(null, null);

        assertEquals("Resolved type should be the same as the one provided to the builder",
          metadataType, resolvedType);
    }
}
