package org.mule.datasense.impl.util;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.Supplier;

public class Utils {

    /**
     * Calls the suppliers in order and returns the first present value; later suppliers are not
     * called.
     */
    @SafeVarargs
    public static <T> Optional<T> selectOptional(Supplier<Optional<T>>... suppliers) {
        return Arrays.stream(suppliers).map(Supplier::get).filter(Optional::isPresent).map(Optional::get).findFirst();
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
