/*
 * Checks that TypeUtils.asMuleEventMetadataType can rebuild an event type from an equivalent type,
 * run once per shape supplied by data(). Each case is a consumer that fills a fresh
 * MuleEventMetadataTypeBuilder with any mix of payload, attributes and variables. One test
 * converts the built type directly. The other first writes it as DataWeave type text and loads it
 * back. Both compare the result against the original's TypesHelper.toString form through the IsAs
 * matcher.
 */
package org.mule.datasense.impl.ast2.test.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.mule.datasense.impl.model.types.TypeUtils.asMuleEventMetadataType;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;
import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.datasense.impl.util.ExpressionLanguageMetadataServiceUtils;
import org.mule.datasense.impl.util.matchers.MetadataTypeMatcher.IsAs;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.builder.TypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.dw.DwTypeWriter;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;

@RunWith(Parameterized.class)
public class AsMuleEventMetadataTypeTest {

  /**
   * Filled into a MuleEventMetadataTypeBuilder by each test; the data rows hold consumers cast to
   * Consumer<MuleEventMetadataTypeBuilder>.
   */
  private final Consumer<TypeBuilder> typeBuilderConsumer;

  public AsMuleEventMetadataTypeTest(String name, Consumer<TypeBuilder> typeBuilderConsumer) {
    this.typeBuilderConsumer = typeBuilderConsumer;
  }

  @Parameters(name = "{0}")
  public static Collection<Object[]> data() {
    // Rows range from an untouched builder ("empty") to the full "muleevent" shape, so conversion
    // is checked with and without the message part and with zero or two variables.
    return Arrays.asList(new Object[][] {
        {"empty", (Consumer<MuleEventMetadataTypeBuilder>) muleEventMetadataTypeBuilder -> {
        }},
        {"payload",
            (Consumer<MuleEventMetadataTypeBuilder>) muleEventMetadataTypeBuilder -> muleEventMetadataTypeBuilder.message().payload()
                .stringType()},
        {"attributes",
            (Consumer<MuleEventMetadataTypeBuilder>) muleEventMetadataTypeBuilder -> muleEventMetadataTypeBuilder.message()
                .attributes().stringType()},
        {"payloadWithAttributes", (Consumer<MuleEventMetadataTypeBuilder>) muleEventMetadataTypeBuilder -> {
          muleEventMetadataTypeBuilder.message().payload().stringType();
          muleEventMetadataTypeBuilder.message().attributes().stringType();
        }},
        {"variables", (Consumer<MuleEventMetadataTypeBuilder>) muleEventMetadataTypeBuilder -> {
          // Two variables of different kinds check that each name keeps its own type rather than
          // sharing one.
          muleEventMetadataTypeBuilder.addVariable("var1").stringType();
          muleEventMetadataTypeBuilder.addVariable("var2").numberType();
        }},
        {"muleevent", (Consumer<MuleEventMetadataTypeBuilder>) muleEventMetadataTypeBuilder -> {
          muleEventMetadataTypeBuilder.message().payload().stringType();
          muleEventMetadataTypeBuilder.message().attributes().stringType();
          muleEventMetadataTypeBuilder.addVariable("var1").stringType();
          muleEventMetadataTypeBuilder.addVariable("var2").numberType();
        }},
    });
  }

  @Test
  public void test() {
    MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = new MuleEventMetadataTypeBuilder();
    typeBuilderConsumer.accept(muleEventMetadataTypeBuilder);
    MuleEventMetadataType muleEventMetadataType = muleEventMetadataTypeBuilder.build();
    // An empty Optional means the conversion rejected a type built as an event, so it fails the
    // test.
    MuleEventMetadataType newMuleEventMetadataType = asMuleEventMetadataType(muleEventMetadataType).orElseThrow(AssertionError::new);

    // The expected value is the original type's string form, so any change made by the conversion
    // shows up as a mismatch.
    assertThat(newMuleEventMetadataType, new IsAs(TypesHelper.toString(muleEventMetadataType)));
  }

  @Test
  public void testUsingWeaveSerialization() {
    MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = new MuleEventMetadataTypeBuilder();
    typeBuilderConsumer.accept(muleEventMetadataTypeBuilder);
    MuleEventMetadataType muleEventMetadataType = muleEventMetadataTypeBuilder.build();
    MuleEventMetadataType newMuleEventMetadataType = createMetadataType(muleEventMetadataType);

    assertThat(newMuleEventMetadataType, new IsAs(TypesHelper.toString(muleEventMetadataType)));
  }

  private MuleEventMetadataType createMetadataType(MuleEventMetadataType muleEventMetadataType) {
    DwTypeWriter dwTypeWriter = new DwTypeWriter(ExpressionLanguageMetadataServiceUtils.createExpressionLanguageMetadataService());

    final String aType = "aType";
    // The same name must be passed to typeLoader.load below, or the load finds nothing.
    String serialized = dwTypeWriter.write(muleEventMetadataType, aType);

    TypeLoader typeLoader =
        ExpressionLanguageMetadataServiceUtils.createExpressionLanguageMetadataService().createTypeLoader(serialized, MetadataFormat.JAVA);

    // A missing type here means the written text did not declare "aType"; IllegalArgumentException
    // fails the run.
    MetadataType newMetadataType = typeLoader.load("aType").orElseThrow(IllegalArgumentException::new);
    // Confirms the loaded type is a generic structure rather than a MessageMetadataType, so
    // asMuleEventMetadataType has to rebuild the event from its shape.
    assertFalse(newMetadataType instanceof MessageMetadataType);

    return asMuleEventMetadataType(newMetadataType).orElseThrow(AssertionError::new);
  }

}
