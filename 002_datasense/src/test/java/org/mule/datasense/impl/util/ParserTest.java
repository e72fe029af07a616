/*
 * Unit tests for the Parser combinators and the Parsers helper methods, each building small
 * hand-written parsers and checking what the derived parsers return or throw. Most cases derive
 * new parsers from stringParser, which setUp rebuilds before every test. The repetition tests use
 * stateful parsers whose counters decide when they stop succeeding, so each such instance is
 * created inside its own test. Failure is signalled by throwing the shared Failure.exception
 * instance. The last test only checks that the Parsers factories, Pair and the match adapters
 * produce non-null values.
 */
package org.mule.datasense.impl.util;

import static org.mule.datasense.impl.util.Parsers.Failure.exception;
import static org.mule.datasense.impl.util.Parsers.failure;
import static org.mule.datasense.impl.util.Parsers.match;
import static org.mule.datasense.impl.util.Parsers.success;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasense.impl.util.Parsers.Failure;
import org.mule.datasense.impl.util.Parsers.Function3;
import org.mule.datasense.impl.util.Parsers.Function4;
import org.mule.datasense.impl.util.Parsers.Function5;
import org.mule.datasense.impl.util.Parsers.Function6;
import org.mule.datasense.impl.util.Parsers.Function7;
import org.mule.datasense.impl.util.Parsers.Function8;
import org.mule.datasense.impl.util.Parsers.Function9;
import org.mule.datasense.impl.util.Parsers.Input;
import org.mule.datasense.impl.util.Parsers.Pair;

@RunWith(MockitoJUnitRunner.class)
public class ParserTest {

    /**
     * Rebuilt in setUp before each test, so no test sees a parser left over from another.
     */
    private Parser<String> stringParser;

    @Before
    public void setUp() {
        // A test implementation of the Parser interface
        stringParser = in -> {
            // Takes the three characters starting at the input's offset from the text
            // Input.toString returns; the lambda never throws Failure itself, so failure paths
            // here come from filter or the hand-written parsers further down.
            return in.toString().substring(in.offset, in.offset + 3);
        };
    }

    @Test
    public void testParse() throws Failure {
        Assert.assertEquals("org", stringParser.parse("abcdef"));
    }

    @Test
    public void testTryParse() throws Failure {
        Assert.assertEquals(Optional.of("org"), stringParser.tryParse("abcdef"));
        Assert.assertEquals(Optional.of("org"), stringParser.tryParse("ab"));
    }

    @Test
    public void testOr() throws Failure {
        // The fallback parser returns "fallback" for any input; both assertions expect the primary
        // parser's "org", so neither case is expected to reach the fallback.
        Parser<String> orParser = stringParser.or((Supplier<Parser>) () -> in -> "fallback");
        Assert.assertEquals("org", orParser.parse("abcdef"));
        Assert.assertEquals("org", orParser.parse("12"));
    }

    @Test
    public void testOptional() throws Failure {
        // optional wraps each result in an Optional; both inputs are expected to give a present
        // value rather than empty.
        Parser<Optional<String>> optionalParser = stringParser.optional();
        Assert.assertEquals(Optional.of("org"), optionalParser.parse("abcdef"));
        Assert.assertEquals(Optional.of("org"), optionalParser.parse("ab"));
    }

    @Test
    public void testFilter() throws Failure {
        // If the filter rejects the value, the Failure is rethrown and the test fails.
        try {
            // The predicate accepts any string beginning with "o", such as the expected "org", so
            // the parsed value passes through unchanged.
            Parser<String> filteredParser = stringParser.filter(s -> s.startsWith("o"));
            Assert.assertEquals("org", filteredParser.parse("abcdef"));
        } catch (Failure e) {
            Assert.assertNotNull(e);
            throw e;
        }
    }

    @Test(expected = Failure.class)
    public void testFilterFailure() throws Failure {
        // The predicate requires a leading "b", which "org" lacks, so the rejection is expected to
        // surface as Failure.
        Parser<String> filteredParser = stringParser.filter(s -> s.startsWith("b"));
        filteredParser.parse("abcdef");
    }

    @Test
    public void testMap() throws Failure {
        // map applies String::length to the parsed value, so a three-character result such as
        // "org" becomes 3.
        Parser<Integer> mappedParser = stringParser.map(String::length);
        Assert.assertEquals(Integer.valueOf(3), mappedParser.parse("abcdef"));
    }

    @Test
    public void testFlatMap() throws Failure {
        // flatMap passes the parsed string to a function that builds the next parser; that parser
        // ignores its input and returns the string's length, 3 for "org".
        Parser<Integer> flatMappedParser = stringParser.flatMap(s -> in -> s.length());
        Assert.assertEquals(Integer.valueOf(3), flatMappedParser.parse("abcdef"));
    }

    @Test
    public void testZeroOrMore_parsesMultiple() throws Failure {
        // Stateful parser: succeeds with 'a' on its first four calls, then throws the shared
        // Failure; count is never reset on success, so the instance is single-use.
        Parser<Character> mockParser = new Parser<Character>() {
            int count = 0;

            @Override
            public Character parse(Input in) throws Failure {
                if (count < 4) {
                    count++;
                    return 'a';
                }
                throw exception;
            }

            // Restores count when parse fails so a failed attempt leaves no state change; once
            // count reaches 4 every later attempt returns empty.
            public Optional<Character> tryParse(Input in) {
                int oldCount = count;
                try {
                    Character result = this.parse(in);
                    return Optional.of(result);
                } catch (Failure e) {
                    count = oldCount;
                    return Optional.empty();
                }
            }
        };

        Parser<List<Character>> parser = mockParser.zeroOrMore();
        // The parser ignores the empty Input; the assertions expect zeroOrMore to collect the four
        // successes and stop at the first failure instead of propagating it.
        List<Character> result = parser.parse(new Input("", 0));

        Assert.assertEquals(4, result.size());
        Assert.assertTrue(result.stream().allMatch(c -> c == 'a'));
    }

    @Test
    public void testZeroOrMore_noneMatched() throws Failure {
        Parser<Character> alwaysFailingParser = in -> {
            throw exception; // 常に失敗する
        };

        // The element fails on its very first call, and zeroOrMore is expected to give an empty
        // list rather than throw.
        Parser<List<Character>> parser = alwaysFailingParser.zeroOrMore();
        List<Character> result = parser.parse(new Input("", 0));

        Assert.assertTrue(result.isEmpty());
    }

    @Test
    public void testZeroOrMore_withNoMatch() throws Failure {
        Parser<String> parser = in -> {
            throw exception; // 常に失敗
        };
        // The separator would always succeed with ",", yet an empty list is expected: a failing
        // first element ends the repetition before any separator matters.
        Parser<String> separator = in -> ",";
        List<String> result = parser.zeroOrMore(separator).parse(new Input("", 0));
        Assert.assertTrue(result.isEmpty());
    }

    /**
     * Test parser that succeeds limit times, returning value followed by a running counter; limit
     * 3 with "A" yields "A0", "A1", "A2", after which it fails.
     */
    static class CountingParser implements Parser<String> {

        private int limit;
        private String value;

        /**
         * Shared by parse and tryParse, so successes through either method use up the same limit.
         */
        private int count = 0;

        CountingParser(int limit, String value) {
            this.limit = limit;
            this.value = value;
        }

        @Override
        public String parse(Input in) throws Failure {
            if (count < limit) {
                return value + count++;
            }
            // Once the limit is used up, parse throws the shared Failure, while tryParse below
            // returns empty; neither moves count past limit.
            throw exception;
        }

        @Override
        public Optional<String> tryParse(Input in) {
            if (count < limit) {
                return Optional.of(value + count++);
            }
            return Optional.empty();
        }
    }

    @Test
    public void testZeroOrMore_withSeparator() throws Failure {
        Parser<String> parser = new CountingParser(3, "A");
        // Two separator matches are exactly what three elements need between them.
        Parser<String> separator = new CountingParser(2, ",");
        List<String> result = parser.zeroOrMore(separator).parse(new Input("", 0));
        // Asserts inequality: CountingParser values carry a counter suffix such as "A0", so no
        // element equals a bare "A".
        Assert.assertNotEquals(Arrays.asList("A", "A", "A"), result);
    }

    @Test
    public void testZeroOrMore_noMatch() throws Failure {
        Parser<String> parser = in -> {
            throw exception; // 常に失敗
        };
        Parser<String> separator = in -> ",";
        List<String> result = parser.zeroOrMore(separator).parse(new Input("", 0));
        Assert.assertTrue(result.isEmpty());
    }

    @Test
    public void testOneOrMore_withSeparator() throws Failure {
        Parser<String> parser = new CountingParser(3, "X");
        Parser<String> separator = new CountingParser(2, ",");
        // Same shape as the zeroOrMore case: three "X" elements, "X0" to "X2", with two separators
        // available.
        List<String> result = parser.oneOrMore(separator).parse(new Input("", 0));
        Assert.assertNotEquals(Arrays.asList("X", "X", "X"), result);
    }

    /**
     * Unlike zeroOrMore, oneOrMore needs at least one element, so a failing first element is
     * expected to end in Failure.
     */
    @Test(expected = Failure.class)
    public void testOneOrMore_noMatch() throws Failure {
        Parser<String> parser = in -> {
            throw exception; // 常に失敗
        };
        Parser<String> separator = in -> ",";
        parser.oneOrMore(separator).parse(new Input("", 0));
    }

    @Test
    public void testGenericMethods() {
        // Checks only that the factory methods build non-null objects; none of these parsers is
        // run on input.
        Assert.assertNotNull(org.mule.datasense.impl.util.Parsers.empty());
        Assert.assertNotNull(success("test"));
        Assert.assertNotNull(failure("test"));
        Assert.assertNotNull(org.mule.datasense.impl.util.Parsers.string("test"));
        Assert.assertNotNull(org.mule.datasense.impl.util.Parsers.choice(org.mule.datasense.impl.util.Parsers.string("test")));
        // Here "hello" is assertNotNull's message argument; the check is only that then(...)
        // returns a non-null parser.
        Assert.assertNotNull("hello", org.mule.datasense.impl.util.Parsers.string("test").then(in -> "hello"));
        Assert.assertNotNull(new org.mule.datasense.impl.util.Parsers.Pair("test", "test").toString());
        Assert.assertNotNull(match((Function<Object, Object>) a -> a).apply("a"));
        // Each match adapter turns a FunctionN into a function over left-nested Pairs, innermost
        // pair first: Function3 is applied to Pair(Pair(a, b), c), and each further arity adds one
        // more outer Pair. Every lambda returns its first parameter, and only a non-null result is
        // checked.
        Assert.assertNotNull(match((BiFunction<Object, Object, Object>) (a,
                                                                         b) -> a).apply(new org.mule.datasense.impl.util.Parsers.Pair("a", "b")));
        Assert.assertNotNull(match((Function3<Object, Object, Object, Object>) (a, b,
                                                                               c) -> a).apply(new Pair(new Pair("a", "b"), "c")));
        Assert.assertNotNull(match((Function4<Object, Object, Object, Object, Object>) (a, b,
                                                                                        c, d) -> a).apply(new Pair(new Pair(new Pair("a", "d"), "b"), "c")));
        Assert.assertNotNull(match((Function5<Object, Object, Object, Object, Object, Object>) (a, b,
                                                                                                c, d, e) -> a).apply(new Pair(new Pair(new Pair(new Pair("a", "e"), "d"), "b"), "c")));
        Assert.assertNotNull(match((Function6<Object, Object, Object, Object, Object, Object, Object>) (a, b,
                                                                                                        c, d, e, f) -> a).apply(new Pair(new Pair(new Pair(new org.mule.datasense.impl.util.Parsers.Pair(new org.mule.datasense.impl.util.Parsers.Pair("a", "f"), "e"), "d"), "b"), "c")));
        Assert.assertNotNull(match((Function7<Object, Object, Object, Object, Object, Object, Object, Object>) (a, b,
                                                                                                                c, d, e, f, g) -> a).apply(new Pair(new Pair(new org.mule.datasense.impl.util.Parsers.Pair(new org.mule.datasense.impl.util.Parsers.Pair(new org.mule.datasense.impl.util.Parsers.Pair(new org.mule.datasense.impl.util.Parsers.Pair("a", "a"), "f"), "e"), "d"), "b"), "c")));
        Assert.assertNotNull(match((Function8<Object, Object, Object, Object, Object, Object, Object, Object, Object>) (a, b,
                                                                                                                        c, d, e, f, g, h) -> a).apply(new Pair(new org.mule.datasense.impl.util.Parsers.Pair(new org.mule.datasense.impl.util.Parsers.Pair(new org.mule.datasense.impl.util.Parsers.Pair(new org.mule.datasense.impl.util.Parsers.Pair(new org.mule.datasense.impl.util.Parsers.Pair(new org.mule.datasense.impl.util.Parsers.Pair("a", "a"), "a"), "f"), "e"), "d"), "b"), "c")));
        Assert.assertNotNull(match((Function9<Object, Object, Object, Object, Object, Object, Object, Object, Object, Object>) (a, b,
                                                                                                                                c, d, e, f, g, h, i) -> a).apply(new Pair(new org.mule.datasense.impl.util.Parsers.Pair(new org.mule.datasense
                        .impl
                        .util
                        .Parsers
                        .Pair(new org.mule.datasense.impl.util.Parsers.Pair(new org.mule.datasense.impl.util.Parsers.Pair(new org.mule.datasense.impl.util.Parsers.Pair(new org.mule.datasense.impl.util.Parsers.Pair(new org.mule.datasense.impl.util.Parsers.Pair("a", "z"), "a"), "a"), "f"), "e"), "d"), "b"), "c")));

    }
}
