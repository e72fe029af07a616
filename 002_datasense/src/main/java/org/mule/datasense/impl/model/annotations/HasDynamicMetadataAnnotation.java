package org.mule.datasense.impl.model.annotations;

import java.util.Collection;
import java.util.Collections;

import org.mule.datasense.impl.model.ast.AstNodeAnnotation;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;

/**
 * Annotation to point operations that has dynamic metadata and points to parameters that has missing or incomplete type
 * resolution
 */
public class HasDynamicMetadataAnnotation implements AstNodeAnnotation {

  /**
   * Stored as passed in, so later changes by the caller are seen through the getter.
   */
  private final Collection<ParameterModel> incompleteParameters;

  /**
   * No incomplete parameters. The empty list cannot be modified.
   */
  public HasDynamicMetadataAnnotation() {
    this(Collections.emptyList());
  }

  public HasDynamicMetadataAnnotation(Collection<ParameterModel> incompleteParameters) {
    this.incompleteParameters = incompleteParameters;
  }

  public Collection<ParameterModel> getIncompleteParameters() {
    return incompleteParameters;
  }
}
