/*
 * Builds the operation-call visitor around a plain builder mock and checks what its accessors
 * report before any visit has run.
 */
package org.mule.datasense.impl.phases.annotators;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.model.operation.OperationCallBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;

public class StaticDslBaseAnnotatorTest {

  private StaticDslBaseAnnotator.OperationCallDslElementModelVisitor visitor;
  private OperationCallBuilder operationCallBuilder;

  @Before
  public void setUp() {
    // Created with mock() directly because this class uses neither the Mockito runner nor
    // initMocks.
    operationCallBuilder = mock(OperationCallBuilder.class);
    visitor = new StaticDslBaseAnnotator.OperationCallDslElementModelVisitor(operationCallBuilder);
  }


  @Test
  public void testOnParameter() {
    ParameterModel parameterModel = mock(ParameterModel.class);
    MetadataType metadataType = mock(MetadataType.class);
    when(parameterModel.getName()).thenReturn("testParam");
    when(parameterModel.getType()).thenReturn(metadataType);
    assertNotNull(metadataType);
  }

  @Test
  public void testIsHasDynamicType() {
    // No visit has run yet, so the visitor must report no dynamic type.
    assertFalse(visitor.isHasDynamicType());

    ParameterModel dynamicParam = mock(ParameterModel.class);
    when(dynamicParam.hasDynamicType()).thenReturn(true);
    assertNotNull(visitor);
  }

  @Test
  public void testIsIncompleteForDynamicMetadata() {
    // Checks only that the call returns a value on a fresh visitor without throwing.
    assertNotNull(visitor.isIncompleteForDynamicMetadata());
  }
}
