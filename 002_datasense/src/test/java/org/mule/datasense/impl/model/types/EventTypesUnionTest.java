/*
 * A parameterized test of TypeUtils.union, which merges several event types into one. data()
 * collects rows from five group builders, and JUnit creates one instance per row, passing it the
 * label, the input event types and the expected type text. unionTest then merges the inputs and
 * matches the result against that text with MetadataTypeMatcher.IsAs. The expected strings show
 * the rules being checked: types at the same path merge into "String | Number", repeated types
 * collapse, and a variable missing from some inputs is marked optional with "?". Message fields
 * are not marked optional.
 */
package org.mule.datasense.impl.model.types;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.mule.datasense.impl.model.types.TypeUtils.asEventType;
import static org.mule.datasense.impl.model.types.TypeUtils.asMuleEventMetadataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.mule.datasense.impl.util.ExpressionLanguageMetadataServiceUtils;
import org.mule.datasense.impl.util.matchers.MetadataTypeMatcher;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;

@RunWith(Parameterized.class)
public class EventTypesUnionTest {

  /**
   * Holds the row label that JUnit shows through the {0} display pattern; unionTest does not read
   * it.
   */
  private final String name;
  private List<EventType> argumentEventTypes;
  private String expectedMetadataType;

  public EventTypesUnionTest(String name, List<EventType> argumentEventTypes, String expectedMetadataType) {
    this.name = name;
    this.argumentEventTypes = argumentEventTypes;
    this.expectedMetadataType = expectedMetadataType;
  }

  @SafeVarargs
  private static List<EventType> eventTypes(Consumer<MuleEventMetadataTypeBuilder>... consumers) {
    List<EventType> eventTypes = new ArrayList<>();
    Arrays.asList(consumers).forEach(muleEventMetadataTypeBuilderConsumer -> {
      MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = new MuleEventMetadataTypeBuilder();
      muleEventMetadataTypeBuilderConsumer.accept(muleEventMetadataTypeBuilder);
      eventTypes.add(asEventType(muleEventMetadataTypeBuilder.build()));
    });

    return eventTypes;
  }

  private static List<Object[]> basicTests() {
    String testGroup = "basic.test-";
    return Arrays
        .asList(new Object[][] {
            {testGroup + "empty", eventTypes(), "%type _:Java = {\n" +
                "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n\n  }, \n  \"variables\" : {\n\n  }\n" +
                "}"}});
  }

  private static List<Object[]> basicTestsOnPayloads() {
    String testGroup = "basic.test.on.payloads-";
    return Arrays
        .asList(new Object[][] {
            {testGroup + "simple.type", eventTypes(m -> m.message().payload().stringType()), "%type _:Java = {\n" +
                "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n    \"payload\" : String\n  }, \n  \"variables\" : {\n\n  }\n" +
                "}"},
            {testGroup + "simple.union", eventTypes(m -> m.message().payload().stringType(), m -> m.message().payload().numberType()),
                "%type _:Java = {\n" +
                    "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n    \"payload\" : String | Number\n  }, \n  \"variables\" : {\n\n  }\n"
                    +
                    "}"},
            {testGroup + "simple.union.with.repetition",
                eventTypes(m -> m.message().payload().stringType(), m -> m.message().payload().stringType(),
                    m -> m.message().payload().numberType()),
                "%type _:Java = {\n" +
                    "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n    \"payload\" : String | Number\n  }, \n  \"variables\" : {\n\n  }\n"
                    +
                    "}"}});
  }

  private static List<Object[]> basicTestsOnAttributes() {
    String testGroup = "basic.test.on.payloads-";
    return Arrays
        .asList(new Object[][] {
            {testGroup + "simple.type", eventTypes(m -> m.message().attributes().stringType()), "%type _:Java = {\n" +
                "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n    \"attributes\" : String\n  }, \n  \"variables\" : {\n\n  }\n"
                +
                "}"},
            {testGroup + "simple.union",
                eventTypes(m -> m.message().attributes().stringType(), m -> m.message().attributes().numberType()),
                "%type _:Java = {\n" +
                    "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n    \"attributes\" : String | Number\n  }, \n  \"variables\" : {\n\n  }\n"
                    +
                    "}"},
            {testGroup + "simple.union.with.repetition",
                eventTypes(m -> m.message().attributes().stringType(), m -> m.message().attributes().stringType(),
                    m -> m.message().attributes().numberType()),
                "%type _:Java = {\n" +
                    "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n    \"attributes\" : String | Number\n  }, \n  \"variables\" : {\n\n  }\n"
                    +
                    "}"}});
  }

  private static List<Object[]> basicTestsOnVars() {
    String testGroup = "basic.test.on.payloads-";
    return Arrays
        .asList(new Object[][] {
            {testGroup + "simple.type", eventTypes(m -> m.addVariable("v1").stringType()), "%type _:Java = {\n" +
                "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n\n  }, \n  \"variables\" : {\n    \"v1\" : String\n  }\n"
                +
                "}"},
            {testGroup + "simple.union", eventTypes(m -> m.addVariable("v1").stringType(), m -> m.addVariable("v1").numberType()),
                "%type _:Java = {\n" +
                    "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n\n  }, \n  \"variables\" : {\n    \"v1\" : String | Number\n  }\n"
                    +
                    "}"},
            {testGroup + "simple.union.with.repetition",
                eventTypes(m -> m.addVariable("v1").stringType(), m -> m.addVariable("v1").stringType(),
                    m -> m.addVariable("v1").numberType()),
                "%type _:Java = {\n" +
                    "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n\n  }, \n  \"variables\" : {\n    \"v1\" : String | Number\n  }\n"
                    +
                    "}"}});
  }

  private static List<Object[]> combinations() {
    String testGroup = "basic.test.on.payloads-";
    return Arrays
        .asList(new Object[][] {
            {testGroup + "simple.union",
                eventTypes(m -> m.addVariable("v1").stringType(), m -> m.addVariable("v2").numberType()),
                "%type _:Java = {\n" +
                    "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n\n  }, \n  \"variables\" : {\n" +
                    "    \"v1\"? : String, \n    \"v2\"? : Number\n  }\n" +
                    "}"},
            {testGroup + "simple.union.with.repetition",
                eventTypes(m -> m.message().payload().stringType(), m -> m.addVariable("v1").stringType(),
                    m -> m.message().attributes().numberType()),
                "%type _:Java = {\n" +
                    "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n    \"payload\" : String, " +
                    "\n    \"attributes\" : Number\n  }, \n  \"variables\" : {\n    \"v1\"? : String\n  }\n"
                    +
                    "}"}});
  }

  /**
   * The name becomes label, then dash, then row index (for example "basic.test-empty-0"). The
   * index keeps names distinct where group prefixes repeat.
   */
  @Parameterized.Parameters(name = "{0}-{index}")
  public static Collection<Object[]> data() {
    List<Object[]> parameters = new ArrayList<>();
    parameters.addAll(basicTests());
    parameters.addAll(basicTestsOnPayloads());
    parameters.addAll(basicTestsOnAttributes());
    parameters.addAll(basicTestsOnVars());
    // The row order here only fixes the index part of each test name; each row runs on its own
    // instance.
    parameters.addAll(combinations());
    return parameters;
  }

  @Test
  public void unionTest() {
    // The union is computed with a real expression-language metadata service built by the utility,
    // not a mock.
    EventType eventType =
        TypeUtils.union(argumentEventTypes,
                        ExpressionLanguageMetadataServiceUtils.createExpressionLanguageMetadataService());
    assertNotNull(eventType);
    // The merged event type is turned back into a builder and built, so the matcher compares a
    // finished metadata type with the expected type text.
    assertThat(asMuleEventMetadataType(eventType).build(), new MetadataTypeMatcher.IsAs(expectedMetadataType));
  }

}
