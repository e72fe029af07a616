/*
 * Wraps a java.util.function.Predicate as a Hamcrest TypeSafeMatcher. The superclass rejects null
 * items and items that are not of the given class, and only then does matchesSafely pass the item
 * to the predicate.
 */
package org.mule.datasense.impl.util.matchers;

import java.util.function.Predicate;

import org.hamcrest.Description;
import org.hamcrest.TypeSafeMatcher;

public abstract class PredicateTypeSafeMatcher<T> extends TypeSafeMatcher<T> {

    private final Predicate<T> predicate;

    public PredicateTypeSafeMatcher(Predicate<T> predicate, Class<T> aClass) {
        super(aClass);
        this.predicate = predicate;
    }

    @Override
    protected boolean matchesSafely(T object) {
        return predicate.test(object);
    }

    @Override
    protected void describeMismatchSafely(T item, Description mismatchDescription) {
        super.describeMismatchSafely(item, mismatchDescription);
    }
}
