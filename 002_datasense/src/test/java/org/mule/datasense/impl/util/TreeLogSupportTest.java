/*
 * Smoke tests that drive TreeLogSupport's debug, enter and exit without assertions, so each passes
 * as long as no call throws. Sections are opened and closed with matching names, nested in
 * last-in-first-out order.
 */
package org.mule.datasense.impl.util;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;
import org.slf4j.Logger;

public class TreeLogSupportTest {

    /**
     * A fresh instance per test, so section nesting never carries over between tests.
     */
    private TreeLogSupport treeLogSupport;
    private Logger mockLogger;

    @Before
    public void setUp() {
        treeLogSupport = new TreeLogSupport();
        mockLogger = Mockito.mock(Logger.class);
    }

    @Test
    public void testDebugMethod() {
        // Test debug method logging
        treeLogSupport.debug("Test message");
    }

    @Test
    public void testEnterMethod() {
        // Test enter method behavior
        treeLogSupport.enter("TestSection");
    }

    @Test
    public void testExitMethod() {
        // Test exit method behavior
        treeLogSupport.enter("TestSection");
        treeLogSupport.exit("TestSection");
    }

    @Test
    public void testFullLogSequence() {
        // Test enter, debug, and exit sequence
        treeLogSupport.enter("Section1");
        treeLogSupport.debug("Message in Section1");

        treeLogSupport.enter("Section2");
        treeLogSupport.debug("Message in Section2");

        // Section2 is closed before Section1, the reverse of opening order, so the following debug
        // runs back inside Section1.
        treeLogSupport.exit("Section2");

        treeLogSupport.debug("Another message in Section1");

        treeLogSupport.exit("Section1");
    }
}
