package org.mule.datasense.types.parser;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests for the Parsers class.
 * 
 * This class focuses on the core functionality that's easier to verify without extensive mocking,
 * particularly the basic parser types and helper classes.
 */
public class ParsersTest {

    /**
     * Tests that empty() returns a parser that succeeds with "unit".
     * 
     * @throws Parsers.Failure if the parser fails (which shouldn't happen)
     */
    @Test
    public void testEmpty() throws Parsers.Failure {
        // On an empty Input, empty() must return the Parsers.unit sentinel, compared here with
        // equals.
        Parser<?> emptyParser = Parsers.empty();
        Object result = emptyParser.parse(new Parsers.Input("", 0));
        Assert.assertEquals(Parsers.unit, result);
    }

    /**
     * Tests that success(x) returns a parser that always succeeds with x.
     * 
     * @throws Parsers.Failure if the parser fails (which shouldn't happen)
     */
    @Test
    public void testSuccess() throws Parsers.Failure {
        // success ignores its input, so an empty Input still yields the given value.
        Parser<String> successParser = Parsers.success("test");
        String result = successParser.parse(new Parsers.Input("", 0));
        Assert.assertEquals("test", result);
    }

    /**
     * Tests that failure(msg) returns a parser that always fails.
     * 
     * @throws Parsers.Failure if the parser fails (which should happen)
     */
    @Test(expected = Parsers.Failure.class)
    public void testFailure() throws Parsers.Failure {
        // failure throws even on empty input. The message text is not checked.
        Parser<String> failureParser = Parsers.failure("Test failure");
        failureParser.parse(new Parsers.Input("", 0));
    }

    /**
     * Tests that choice() correctly tries multiple parsers in order.
     * 
     * @throws Parsers.Failure if all parsers fail
     */
    @Test
    public void testChoice() throws Parsers.Failure {
        // Each input matches only one alternative, so on "world" the first parser's failure must
        // not stop choice from trying the second.
        Parser<String> parser1 = Parsers.string("hello");
        Parser<String> parser2 = Parsers.string("world");
        Parser<String> choiceParser = Parsers.choice(parser1, parser2);

        // Should succeed with first parser
        Assert.assertEquals("hello", choiceParser.parse(new Parsers.Input("hello", 0)));

        // Should succeed with second parser
        Assert.assertEquals("world", choiceParser.parse(new Parsers.Input("world", 0)));
    }

    /**
     * Tests that skip(parser) can be combined with then() to skip over content.
     * 
     * @throws Parsers.Failure if parsing fails
     */
    @Test
    public void testSkip() throws Parsers.Failure {
        Parser<String> stringParser = Parsers.string("test");
        // Parsers.skip returns SkipParser, whose then keeps only the right-hand result. On
        // "testnext", "test" covers offsets 0 to 4 and "next" must match from offset 4.
        Parsers.SkipParser skipParser = Parsers.skip(stringParser);
        Parser<String> thenParser = skipParser.then(Parsers.string("next"));

        String result = thenParser.parse(new Parsers.Input("testnext", 0));
        Assert.assertEquals("next", result);
    }

    /**
     * Tests that then(supplier) builds a parser from the supplied one.
     * 
     * @throws Parsers.Failure if parsing fails
     */
    @Test
    public void testThen() throws Parsers.Failure {
        Supplier<Parser<String>> parserSupplier = () -> Parsers.string("test");

        // Parsers.then builds a parser from a Supplier, so the wrapped parser is given as a
        // lambda.
        Parser<String> thenParser = Parsers.then(parserSupplier);
        String result = thenParser.parse(new Parsers.Input("test", 0));

        Assert.assertEquals("test", result);
    }

    /**
     * Tests that begin() succeeds at the beginning of input.
     * 
     * @throws Parsers.Failure if parsing fails
     */
    @Test
    public void testBegin() throws Parsers.Failure {
        // Offset 0 is the start of the input, so begin succeeds with unit.
        Parser<?> beginParser = Parsers.begin();

        // Should succeed at the beginning of input
        Object result = beginParser.parse(new Parsers.Input("test", 0));
        Assert.assertEquals(Parsers.unit, result);
    }

    /**
     * Tests that end() succeeds at the end of input.
     * 
     * @throws Parsers.Failure if parsing fails
     */
    @Test
    public void testEnd() throws Parsers.Failure {
        // Offset 4 equals the length of "test", so no characters remain and end succeeds with
        // unit.
        Parser<?> endParser = Parsers.end();

        // Should succeed at the end of input
        Object result = endParser.parse(new Parsers.Input("test", 4));
        Assert.assertEquals(Parsers.unit, result);
    }

    /**
     * Tests that end() fails when not at the end of input.
     * 
     * @throws Parsers.Failure if parsing fails (which should happen)
     */
    @Test(expected = Parsers.Failure.class)
    public void testEndFailure() throws Parsers.Failure {
        // Offset 0 of "test" leaves four characters unread, so end must fail.
        Parser<?> endParser = Parsers.end();

        // Should fail when not at the end of input
        endParser.parse(new Parsers.Input("test", 0));
    }

    /**
     * Tests that string(expected) correctly parses a string sequence.
     * 
     * @throws Parsers.Failure if parsing fails
     */
    @Test
    public void testString() throws Parsers.Failure {
        Parser<String> stringParser = Parsers.string("test");
        String result = stringParser.parse(new Parsers.Input("test", 0));
        Assert.assertEquals("test", result);
    }

    /**
     * Tests that regex(pattern) correctly parses with a regex string.
     * 
     * @throws Parsers.Failure if parsing fails
     */
    @Test
    public void testRegexString() throws Parsers.Failure {
        // The greedy \\d+ takes all three digits and stops at 'a', so group() returns "123".
        Parser<MatchResult> regexParser = Parsers.regex("\\d+");
        MatchResult result = regexParser.parse(new Parsers.Input("123abc", 0));

        Assert.assertEquals("123", result.group());
    }

    /**
     * Tests that regex(pattern) correctly parses with a compiled Pattern.
     * 
     * @throws Parsers.Failure if parsing fails
     */
    @Test
    public void testRegexPattern() throws Parsers.Failure {
        Pattern pattern = Pattern.compile("\\d+");
        // The Pattern overload must give the same match as the String overload above.
        Parser<MatchResult> regexParser = Parsers.regex(pattern);
        MatchResult result = regexParser.parse(new Parsers.Input("123abc", 0));

        Assert.assertEquals("123", result.group());
    }

    /**
     * Tests that match(func) correctly destructures a Pair into three parts.
     * 
     * @throws Parsers.Failure if parsing fails
     */
    @Test
    public void testMatch() throws Parsers.Failure {
        // We'll use the Pair class to test this
        Parser<Parsers.Pair<Parsers.Pair<String, String>, String>> parser = 
            Parsers.string("A")
                   .then(Parsers.string("B"))
                   .then(Parsers.string("C"));

        // Chained then nests to the left, so A, B, C arrive as Pair(Pair("A", "B"), "C"). match
        // hands them to the three-argument function in that order, and a + b + c gives "ABC".
        Parser<String> matchedParser = 
            parser.map(Parsers.match((String a, String b, String c) -> a + b + c));

        String result = matchedParser.parse(new Parsers.Input("ABC", 0));
        Assert.assertEquals("ABC", result);
    }

    /**
     * Tests that Pair correctly stores and provides access to two values.
     */
    @Test
    public void testPair() {
        // Pair exposes public first and second fields, and toString formats them as "(first,
        // second)".
        Parsers.Pair<String, Integer> pair = new Parsers.Pair<>("test", 42);

        Assert.assertEquals("test", pair.first);
        Assert.assertEquals(Integer.valueOf(42), pair.second);
        Assert.assertEquals("(test, 42)", pair.toString());
    }

    /**
     * Test that calls the factory methods, Pair and each arity of match, checking that none returns null.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void testGenericMethods() {
        // Match functions of each arity
        Function<Object, Object> f1 = a -> a;
        // The lambdas fit Function3 through Function9, so each of those must stay a functional
        // interface.
        BiFunction<Object, Object, Object> f2 = (a, b) -> a;
        Parsers.Function3<Object, Object, Object, Object> f3 = (a, b, c) -> a;
        Parsers.Function4<Object, Object, Object, Object, Object> f4 = (a, b, c, d) -> a;
        Parsers.Function5<Object, Object, Object, Object, Object, Object> f5 = (a, b, c, d, e) -> a;
        Parsers.Function6<Object, Object, Object, Object, Object, Object, Object> f6 = (a, b, c, d, e, f) -> a;
        Parsers.Function7<Object, Object, Object, Object, Object, Object, Object, Object> f7 = (a, b, c, d, e, f,
                                                                                                g) -> a;
        Parsers.Function8<Object, Object, Object, Object, Object, Object, Object, Object, Object> f8 = (a, b, c, d, e,
                                                                                                        f, g,
                                                                                                        h) -> a;
        Parsers.Function9<Object, Object, Object, Object, Object, Object, Object, Object, Object, Object> f9 = (a, b, c,
                                                                                                                d, e,
                                                                                                                f,
                                                                                                                g,
                                                                                                                h,
                                                                                                                i) -> a;

        Assert.assertNotNull(Parsers.empty());
        Assert.assertNotNull(Parsers.success("test"));
        Assert.assertNotNull(Parsers.failure("test"));
        Assert.assertNotNull(Parsers.string("test"));
        // choice takes varargs after its first parser. The empty raw array means no extra
        // alternatives, and the raw type is why unchecked warnings are suppressed.
        Assert.assertNotNull(Parsers.choice(Parsers.string("test"), new Parser[]{}));
        // Here "hello" is only the assertion message. Only the built parser is checked for null;
        // it is never run.
        Assert.assertNotNull("hello", Parsers.string("test").then(in -> "hello"));
        // Raw Pair construction, used again below, is what needs the unchecked suppression.
        Assert.assertNotNull(new Parsers.Pair("test", "test").toString());
        // A one-argument match applies directly to the value, with no Pair around it.
        Assert.assertNotNull(Parsers.match(f1).apply("a"));
        Assert.assertNotNull(Parsers.match(f2).apply(new Parsers.Pair("a", "b")));
        // An arity of n takes n - 1 Pairs nested on the left, e.g. three arguments as
        // Pair(Pair("a", "b"), "c"). Each function returns its first argument.
        Assert.assertNotNull(Parsers.match(f3).apply(new Parsers.Pair(new Parsers.Pair("a", "b"), "c")));
        Assert.assertNotNull(Parsers.match(f4).apply(new Parsers.Pair(new Parsers.Pair(new Parsers.Pair("a", "d"),
                                                                                       "b"),
                                                                      "c")));
        Assert.assertNotNull(Parsers.match(f5).apply(new Parsers.Pair(
                                                              new Parsers.Pair(new Parsers.Pair(
                                                                                       new Parsers.Pair("a", "e"),
                                                                                       "d"),
                                                                               "b"),
                                                              "c")));
        Assert.assertNotNull(Parsers.match(f6).apply(new Parsers.Pair(
                                                              new Parsers.Pair(new Parsers.Pair(new Parsers.Pair(
                                                                                                        new Parsers.Pair("a", "f"),
                                                                                                        "e"),
                                                                                                "d"),
                                                                               "b"),
                                                              "c")));
        // Only non-null is asserted and every leaf is a non-null string. These calls therefore
        // check only that each arity accepts its nested Pair without throwing.
        Assert.assertNotNull(Parsers.match(f7)
                                    .apply(new Parsers.Pair(new Parsers.Pair(
                                                             new Parsers.Pair(new Parsers.Pair(new Parsers.Pair(
                                                                                                       new Parsers.Pair("a", "a"),
                                                                                                       "f"),
                                                                                               "e"),
                                                                              "d"),
                                                             "b"),
                                                    "c")));
        Assert.assertNotNull(Parsers.match(f8)
                                    .apply(new Parsers.Pair(new Parsers.Pair(new Parsers.Pair(
                                                                      new Parsers.Pair(new Parsers.Pair(new Parsers.Pair(
                                                                                                                new Parsers.Pair("a", "a"),
                                                                                                                "a"),
                                                                                                        "f"),
                                                                                       "e"),
                                                                      "d"),
                                                             "b"),
                                                    "c")));
        Assert.assertNotNull(Parsers.match(f9)
                                    .apply(new Parsers.Pair(new Parsers.Pair(new Parsers.Pair(new Parsers.Pair(
                                                                                        new Parsers.Pair(new Parsers.Pair(
                                                                                                                 new Parsers.Pair(new Parsers.Pair("a",
                                                                                                                                                   "z"),
                                                                                                                                  "a"),
                                                                                                                 "a"),
                                                                                                         "f"),
                                                                                        "e"),
                                                                               "d"),
                                                                      "b"),
                                                    "c")));
    }

}
