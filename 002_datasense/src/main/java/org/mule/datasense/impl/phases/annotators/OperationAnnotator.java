package org.mule.datasense.impl.phases.annotators;

import java.util.stream.Stream;

/**
 * Fills the operation call of an operation. The static step reads the operation model of the DSL
 * and marks dynamic operations, the dynamic step then asks the metadata provider for the resolved
 * model, and the customizer applies any declared operation type last.
 */
public class OperationAnnotator extends BaseCompositeAnnotator {

  public OperationAnnotator() {
    super(Stream.<Annotator>of(new StaticDslOperationAnnotator(), new DynamicOperationAnnotator(),
                              new OperationCallCustomizerAnnotator()));
  }
}
