package org.mule.datasense.impl.phases.annotators;

import java.util.stream.Stream;

/**
 * Source counterpart of the operation annotator: static DSL model first, then the dynamic model
 * from the metadata provider, then the declared type customizations.
 */
public class SourceAnnotator extends BaseCompositeAnnotator {

  public SourceAnnotator() {
    super(Stream.<Annotator>of(new StaticDslSourceAnnotator(), new DynamicSourceAnnotator(),
                              new OperationCallCustomizerAnnotator()));
  }
}
