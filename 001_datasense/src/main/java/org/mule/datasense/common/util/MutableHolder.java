package org.mule.datasense.common.util;

import java.util.Optional;

/**
 * A settable slot for a value, for lambdas that have to hand a result out.
 */
public class MutableHolder<T> {

    private T value;

    public void setValue(T value) {
        this.value = value;
    }

    public Optional<T> getValue() {
        return Optional.ofNullable(value);
    }
}
