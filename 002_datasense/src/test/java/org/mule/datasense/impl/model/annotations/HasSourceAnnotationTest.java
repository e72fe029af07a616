/*
 * Checks that HasSourceAnnotation can be built with no arguments and is usable wherever an
 * AstNodeAnnotation is expected.
 */
package org.mule.datasense.impl.model.annotations;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.mule.datasense.impl.model.ast.AstNodeAnnotation;

public class HasSourceAnnotationTest {

    @Test
    public void testInstanceCreation() {
        HasSourceAnnotation annotation = new HasSourceAnnotation();
        assertNotNull("Annotation instance should not be null", annotation);
    }

    @Test
    public void testImplementsAstNodeAnnotation() {
        HasSourceAnnotation annotation = new HasSourceAnnotation();
        assertTrue("HasSourceAnnotation should implement AstNodeAnnotation", annotation instanceof AstNodeAnnotation);
    }
}
