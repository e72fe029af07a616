/*
 * Unit tests for AnnotationSupport, a store of annotation objects that, as these tests show, holds
 * at most one entry per exact runtime class. annotate adds or replaces the entry for the
 * annotation's class, getAnnotation and isAnnotatedWith look that entry up by class, and
 * deannotate removes it. The small annotation classes below define value-based equality, so the
 * assertions can tell which instance the store kept.
 */
package org.mule.datasense.impl.ast2.test.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.util.AnnotationSupport;

public class AnnotationSupportTest
{

    /**
     * Equal only to another object of exactly the same class with an equal string; because of the
     * getClass check, AnAnnotationExtension("1") is not equal to AnAnnotation("1").
     */
    static class AnAnnotation implements MyAnnotation
    {
        final String string;

        public AnAnnotation(final String string)
        {
            this.string = string;
        }

        @Override
        public boolean equals(final Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (o == null || getClass() != o.getClass())
            {
                return false;
            }
            final AnAnnotation that = (AnAnnotation) o;
            return string.equals(that.string);
        }

        @Override
        public int hashCode()
        {
            return string.hashCode();
        }
    }

    /**
     * Subclass used to show that lookup matches the exact class and ignores supertypes.
     */
    static class AnAnnotationExtension extends AnAnnotation
    {
        public AnAnnotationExtension(final String string)
        {
            super(string);
        }
    }

    static class AnotherAnnotation implements MyAnnotation
    {
        final String string;

        public AnotherAnnotation(final String string)
        {
            this.string = string;
        }

        @Override
        public boolean equals(final Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (o == null || getClass() != o.getClass())
            {
                return false;
            }
            final AnotherAnnotation that = (AnotherAnnotation) o;
            return string.equals(that.string);
        }

        @Override
        public int hashCode()
        {
            return string.hashCode();
        }
    }

    /**
     * Marker type that bounds what the AnnotationSupport under test accepts.
     */
    interface MyAnnotation
    {
    }

    private AnnotationSupport<MyAnnotation> annotationSupport;

    @Before
    public void init()
    {
        // A new store is created for each test, so every test starts with no annotations.
        annotationSupport = new AnnotationSupport<>();
    }

    @Test
    public void annotateStoresAnnotations()
    {
        final AnAnnotation anAnnotation = new AnAnnotation("a");
        annotationSupport.annotate(anAnnotation);
        assertTrue(annotationSupport.getAnnotations().size() == 1);
        Optional<AnAnnotation> optionalAnnotation = annotationSupport.getAnnotation(AnAnnotation.class);
        assertTrue(optionalAnnotation.isPresent());
        assertEquals(anAnnotation, optionalAnnotation.get());
    }

    @Test
    public void annotateOverrideAPreviousAnnotation()
    {
        final AnAnnotation anAnnotation1 = new AnAnnotation("1");
        final AnAnnotation anAnnotation2 = new AnAnnotation("2");

        annotationSupport.annotate(anAnnotation1);
        annotationSupport.annotate(anAnnotation2);

        // Two annotations of the same class leave one entry. It holds "2", not "1", because the
        // later annotate replaced the earlier one, and value equality lets assertEquals tell the
        // two apart.
        assertTrue(annotationSupport.getAnnotations().size() == 1);
        Optional<AnAnnotation> optionalAnnotation = annotationSupport.getAnnotation(AnAnnotation.class);
        assertTrue(optionalAnnotation.isPresent());
        assertEquals(anAnnotation2, optionalAnnotation.get());
    }

    @Test
    public void annotateRetrievableOnlyByAnnotationClass()
    {
        final AnAnnotationExtension anAnnotationExtension = new AnAnnotationExtension("1");
        annotationSupport.annotate(anAnnotationExtension);

        // The annotation is stored under AnAnnotationExtension, so asking for its superclass finds
        // nothing.
        assertFalse(annotationSupport.getAnnotation(AnAnnotation.class).isPresent());
        assertTrue(annotationSupport.getAnnotation(AnAnnotationExtension.class).isPresent());
    }

    @Test
    public void deannotateRemoveAnnotation()
    {
        final AnAnnotation anAnnotation = new AnAnnotation("1");
        annotationSupport.annotate(anAnnotation);
        assertTrue(annotationSupport.getAnnotation(AnAnnotation.class).isPresent());
        annotationSupport.deannotate(AnAnnotation.class);
        assertFalse(annotationSupport.getAnnotation(AnAnnotation.class).isPresent());
    }

    @Test
    public void isAnnotatedWithChecksAnnotationPresence()
    {
        final AnAnnotation anAnnotation = new AnAnnotation("1");
        annotationSupport.annotate(anAnnotation);
        assertTrue(annotationSupport.isAnnotatedWith(AnAnnotation.class));
        // isAnnotatedWith follows removal: it is true after annotate and false once deannotate
        // drops that class.
        annotationSupport.deannotate(AnAnnotation.class);
        assertFalse(annotationSupport.isAnnotatedWith(AnAnnotation.class));
    }
}
