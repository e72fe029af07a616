package org.mule.datasense.types.model;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.JUnit4;

/**
 * Test class for TypeReference.
 */
@RunWith(JUnit4.class)
public class TypeReferenceTest {

    /**
     * Relies on TypeReference keeping an accessible no-argument constructor and staying a subtype
     * of TypeExpression.
     */
    @Test
    public void testTypeReferenceCreation() {
        TypeReference typeReference = new TypeReference();

        Assert.assertNotNull("TypeReference instance should not be null", typeReference);
        Assert.assertTrue("TypeReference should implement TypeExpression", typeReference instanceof TypeExpression);
    }

    /**
     * Test that a TypeReference instance can be created and checked as a TypeReference.
     */
    @Test
    public void testTypeReferenceAsTypeExpression() {
        // TypeReference is a concrete implementation of TypeExpression
        TypeReference reference = new TypeReference();

        Assert.assertNotNull("TypeExpression instance should not be null", reference);
        Assert.assertTrue("TypeExpression should be instance of TypeReference", reference instanceof TypeReference);
    }

    /**
     * Test that TypeReference can be extended if needed.
     */
    @Test
    public void testExtendedTypeReference() {
        // ExtendedTypeReference declares no constructor, so this compiles only while TypeReference
        // is non-final and keeps an accessible no-argument constructor.
        ExtendedTypeReference extendedRef = new ExtendedTypeReference();

        Assert.assertNotNull("ExtendedTypeReference instance should not be null", extendedRef);
        Assert.assertTrue("ExtendedTypeReference should be a TypeReference", extendedRef instanceof TypeReference);
        Assert.assertTrue("ExtendedTypeReference should implement TypeExpression", extendedRef instanceof TypeExpression);
    }

    /**
     * Example of an extended TypeReference implementation.
     */
    private static class ExtendedTypeReference extends TypeReference {
    }
}
