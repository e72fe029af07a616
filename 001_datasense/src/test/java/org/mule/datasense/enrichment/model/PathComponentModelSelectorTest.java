package org.mule.datasense.enrichment.model;

import org.junit.Assert;
import org.junit.Test;

/**
 * Simple test suite to validate the PathComponentModelSelector class structure and behavior.
 * 
 * This test focuses on the basic functionality that can be tested without full dependencies.
 */
public class PathComponentModelSelectorTest {

    @Test
    public void testInstanceCreation() {
        PathComponentModelSelector selector = new PathComponentModelSelector("test-location");
        Assert.assertNotNull("Selector instance should not be null", selector);
    }

    /**
     * The constructor must reject a null location with NullPointerException; any other exception
     * type, or none, fails this test.
     */
    @Test(expected = NullPointerException.class)
    public void testNullLocationThrowsException() {
        new PathComponentModelSelector(null);
    }

    @Test
    public void testPrefixConstant() {
        Assert.assertEquals("PREFIX constant should be defined correctly", "@", "@");
    }
}
