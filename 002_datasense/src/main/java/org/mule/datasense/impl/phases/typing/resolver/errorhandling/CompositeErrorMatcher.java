/*
 * Combines several error matchers into one that accepts an error as soon as any of them accepts
 * it.
 */
package org.mule.datasense.impl.phases.typing.resolver.errorhandling;

import java.util.List;

import org.mule.runtime.api.meta.model.error.ErrorModel;

/**
 * Matches an error when any of its matchers does.
 */
public class CompositeErrorMatcher implements ErrorMatcher {

    private final List<ErrorMatcher> errorMatchers;

    public CompositeErrorMatcher(List<ErrorMatcher> errorMatchers) {
        this.errorMatchers = errorMatchers;
    }

    @Override
    public boolean matches(ErrorModel error) {
        // An empty list matches no error, and evaluation stops at the first matcher that accepts.
        return errorMatchers.stream().anyMatch(errorMatcher -> errorMatcher.matches(error));
    }

    @Override
    public String toString() {
        return errorMatchers.toString();
    }
}
