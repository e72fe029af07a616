/*
 * Checks Utils.selectOptional, which these tests expect to return the first present Optional among
 * its suppliers in argument order, or empty when none is present, and Utils.isNullOrEmpty for
 * null, empty and non-empty strings.
 */
package org.mule.datasense.impl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Optional;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.junit.MockitoJUnitRunner;

@RunWith(MockitoJUnitRunner.Silent.class)
public class UtilsTest {

    @Test
    public void testSelectOptionalWithEmptyValues() {
        Supplier<Optional<String>> empty1 = Optional::empty;
        Supplier<Optional<String>> empty2 = Optional::empty;

        // With both suppliers empty there is nothing to pick, so an empty Optional rather than an
        // exception is expected.
        Optional<String> result = Utils.selectOptional(empty1, empty2);
        assertFalse(result.isPresent());
    }

    @Test
    public void testSelectOptionalWithMixedValues() {
        Supplier<Optional<String>> empty = Optional::empty;
        Supplier<Optional<String>> value = () -> Optional.of("test");

        // The single present value is expected whether it is passed first or second, so an empty
        // supplier never blocks a later one.
        Optional<String> result1 = Utils.selectOptional(empty, value);
        Optional<String> result2 = Utils.selectOptional(value, empty);

        assertTrue(result1.isPresent());
        assertEquals("test", result1.get());

        assertTrue(result2.isPresent());
        assertEquals("test", result2.get());
    }

    @Test
    public void testSelectOptionalWithAllValues() {
        Supplier<Optional<String>> value1 = () -> Optional.of("first");
        Supplier<Optional<String>> value2 = () -> Optional.of("second");

        // Both present and "first" expected: argument order decides which value wins.
        Optional<String> result = Utils.selectOptional(value1, value2);
        assertTrue(result.isPresent());
        assertEquals("first", result.get());
    }

    @Test
    public void testIsNullOrEmptyWithNull() {
        // null is expected to count as empty, returning true instead of throwing.
        assertTrue(Utils.isNullOrEmpty(null));
    }

    @Test
    public void testIsNullOrEmptyWithEmptyString() {
        assertTrue(Utils.isNullOrEmpty(""));
    }

    @Test
    public void testIsNullOrEmptyWithNonEmptyString() {
        assertFalse(Utils.isNullOrEmpty("test"));
    }
}
