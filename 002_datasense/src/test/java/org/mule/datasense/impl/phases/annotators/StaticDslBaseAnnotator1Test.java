/*
 * Exercises the nested operation-call visitor with Mockito mocks of a component AST and its
 * models, then checks which name and errors it passes to the mocked OperationCallBuilder. setUp
 * creates the annotated mocks first and only then builds the visitor around the builder mock. It
 * also chains the operation model to one output model and one metadata type. The dynamic test
 * forces the visitor's hasDynamicType field through reflection and gives the component one dynamic
 * parameter before visiting, while the source test supplies a SourceModel lookup instead of an
 * operation one.
 */
package org.mule.datasense.impl.phases.annotators;

import static org.junit.Assert.assertFalse;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.JUnit4;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.datasense.impl.model.operation.OperationCallBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.functional.Either;
import org.mule.runtime.api.meta.model.OutputModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentParameterAst;

@RunWith(JUnit4.class)
public class StaticDslBaseAnnotator1Test {

  /**
   * Rebuilt in setUp before every test, so a flag written by reflection in one test never carries
   * into another.
   */
  private StaticDslBaseAnnotator.OperationCallDslElementModelVisitor visitor;
  @Mock
  private OperationCallBuilder operationCallBuilder;
  @Mock
  private ComponentAst componentAst;
  @Mock
  private OperationModel operationModel;
  @Mock
  private OutputModel outputModel;
  @Mock
  private MetadataType metadataType;

  @Before
  public void setUp() {
    // Must run before the visitor is built; otherwise the operationCallBuilder field is still null
    // when it is handed to the constructor.
    MockitoAnnotations.initMocks(this);
    visitor = new StaticDslBaseAnnotator.OperationCallDslElementModelVisitor(operationCallBuilder);
    when(operationModel.getOutput()).thenReturn(outputModel);
    // Output and output attributes share one OutputModel mock, so both resolve to the same
    // metadataType.
    when(operationModel.getOutputAttributes()).thenReturn(outputModel);
    when(outputModel.getType()).thenReturn(metadataType);
  }

  @Test
  public void testVisitOperationModel_SetsNameAndErrors() {
    // Mock behaviors
    when(componentAst.getModel(OperationModel.class)).thenReturn(Optional.of(operationModel));
    when(operationModel.getName()).thenReturn("TestOperation");
    when(operationModel.getOutput()).thenReturn(outputModel);
    when(outputModel.getType()).thenReturn(metadataType);

    // Call the method under test
    visitor.visitOperationModel(componentAst);

    // Verify interactions
    verify(operationCallBuilder).name("TestOperation");
    // The expected argument is read from the unstubbed operationModel mock, so it is Mockito's
    // default empty value, and the check passes when the visitor hands errors an equal value.
    verify(operationCallBuilder).errors(operationModel.getErrorModels());
  }

  @Test
  public void testVisitOperationModel_Dynamic() throws IllegalAccessException, NoSuchFieldException {
    // Mock behaviors
    when(componentAst.getModel(OperationModel.class)).thenReturn(Optional.of(operationModel));
    when(operationModel.getName()).thenReturn("TestOperation");
    when(operationModel.getOutput()).thenReturn(outputModel);
    when(outputModel.getType()).thenReturn(metadataType);
    when(outputModel.hasDynamicType()).thenReturn(true);

    // getDeclaredField throws NoSuchFieldException if the field is renamed, which is why the test
    // method declares it, and setAccessible lets the write go through regardless of the field's
    // access modifier.
    Field hasDynamic = StaticDslBaseAnnotator.OperationCallDslElementModelVisitor.class.getDeclaredField("hasDynamicType");
    hasDynamic.setAccessible(true);
    // The visit starts with hasDynamicType already true rather than relying on the visit to set
    // it.
    hasDynamic.set(visitor, true);

    ComponentParameterAst componentParameterAst = mock(ComponentParameterAst.class);
    when(componentAst.getParameters()).thenReturn(Arrays.asList(componentParameterAst));
    when(componentParameterAst.getModel()).thenReturn(mock(ParameterModel.class));
    // getModel() here returns the ParameterModel mock stubbed on the line above, so this stubs
    // hasDynamicType on that same mock.
    when(componentParameterAst.getModel().hasDynamicType()).thenReturn(true);
    // The parameter value is a right-hand Either holding the integer 1, with no left side.
    when(componentParameterAst.getValue())
        .thenReturn(Either.right(1));

    // Call the method under test
    visitor.visitOperationModel(componentAst);

    // Verify interactions
    verify(operationCallBuilder).name("TestOperation");
    verify(operationCallBuilder).errors(operationModel.getErrorModels());
  }

  @Test
  public void testHasDynamicType_InitiallyFalse() {
    // Assert initial state
    assertFalse(visitor.isHasDynamicType());
  }

  @Test
  public void testVisitSourceModel() {
    // Mock necessary objects and behaviors
    SourceModel sourceModel = mock(SourceModel.class);
    when(componentAst.getModel(SourceModel.class)).thenReturn(Optional.of(sourceModel));
    when(sourceModel.getName()).thenReturn("TestOperation");
    when(sourceModel.getOutput()).thenReturn(outputModel);
    when(outputModel.getType()).thenReturn(metadataType);
    when(outputModel.hasDynamicType()).thenReturn(true);
    when(sourceModel.getOutputAttributes()).thenReturn(outputModel);

    // Call the method under test
    visitor.visitSourceModel(componentAst);

    // Verify interactions
    verify(operationCallBuilder).name("TestOperation");
    // The expected errors value again comes from operationModel rather than sourceModel; both
    // mocks are unstubbed here, so the check compares Mockito default values.
    verify(operationCallBuilder).errors(operationModel.getErrorModels());
  }

}
