package org.mule.datasense.impl.util;

import java.util.Optional;

/**
 * A mutable cell, e.g. for values set from inside a lambda. A null value means empty.
 */
public class MutableHolder<T> {

    private T value;

    public MutableHolder() {
    }

    public MutableHolder(T value) {
        this.value = value;
    }

    public Optional<T> getValue() {
        return Optional.ofNullable(value);
    }

    public void setValue(T value) {
        this.value = value;
    }
}
