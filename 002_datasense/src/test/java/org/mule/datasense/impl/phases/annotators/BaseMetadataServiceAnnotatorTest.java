package org.mule.datasense.impl.phases.annotators;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/**
 * Only checks that the no-argument constructor completes.
 */
public class BaseMetadataServiceAnnotatorTest {

    @Test
    public void testInstanceCreation() {
        // Test that we can create an instance of the class
        BaseMetadataServiceAnnotator annotator = new BaseMetadataServiceAnnotator();
        assertNotNull("BaseMetadataServiceAnnotator instance should not be null", annotator);
    }
}
