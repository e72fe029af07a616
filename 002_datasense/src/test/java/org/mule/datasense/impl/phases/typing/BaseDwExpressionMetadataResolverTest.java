package org.mule.datasense.impl.phases.typing;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.util.ExpressionLanguageMetadataServiceUtils;
import org.mule.datasense.impl.util.LogSupport;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;
import org.mule.metadata.message.api.el.TypeBindings;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

/**
 * Base test cases testing the {@link ExpressionLanguageMetadataService} created by
 * {@link ExpressionLanguageMetadataServiceUtils}.
 */
public class BaseDwExpressionMetadataResolverTest implements LogSupport {

  /**
   * Binding variables used while resolving the output type of an expression
   */
  private TypeBindings typeBindings;

  /**
   * The service enabling the DataSense metadata evaluation
   */
  private ExpressionLanguageMetadataService expressionLanguageMetadataService;

  /**
   * Runs before each test, so every case gets empty bindings and a new service with no state
   * carried over.
   */
  @Before
  public void init() {
    // Starts with no bindings. The output check adds the input event type to these through
    // TypeUtils.buildTypeBindings.
    this.typeBindings = TypeBindings.builder().build();
    this.expressionLanguageMetadataService = ExpressionLanguageMetadataServiceUtils.createExpressionLanguageMetadataService();
  }

  /**
   * Asserts that the given DataWeave expression resolves to the expected input event type.
   *
   * @param expression the DataWeave transformation script being used on the test case.
   * @param muleEventMetadataTypeBuilder the builder of the expected event type.
   * @param mockInput the output type the expression must produce.
   */
  void verifyExpectedEventTypeForProvidedScript(String expression, MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder,
                                                MetadataType mockInput) {
    // The service writes the input event type that the expression requires into this builder. It
    // is then compared with the caller's builder.
    final MuleEventMetadataTypeBuilder expectedEventMetadataTypeBuilder = new MuleEventMetadataTypeBuilder();
    expressionLanguageMetadataService.getInputType(expression, mockInput, expectedEventMetadataTypeBuilder,
                                                   new ExpressionLanguageMetadataService.MessageCallback() {

                                                     // Warnings and errors are discarded here. A script
                                                     // that fails to resolve shows up only as a type
                                                     // mismatch in the assertion below.
                                                     @Override
                                                     public void warning(String s, ExpressionLanguageMetadataService.MessageLocation messageLocation) {}

                                                     @Override
                                                     public void error(String s, ExpressionLanguageMetadataService.MessageLocation messageLocation) {}
                                                   });
    // Both builders are built only at this point and compared with equals, so field order and
    // content must match.
    assertEquals(muleEventMetadataTypeBuilder.build(), expectedEventMetadataTypeBuilder.build());
  }

  /**
   * Asserts that the given DataWeave expression returns the expected {@link MetadataType} for the
   * transformation, used as the static evaluation of the DataWeave expression declared on {@code expression}.
   *
   * @param expression the DataWeave transformation script being used on the test case.
   * @param inputEventTypeBuilder the event type we must add previous to try to resolve the output.
   * @param expectedOutputTypeBuilder the builder to create the expected metadata type resolved.
   */
  void verifyExpectedOutputForProvidedExpression(String expression, MuleEventMetadataTypeBuilder inputEventTypeBuilder,
                                                 BaseTypeBuilder expectedOutputTypeBuilder) {
    // The input event type is built first and merged into the shared bindings before the
    // expression is typed.
    final MetadataType outputType =
        expressionLanguageMetadataService.getOutputType(TypeUtils.buildTypeBindings(inputEventTypeBuilder.build(), typeBindings),
                                                        expression,
                                                        new ExpressionLanguageMetadataService.MessageCallback() {

                                                          // Messages are dropped as in the input check, so
                                                          // resolution problems surface only through the
                                                          // returned type.
                                                          @Override
                                                          public void warning(String s,
                                                                              ExpressionLanguageMetadataService.MessageLocation messageLocation) {}

                                                          @Override
                                                          public void error(String s,
                                                                            ExpressionLanguageMetadataService.MessageLocation messageLocation) {}
                                                        });
    final MetadataType metadataType = expectedOutputTypeBuilder.build();
    // Expected value first, so JUnit reports the built type as expected and the resolved one as
    // actual.
    assertEquals(metadataType, outputType);
  }

}
