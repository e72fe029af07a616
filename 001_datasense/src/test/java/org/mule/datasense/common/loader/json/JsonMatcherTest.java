/*
 * Exercises JsonMatcher's static factories and instance lookups on small Gson trees built inside
 * each test. createStrategy chooses a strategy by element kind, object or array, and rejects
 * primitives. createMatcher wraps a nullable element in an Optional, while createRequiredMatcher
 * throws IllegalArgumentException on null. The match, matchMany, matchAttribute and matchString
 * lookups report a missing key as an empty Optional, and their require counterparts throw
 * JsonMatcherException instead.
 */
package org.mule.datasense.common.loader.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Optional;
import java.util.stream.Stream;

import org.junit.Test;

public class JsonMatcherTest {

	@Test
	public void testJsonArrayStream() {
		JsonArray jsonArray = new JsonArray();
		jsonArray.add(1);
		jsonArray.add("test");
		jsonArray.add(true);

		// The elements are expected back in insertion order; Gson stores each added int, String
		// and boolean as a JsonPrimitive.
		Stream<JsonElement> stream = JsonMatcher.jsonArrayStream(jsonArray);

		// toArray consumes the stream, so the elements are read into an array once before the
		// checks by index.
		Object[] elements = stream.toArray();
		assertEquals(3, elements.length);
		assertTrue(elements[0] instanceof JsonPrimitive);
		assertEquals(1, ((JsonPrimitive) elements[0]).getAsInt());
		assertTrue(elements[1] instanceof JsonPrimitive);
		assertEquals("test", ((JsonPrimitive) elements[1]).getAsString());
		assertTrue(elements[2] instanceof JsonPrimitive);
		assertTrue(((JsonPrimitive) elements[2]).getAsBoolean());
	}

	@Test
	public void testCreateMatcher() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("name", "John");

		Optional<JsonMatcher> matcher = JsonMatcher.createMatcher(jsonObject);
		assertTrue(matcher.isPresent());
		
		// Null input is expected to give an empty Optional rather than an exception, unlike
		// createRequiredMatcher below.
		Optional<JsonMatcher> emptyMatcher = JsonMatcher.createMatcher(null);
		assertFalse(emptyMatcher.isPresent());
	}

	@Test
	public void testMatch() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("name", "John");

		// The object holds only "name", so asking for "age" yields an empty Optional instead of a
		// matcher.
		Optional<JsonMatcher> nonExistentMatcher = JsonMatcher.match(jsonObject, "age");
		assertFalse(nonExistentMatcher.isPresent());

	}

	@Test
	public void testCreateRequiredMatcher() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("name", "John");

		JsonMatcher matcher = JsonMatcher.createRequiredMatcher(jsonObject);
		assertNotNull(matcher);
	}

	@Test(expected = IllegalArgumentException.class)
	public void testCreateRequiredMatcherWithNull() {
		// Null is rejected with IllegalArgumentException, the required counterpart of the empty
		// Optional from createMatcher.
		JsonMatcher.createRequiredMatcher(null);

	}

	@Test
	public void testCreateStrategy() {
		JsonObject jsonObject = new JsonObject();
		JsonMatcherStrategy objectStrategy = JsonMatcher.createStrategy(jsonObject);
		assertTrue(objectStrategy instanceof JsonObjectStrategy);

		JsonArray jsonArray = new JsonArray();
		JsonMatcherStrategy arrayStrategy = JsonMatcher.createStrategy(jsonArray);
		assertTrue(arrayStrategy instanceof JsonArrayStrategy);
	}

	@Test(expected = IllegalArgumentException.class)
	public void testCreateStrategyWithInvalidType() {
		JsonPrimitive jsonPrimitive = new JsonPrimitive("test");
		// A primitive is neither an object nor an array, so no strategy applies and
		// IllegalArgumentException is expected.
		JsonMatcher.createStrategy(jsonPrimitive);
	}

	@Test
	public void testRequire() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("name", "John");

		JsonMatcher matcher = JsonMatcher.createRequiredMatcher(jsonObject);
		assertNotNull(matcher);
	}

	@Test(expected = JsonMatcherException.class)
	public void testRequireNonExistentField() {
		JsonObject jsonObject = new JsonObject();

		JsonMatcher matcher = JsonMatcher.createRequiredMatcher(jsonObject);
		// The empty object has no such key, so require is expected to throw JsonMatcherException
		// instead of returning empty.
		matcher.require("nonexistent");
	}

	@Test
	public void testMatchMany() {
		JsonArray jsonArray = new JsonArray();
		jsonArray.add(new JsonPrimitive("item1"));
		jsonArray.add(new JsonPrimitive("item2"));

		JsonObject jsonObject = new JsonObject();
		jsonObject.add("items", jsonArray);

		JsonMatcher matcher = JsonMatcher.createRequiredMatcher(jsonObject);

		// matchMany on a key that holds an array is expected to give one matcher per element,
		// which is 2 here for the two strings.
		Optional<Stream<JsonMatcher>> matchMany = matcher.matchMany("items");
		assertTrue(matchMany.isPresent());
		// count is a terminal operation, so the stream returned by matchMany cannot be read again
		// after this.
		assertEquals(2, matchMany.get().count());
	}

	@Test
	public void testRequireMany() {
		JsonArray jsonArray = new JsonArray();
		jsonArray.add(new JsonPrimitive("item1"));
		jsonArray.add(new JsonPrimitive("item2"));

		JsonObject jsonObject = new JsonObject();
		jsonObject.add("items", jsonArray);

		JsonMatcher matcher = JsonMatcher.createRequiredMatcher(jsonObject);

		// requireMany returns the stream directly, with no Optional, because a missing key throws
		// instead, as the next test shows.
		Stream<JsonMatcher> requiredMany = matcher.requireMany("items");
		assertNotNull(requiredMany);
		assertEquals(2, requiredMany.count());
	}

	@Test(expected = JsonMatcherException.class)
	public void testRequireManyNonExistentField() {
		JsonObject jsonObject = new JsonObject();

		JsonMatcher matcher = JsonMatcher.createRequiredMatcher(jsonObject);
		matcher.requireMany("nonexistent");
	}

	@Test
	public void testMatchAttribute() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("name", "John");

		JsonMatcher matcher = JsonMatcher.createRequiredMatcher(jsonObject);
		// matchAttribute returns the raw JsonPrimitive, while matchString below reads the same
		// value as a String.
		Optional<JsonPrimitive> attribute = matcher.matchAttribute("name");
		assertTrue(attribute.isPresent());
		assertEquals("John", attribute.get().getAsString());
	}

	@Test
	public void testMatchString() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("name", "John");

		JsonMatcher matcher = JsonMatcher.createRequiredMatcher(jsonObject);
		Optional<String> stringValue = matcher.matchString("name");
		assertTrue(stringValue.isPresent());
		assertEquals("John", stringValue.get());
	}

	@Test
	public void testRequireAttribute() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("name", "John");

		JsonMatcher matcher = JsonMatcher.createRequiredMatcher(jsonObject);
		JsonPrimitive attribute = matcher.requireAttribute("name");
		assertNotNull(attribute);
		assertEquals("John", attribute.getAsString());
	}

	@Test(expected = JsonMatcherException.class)
	public void testRequireAttributeNonExistentField() {
		JsonObject jsonObject = new JsonObject();

		JsonMatcher matcher = JsonMatcher.createRequiredMatcher(jsonObject);
		matcher.requireAttribute("nonexistent");
	}

	@Test
	public void testRequireString() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("name", "John");

		JsonMatcher matcher = JsonMatcher.createRequiredMatcher(jsonObject);
		String stringValue = matcher.requireString("name");
		assertEquals("John", stringValue);
	}

	@Test
	public void testElement() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("name", "John");

		JsonMatcher matcher = JsonMatcher.createRequiredMatcher(jsonObject);
		// element returns the wrapped JsonObject itself, so its properties can be read back
		// directly through Gson.
		JsonElement element = matcher.element();
		assertTrue(element.isJsonObject());
		assertEquals("John", element.getAsJsonObject().get("name").getAsString());
	}

}
