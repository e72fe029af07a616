package org.mule.datasense.types.model;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.JUnit4;

/**
 * Test class for TypeExpression.
 * <p>
 * This is a marker interface, and as such has no behavior to test directly.
 * Tests here focus on ensuring that the interface works correctly as a type.
 */
@RunWith(JUnit4.class)
public class TypeExpressionTest {

    /**
     * Passes whenever the no-argument TypeReference constructor returns without throwing, since a
     * new object is never null and always matches its own class.
     */
    @Test
    public void testTypeExpressionInterface() {
        // TypeExpression is a marker interface, and TypeReference is a concrete implementation
        TypeReference reference = new TypeReference();

        Assert.assertNotNull("TypeExpression instance should not be null", reference);
        Assert.assertTrue("TypeExpression should be instance of TypeReference", reference instanceof TypeReference);
    }

    /**
     * Test that custom implementations of TypeExpression work as expected.
     */
    @Test
    public void testCustomTypeExpressionImplementation() {
        // Create a simple implementation for testing
        TypeExpression customExpression = new CustomTypeExpression();

        // CustomTypeExpression compiles with an empty body only while TypeExpression declares no
        // abstract methods; adding one breaks this whole test class at compile time.
        Assert.assertNotNull("Custom TypeExpression instance should not be null", customExpression);
        Assert.assertTrue("CustomExpression should implement TypeExpression",
                customExpression instanceof TypeExpression);
    }

    /**
     * Simple implementation of TypeExpression for testing.
     */
    private static class CustomTypeExpression implements TypeExpression {
    }
}
