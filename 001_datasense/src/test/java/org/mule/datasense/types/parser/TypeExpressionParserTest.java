/*
 * Checks only that TypeExpressionParser builds through its no-argument constructor into a non-null
 * instance; no parsing is run.
 */
package org.mule.datasense.types.parser;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests for the TypeExpressionParser class.
 */
public class TypeExpressionParserTest {
    
    @Test
    public void testInstanceCreation() {
        TypeExpressionParser parser = new TypeExpressionParser();
        Assert.assertNotNull("Parser instance should not be null", parser);
    }
}
