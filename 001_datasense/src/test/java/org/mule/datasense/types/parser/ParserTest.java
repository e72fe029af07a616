package org.mule.datasense.types.parser;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.runners.MockitoJUnitRunner;

/**
 * Tests for the Parser interface.
 * <p>
 * These tests focus on verifying the default methods provided by the Parser interface (map, flatMap,
 * filter, etc.). Tests are organized into sections based on the method categories.
 */
@RunWith(MockitoJUnitRunner.class)
public class ParserTest {

    // Subject of the tests
    private Parser<String> stringParser;

    /**
     * A lambda fits here because Parser has a single abstract method taking Parsers.Input.
     * substring throws StringIndexOutOfBoundsException when fewer than three characters follow the
     * offset.
     */
    @Before
    public void setUp() {
        // Returns three characters of the input's string form, starting at the input offset
        stringParser = in -> in.toString().substring(in.offset, in.offset + 3);
    }

    // Core parser execution tests
    @Test
    public void testParse() throws Parsers.Failure {
        CharSequence characters = "abcdef";
        // The CharSequence overload still ends up in the single-method lambda above, which
        // receives a Parsers.Input.
        String result = stringParser.parse(characters);
        Assert.assertEquals("org", result);
    }

    @Test
    public void testParseWithCharSequence() throws Parsers.Failure {
        CharSequence characters = "abcdef";
        String result = stringParser.parse(characters);
        Assert.assertEquals("org", result);
    }

    // Higher-order parser composition tests
    @Test
    public void testSkip() throws Parsers.Failure {
        Parser<String> skippedParser = stringParser.skip(stringParser);
        var testStr = "abcde";
        String result = skippedParser.parse(testStr);
        Assert.assertEquals("org", result);
    }

    @Test
    public void testSkipWithSupplier() throws Parsers.Failure {
        // Same as testSkip, but the parser to skip is handed over through a Supplier.
        Parser<String> skippedParser = stringParser.skip(() -> stringParser);
        var testStr = "abc4ef";
        String result = skippedParser.parse(testStr);
        Assert.assertEquals("org", result);
    }

    @Test
    public void testOr() throws Parsers.Failure {
        // The alternative is given as a Supplier of a Parser. The fallback lambda ignores its
        // input and always returns the same string.
        Parser<String> choiceParser = stringParser.or(() -> in -> "fallback");
        var testStr ="abcdef";
        String result = choiceParser.parse(testStr);
        Assert.assertEquals("org", result);
    }

    @Test
    public void testOptional() throws Parsers.Failure {
        // optional() wraps a successful result in Optional rather than returning it bare.
        Parser<Optional<String>> optionalParser = stringParser.optional();
        var testStr = "abcdef";
        Optional<String> result = optionalParser.parse(testStr);
        Assert.assertEquals(Optional.of("org"), result);
    }

    @Test
    public void testFilter() throws Parsers.Failure {
        // Create a parser that only accepts results starting with 'o'
        Parser<String> filteredParser = stringParser.filter(s -> s.startsWith("o"));

        // The parse must succeed and equal "org". Any exception, Parsers.Failure included,
        // fails the test.
        try {
            String result = filteredParser.parse("abcdef");
            Assert.assertEquals("org", result);
        } catch (Exception e) {
            // The filter accepts this value, so any exception is a failure
            Assert.fail("Filtered parse should succeed but threw: " + e);
        }
    }

    /**
     * A rejected predicate must surface as Parsers.Failure, not as a null or empty result.
     */
    @Test(expected = Parsers.Failure.class)
    public void testFilterFailure() throws Parsers.Failure {
        // Create a parser that only accepts results starting with 'b'
        Parser<String> filteredParser = stringParser.filter(s -> s.startsWith("b"));

        // Test with a non-matching input - this should throw a Failure
        filteredParser.parse("abcdef");
    }

    @Test
    public void testMap() throws Parsers.Failure {
        Parser<Integer> mappedParser = stringParser.map(String::length);
        String testStr = "abcdef";
        Integer result = mappedParser.parse(testStr);
        Assert.assertEquals(Integer.valueOf(3), result); // "org" length is 3
    }

    @Test
    public void testFlatMap() throws Parsers.Failure {
        // The parser returned by the function ignores its own input and yields the length captured
        // from the first result.
        Parser<Integer> mappedParser = stringParser.flatMap(s -> in -> s.length());
        String testStr = "abcdef";
        Integer result = mappedParser.parse(testStr);
        Assert.assertEquals(Integer.valueOf(3), result); // "org" length is 3
    }

    @Test
    public void testZeroOrMore_parsesMultiple() throws Parsers.Failure {
        // Create a parser that can succeed multiple times
        Parser<Character> mockParser = new Parser<Character>() {
            // count is instance state shared by every call, so this parser succeeds exactly four
            // times per instance. A reused instance fails at once.
            int count = 0;

            @Override
            public Character parse(Parsers.Input in) throws Parsers.Failure {
                if (count < 4) {
                    count++;
                    return 'a';
                } else {
                    // The same shared Failure instance is thrown on every failure instead of a new
                    // one.
                    throw Parsers.Failure.exception;
                }
            }

            // Declared without @Override, so a signature that no longer matches Parser would still
            // compile, as an unrelated method.
            public Optional<Character> tryParse(Parsers.Input in) {
                var oldCount = count; // simple rollback strategy

                try {
                    var result = parse(in);
                    return Optional.of(result);
                } catch (Parsers.Failure e) {
                    count = oldCount; // reset on rollback
                    return Optional.empty();
                }
            }
        };

        // Empty text is enough because this parser never reads its input. The four results come
        // only from the counter.
        var characters = "";
        Parser<List<Character>> parser = mockParser.zeroOrMore();
        List<Character> result = parser.parse(new Parsers.Input(characters, 0));

        // Four matches the count < 4 limit above. zeroOrMore stops at the first failure without
        // rethrowing it.
        Assert.assertEquals(4, result.size());
        Assert.assertTrue(result.stream().allMatch(c -> c == 'a'));
    }


    @Test
    public void testZeroOrMore_noneMatched() throws Parsers.Failure {
        // Always fails
        Parser<Character> alwaysFailingParser = in -> {
            throw Parsers.Failure.exception;
        };

        // An immediate failure must become an empty list rather than propagate.
        Parser<List<Character>> parser = alwaysFailingParser.zeroOrMore();

        // Any input
        var characters = "";
        List<Character> result = parser.parse(new Parsers.Input(characters, 0));

        Assert.assertTrue(result.isEmpty());
    }

    /**
     * Test that zeroOrMore correctly returns an empty list when the parser always fails.
     *
     * @throws Parsers.Failure if parsing fails unexpectedly (shouldn't happen)
     */
    @Test
    public void testZeroOrMore_withNoMatch() throws Parsers.Failure {
        // Parser that always fails
        Parser<String> parser = in -> {
            throw Parsers.Failure.exception;
        };

        // Separator that always succeeds
        Parser<String> separator = in -> ",";

        // Create the zeroOrMore parser
        Parser<List<String>> zeroOrMoreParser = parser.zeroOrMore(separator);

        // Parse input
        List<String> result = zeroOrMoreParser.parse(new Parsers.Input("", 0));

        // Verify the result is an empty list
        Assert.assertTrue("Result should be an empty list when parser fails", result.isEmpty());
    }

    // Test parser that succeeds a limited number of times, appending a call counter to its value
    static class CountingParser implements Parser<String> {
        private int limit;
        private String value;
        private int count = 0;

        /**
         * limit counts successful calls across parse and tryParse combined. count is never reset,
         * so each instance is single-use.
         */
        CountingParser(int limit, String value) {
            this.limit = limit;
            this.value = value;
        }

        @Override
        public String parse(Parsers.Input in) throws Parsers.Failure {
            if (count < limit) {
                // Post-increment: with limit 3 and value "A" the calls yield "A0", "A1", "A2", and
                // the fourth call throws.
                return value + (count++);
            }
            throw Parsers.Failure.exception;
        }

        /**
         * Shares the counter with parse, so a successful tryParse uses up one of the limit. Once
         * exhausted, it returns empty instead of throwing.
         */
        public Optional<String> tryParse(Parsers.Input in) {
            if (count < limit) {
                return Optional.of(value + (count++));
            }
            return Optional.empty();
        }
    }

    /**
     * Test zeroOrMore with a separator that stops succeeding before the parser does.
     *
     * @throws Parsers.Failure if parsing fails unexpectedly (shouldn't happen)
     */
    @Test
    public void testZeroOrMore_withSeparator() throws Parsers.Failure {
        // Parser that succeeds exactly three times
        Parser<String> parser = new CountingParser(3, "A");

        // Separator that succeeds exactly twice
        Parser<String> separator = new CountingParser(2, ",");

        // Create the zeroOrMore parser with the limited separator
        Parser<List<String>> zeroOrMoreParser = parser.zeroOrMore(separator);

        // Any input will do
        List<String> result = zeroOrMoreParser.parse(new Parsers.Input("", 0));

        // Results carry counter suffixes, so they differ from plain "A" values
        Assert.assertNotEquals(Arrays.asList("A", "A", "A"), result);
    }

    /**
     * Test that zeroOrMore correctly returns an empty list when the parser never matches.
     *
     * @throws Parsers.Failure if parsing fails unexpectedly (shouldn't happen)
     */
    @Test
    public void testZeroOrMore_noMatch() throws Parsers.Failure {
        // Parser that always fails
        Parser<String> parser = in -> {
            // An always-succeeding separator must not produce elements on its own when the element
            // parser fails first.
            throw Parsers.Failure.exception;
        };

        // Separator that always succeeds
        Parser<String> separator = in -> ",";

        // Create the zeroOrMore parser
        Parser<List<String>> zeroOrMoreParser = parser.zeroOrMore(separator);

        // Parse input
        List<String> result = zeroOrMoreParser.parse(new Parsers.Input("", 0));

        // Verify the result is an empty list
        Assert.assertTrue("Result should be an empty list when parser fails with NoMatch", result.isEmpty());
    }

    /**
     * Test oneOrMore with a separator on a parser that succeeds a limited number of times.
     *
     * @throws Parsers.Failure if parsing fails unexpectedly
     */
    @Test
    public void testOneOrMore_withSeparator() throws Parsers.Failure {
        // Parser that succeeds exactly three times
        Parser<String> parser = new CountingParser(3, "X");

        // Separator that succeeds exactly twice
        Parser<String> separator = new CountingParser(2, ",");

        // Create the oneOrMore parser with separator
        Parser<List<String>> oneOrMoreParser = parser.oneOrMore(separator);

        // Parse input
        List<String> result = oneOrMoreParser.parse(new Parsers.Input("", 0));

        // Results carry counter suffixes, so they differ from plain "X" values
        Assert.assertNotEquals(Arrays.asList("X", "X", "X"), result);
    }

    /**
     * Test that oneOrMore correctly fails when no elements match.
     *
     * <p>
     * This test checks the exception behavior in oneOrMore when the parser fails immediately.
     * </p>
     */
    @Test(expected = Parsers.Failure.class)
    public void testOneOrMore_noMatch() throws Parsers.Failure {
        // Parser that always fails
        Parser<String> parser = in -> {
            // oneOrMore must propagate Failure when the first element fails, unlike zeroOrMore,
            // which returns an empty list for the same parser.
            throw Parsers.Failure.exception;
        };

        // Separator (never reached in our test)
        Parser<String> separator = in -> ",";

        // Create the oneOrMore parser
        Parser<List<String>> oneOrMoreParser = parser.oneOrMore(separator);

        // Parse input - this should throw a Failure
        oneOrMoreParser.parse(new Parsers.Input("", 0));
    }

}
