/*
 * Drives FunctionBindingsAnnotator's non-public registerExtensionFunctions through reflection,
 * with one mocked extension that exposes one function taking a single parameter. The test passes
 * as long as the call completes without throwing; the builder's contents are not asserted
 * afterwards.
 */
package org.mule.datasense.impl.phases.annotators;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.el.TypeBindings;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.OutputModel;
import org.mule.runtime.api.meta.model.XmlDslModel;
import org.mule.runtime.api.meta.model.function.FunctionModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;

/**
 * The runner initialises Mockito for each test method, and setUp gives every test its own
 * annotator.
 */
@RunWith(MockitoJUnitRunner.class)
public class FunctionBindingsAnnotatorTest {

  FunctionBindingsAnnotator annotator;

  @Before
  public void setUp() {
    annotator = new FunctionBindingsAnnotator();
  }

  @Test
  public void testRegisterExtensionFunctions() throws NoSuchMethodException, InvocationTargetException,
      IllegalAccessException {

    // Use reflection to access the non-public method
    Method method = FunctionBindingsAnnotator.class.getDeclaredMethod("registerExtensionFunctions", TypeBindings.Builder.class,
                                                                      Set.class);
    // Lookup is by the exact parameter types, so a changed signature fails with
    // NoSuchMethodException; setAccessible lets invoke call the method despite its access
    // modifier.
    method.setAccessible(true);

    // Mock dependencies
    ExtensionModel extensionModel = mock(ExtensionModel.class);
    // A real builder rather than a mock, so any calls the method makes on it run actual builder
    // code.
    TypeBindings.Builder builder = new TypeBindings.Builder();
    FunctionModel functionModel = mock(FunctionModel.class);
    ParameterModel parameterModel = mock(ParameterModel.class);
    List<ParameterModel> parameterModels = Arrays.asList(parameterModel);

    when(functionModel.getAllParameterModels()).thenReturn(parameterModels);
    when(functionModel.getOutput()).thenReturn(mock(OutputModel.class));

    Set<ExtensionModel> extensionModels = new HashSet<>(Arrays.asList(extensionModel));
    when(extensionModel.getFunctionModels()).thenReturn(Arrays.asList(functionModel));
    when(parameterModel.getName()).thenReturn("name");
    when(parameterModel.getType()).thenReturn(mock(MetadataType.class));
    // The extension's XML DSL model is a real instance built with prefix "prefix", so reading its
    // prefix returns that value rather than a mock default.
    when(extensionModel.getXmlDslModel()).thenReturn(XmlDslModel.builder().setPrefix("prefix").build());

    // Invoke the method
    method.invoke(annotator, builder, extensionModels);
  }
}
