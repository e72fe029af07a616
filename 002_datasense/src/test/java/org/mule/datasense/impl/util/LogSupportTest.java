package org.mule.datasense.impl.util;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.slf4j.Logger;

/**
 * Test class for {@link LogSupport} interface
 * Tests the logger() method
 */
public class LogSupportTest {

    /**
     * Implementation of LogSupport interface for testing
     */
    private static class LogSupportImpl implements LogSupport {
        // No need to override the logger method, it's implemented in the interface
    }
    
    /**
     * Test that logger() method returns a non-null Logger
     * 
     * Condition: Call logger() method
     * Expected Result: Method should return a non-null Logger instance
     * Assertion: Verify the returned Logger is not null
     */
    @Test
    public void testLoggerMethodReturnsLogger() {
        // Create an implementation of LogSupport
        LogSupport logSupport = new LogSupportImpl();
        
        // Call the method we want to test
        Logger logger = logSupport.logger();
        
        // Verify the result
        assertNotNull("Logger should not be null", logger);
    }
}
