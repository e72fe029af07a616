package org.mule.datasense.impl.model.event;

import org.junit.Assert;
import org.junit.Test;

/**
 * These tests assert only the result type or non-null. None checks that the expression or mime
 * type reaches the built SimpleExpr.
 */
public class SimpleExprBuilderTest {

    @Test
    public void testBuildWithExpressionOnly() {
        // Given a builder with just an expression
        SimpleExprBuilder builder = new SimpleExprBuilder("payload");

        // When building the expression
        Expr expr = builder.build();

        // Then the result should be a SimpleExpr instance
        Assert.assertTrue(expr instanceof SimpleExpr);
    }

    @Test
    public void testBuildWithExpressionAndMimeType() {
        // Given a builder with expression and mime type
        SimpleExprBuilder builder = new SimpleExprBuilder("payload");
        builder.mimeType("application/json");

        // When building the expression
        Expr expr = builder.build();

        // Then the result should be a SimpleExpr instance
        Assert.assertTrue(expr instanceof SimpleExpr);
    }

    /**
     * mimeType returns the same instance, not a copy, so chained calls all configure one builder.
     */
    @Test
    public void testMimeTypeChaining() {
        // Given a builder
        SimpleExprBuilder builder = new SimpleExprBuilder("payload");

        // When setting mime type
        SimpleExprBuilder returnedBuilder = builder.mimeType("text/plain");

        // Then the builder should be returned for chaining
        Assert.assertSame(builder, returnedBuilder);
    }

    /**
     * Only checks that build still succeeds after the mime type is set again. Which value is kept
     * is not asserted.
     */
    @Test
    public void testMultipleMimeTypeSettings() {
        // Given a builder
        SimpleExprBuilder builder = new SimpleExprBuilder("payload");

        // When setting mime type multiple times
        builder.mimeType("text/plain")
            .mimeType("application/xml");

        // Then the build should produce a result
        Assert.assertNotNull(builder.build());
    }

    /**
     * An empty expression is accepted here. A null expression passed straight to SimpleExpr throws
     * NullPointerException (see SimpleExprTest).
     */
    @Test
    public void testBuildWithEmptyExpression() {
        // Given a builder with an empty expression
        SimpleExprBuilder builder = new SimpleExprBuilder("");

        // When building the expression
        // Then the result should not be null
        Assert.assertNotNull(builder.build());
    }

    @Test
    public void testMimeTypeWithEmptyString() {
        // Given a builder
        SimpleExprBuilder builder = new SimpleExprBuilder("payload");

        // When setting an empty mime type
        builder.mimeType("");

        // Then the build should still work
        Assert.assertNotNull(builder.build());
    }

    /**
     * A null mime type is accepted; SimpleExpr is also built with a null mime type elsewhere.
     */
    @Test
    public void testMimeTypeWithNull() {
        // Given a builder
        SimpleExprBuilder builder = new SimpleExprBuilder("payload");

        // When setting null mime type
        builder.mimeType(null);

        // Then the build should still work
        Assert.assertNotNull(builder.build());
    }
}
