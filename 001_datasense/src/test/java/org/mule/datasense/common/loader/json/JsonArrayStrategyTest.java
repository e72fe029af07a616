package org.mule.datasense.common.loader.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Optional;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

/**
 * Tests JsonArrayStrategy. Name-based lookups (match, matchMany with a name, matchAttribute) throw
 * IllegalStateException. Unnamed matchMany and element work on the wrapped array.
 */
public class JsonArrayStrategyTest {

  private JsonArrayStrategy jsonArrayStrategy;
  private JsonArray jsonArray;

  @Before
  public void setUp() {
    // The array mixes a string, a number and a boolean; no test here depends on the element kinds.
    jsonArray = new JsonArray();
    jsonArray.add(new JsonPrimitive("value1"));
    jsonArray.add(new JsonPrimitive(42));
    jsonArray.add(new JsonPrimitive(true));
    jsonArrayStrategy = new JsonArrayStrategy(jsonArray);
  }

  @Test
  public void testMatch() {
    // match(String) should throw IllegalStateException since JSON arrays don't support object property access
    try {
      jsonArrayStrategy.match("anyName");
      fail("Expected IllegalStateException");
    } catch (IllegalStateException e) {
      // Expected behavior - JSON arrays don't support object property access
    }
  }

  @Test
  public void testMatchMany() {
    // matchMany(String) should throw IllegalStateException since JSON arrays don't support object property access
    try {
      jsonArrayStrategy.matchMany("anyName");
      fail("Expected IllegalStateException");
    } catch (IllegalStateException e) {
      // Expected behavior - JSON arrays don't support object property access
    }
  }

  @Test
  public void testMatchManyWithoutArgument() {
    // matchMany() should return a stream representing the JSON array elements
    Optional<Stream<JsonMatcher>> result = jsonArrayStrategy.matchMany();

    // Only presence is asserted; the number of matchers in the stream is not checked.
    assertTrue(result.isPresent());
    Stream<JsonMatcher> matcherStream = result.get();

    // The stream should not be null
    assertNotNull(matcherStream);
  }

  @Test
  public void testMatchAttribute() {
    // matchAttribute(String) should throw IllegalStateException since JSON arrays don't support attribute property access
    try {
      jsonArrayStrategy.matchAttribute("anyName");
      fail("Expected IllegalStateException");
    } catch (IllegalStateException e) {
      // Expected behavior - JSON arrays don't support attribute property access
    }
  }

  @Test
  public void testElement() {
    JsonElement element = jsonArrayStrategy.element();

    assertNotNull(element);
    assertTrue(element.isJsonArray());
    // element() returns the array given to the constructor, compared with Gson's
    // element-by-element equality.
    assertEquals(jsonArray, element);
  }

  @Test
  public void testConstructor() {
    // Test that the constructor properly sets the JsonArray
    JsonArray emptyArray = new JsonArray();
    // The constructor also accepts an empty array.
    JsonArrayStrategy strategy = new JsonArrayStrategy(emptyArray);

    assertEquals(emptyArray, strategy.element());
  }

}
