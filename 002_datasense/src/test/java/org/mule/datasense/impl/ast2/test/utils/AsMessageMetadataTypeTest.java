/*
 * Parameterized tests that check TypeUtils.asMessageMetadataType turns a message type into one
 * that matches the original. Each of four cases fills a MessageMetadataTypeBuilder with nothing, a
 * string payload, string attributes, or both. Each case runs two tests: a direct conversion, and a
 * conversion after the type is written as DataWeave text and loaded back. Both compare the result
 * with the IsAs matcher against the TypesHelper text of the original type.
 */
package org.mule.datasense.impl.ast2.test.utils;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertThat;
import static org.mule.datasense.impl.util.ExpressionLanguageMetadataServiceUtils.createExpressionLanguageMetadataService;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.datasense.impl.util.matchers.MetadataTypeMatcher.IsAs;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.builder.TypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.dw.DwTypeWriter;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.metadata.message.api.MessageMetadataTypeBuilder;

@RunWith(Parameterized.class)
public class AsMessageMetadataTypeTest {

  private final String name;
  private final Consumer<TypeBuilder> typeBuilderConsumer;

  public AsMessageMetadataTypeTest(String name, Consumer<TypeBuilder> typeBuilderConsumer) {
    this.name = name;
    this.typeBuilderConsumer = typeBuilderConsumer;
  }

  /**
   * The label at index 0 names each run, and the consumer at index 1 is applied to a new builder
   * in both tests.
   */
  @Parameters(name="{0}")
  public static Collection<Object[]> data() {
    return Arrays.asList(new Object[][] {
        { "empty", (Consumer<MessageMetadataTypeBuilder>) messageMetadataTypeBuilder -> {
        } },

        { "payload", (Consumer<MessageMetadataTypeBuilder>) messageMetadataTypeBuilder -> messageMetadataTypeBuilder.payload().stringType() },

        { "attributes", (Consumer<MessageMetadataTypeBuilder>) messageMetadataTypeBuilder -> messageMetadataTypeBuilder.attributes().stringType() },

        { "payloadWithAttributes", (Consumer<MessageMetadataTypeBuilder>) messageMetadataTypeBuilder -> {
          messageMetadataTypeBuilder.payload().stringType();
          messageMetadataTypeBuilder.attributes().stringType();
        } }
    });
  }

  @Test
  public void test() {
    MessageMetadataTypeBuilder messageMetadataTypeBuilder = new MessageMetadataTypeBuilder();
    // The consumer fills the builder; for "empty" it does nothing, so the built message type has
    // neither payload nor attributes set.
    typeBuilderConsumer.accept(messageMetadataTypeBuilder);
    MessageMetadataType messageMetadataType = messageMetadataTypeBuilder.build();

    // An empty Optional from the conversion fails the test with an AssertionError.
    MessageMetadataType newMessageMetadataType = TypeUtils.asMessageMetadataType(messageMetadataType).orElseThrow(AssertionError::new);
    assertThat(newMessageMetadataType, new IsAs(TypesHelper.toString(messageMetadataType)));
  }

  @Test
  public void testUsingWeaveSerialization() {
    MessageMetadataTypeBuilder messageMetadataTypeBuilder = new MessageMetadataTypeBuilder();
    typeBuilderConsumer.accept(messageMetadataTypeBuilder);
    MessageMetadataType messageMetadataType = messageMetadataTypeBuilder.build();

    MessageMetadataType newMessageMetadataType = createMetadataType(messageMetadataType);
    assertThat(newMessageMetadataType, new IsAs(TypesHelper.toString(messageMetadataType)));
  }

  private MessageMetadataType createMetadataType(MessageMetadataType messageMetadataType) {
    DwTypeWriter dwTypeWriter = new DwTypeWriter(createExpressionLanguageMetadataService());

    // The type is written under this label and loaded back by the same label, so the two must
    // match.
    String name = "aType";
    String serialized = dwTypeWriter.write(messageMetadataType, name);

    TypeLoader typeLoader = createExpressionLanguageMetadataService().createTypeLoader(serialized, MetadataFormat.JAVA);
    // load yields an Optional; if the text holds no type of that name, the test fails with
    // IllegalArgumentException.
    MetadataType newMetadataType = typeLoader.load(name).orElseThrow(IllegalArgumentException::new);

    // The loaded type must no longer be a MessageMetadataType, so the conversion below runs on a
    // plain type rather than on an instance that is already of the message class.
    assertThat(newMetadataType instanceof MessageMetadataType, is(false));

    return TypeUtils.asMessageMetadataType(newMetadataType).orElseThrow(AssertionError::new);
  }
}
