/*
 * Unit tests for ComponentModelMetadataKeyEnricher, run by Mockito's JUnit runner. Setup builds an
 * anonymous subclass whose abstract enrich hook hands back its input, so the inherited logic runs
 * without any real enrichment. Most tests look up a non-public helper by name and exact parameter
 * types, make it accessible and invoke it on that instance with mocked keys, parameters and ASTs.
 * The last two tests drive the public seven-argument enrich through a mocked metadata provider
 * that reports success or failure.
 */
package org.mule.datasense.impl.phases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasense.api.metadataprovider.DataSenseConfiguration;
import org.mule.datasense.api.metadataprovider.DataSenseMetadataProvider;
import org.mule.datasense.impl.model.annotations.ComponentModelMetadataKeyEnricher;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.operation.InputMapping;
import org.mule.datasense.impl.model.operation.InputParameter;
import org.mule.datasense.impl.model.operation.OperationCall;
import org.mule.metadata.api.builder.StringTypeBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.StringType;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.functional.Either;
import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataFailure;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentParameterAst;
import org.mule.runtime.extension.api.property.MetadataKeyPartModelProperty;

@RunWith(MockitoJUnitRunner.class)
public class ComponentModelMetadataKeyEnricherTest {

  @Mock
  private ComponentAst componentAst;

  @Mock
  private OperationCall operationCall;

  @Mock
  private Location location;

  @Mock
  private DataSenseMetadataProvider dataSenseMetadataProvider;

  @Mock
  private AstNotification astNotification;

  private ComponentModelMetadataKeyEnricher<Object> enricher;

  @Before
  public void setup() {
    // Returning componentModel unchanged is what lets the last two tests assert that the result is
    // the very model passed in.
    enricher = new ComponentModelMetadataKeyEnricher<Object>() {

      @Override
      protected Object enrich(Object componentModel,
                              Map<String, Set<MetadataKey>> metadataKeysByPart, OperationCall operationCall) {
        return componentModel;
      }
    };
  }

  /**
   * One key reporting part name "testPart" goes in, and the helper must return that name from the
   * set.
   */
  @Test
  public void testGetPartName() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
    Set<MetadataKey> metadataKeys = new HashSet<>();
    MetadataKey key = mock(MetadataKey.class);
    when(key.getPartName()).thenReturn("testPart");
    metadataKeys.add(key);

    // getDeclaredMethod matches the exact parameter types, so changing the helper's signature
    // surfaces here as NoSuchMethodException at run time, not as a compile error.
    Method method =
        ComponentModelMetadataKeyEnricher.class.getDeclaredMethod("getPartName",
                                                                  Set.class);
    method.setAccessible(true);

    // invoke returns Object and wraps any exception thrown by the helper in
    // InvocationTargetException, which fails the test.
    String result = (String) method.invoke(enricher, metadataKeys);

    assertEquals("testPart", result);
  }

  @Test
  public void testEnrichAnnotations() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
    Set<MetadataKey> metadataKeys = new HashSet<>();
    MetadataKey key = mock(MetadataKey.class);
    metadataKeys.add(key);

    Method method =
        ComponentModelMetadataKeyEnricher.class.getDeclaredMethod("enrichAnnotations", Set.class, StringTypeBuilder.class,
                                                                  Set.class);
    method.setAccessible(true);

    // With two empty sets and a mocked builder the helper is expected to return null; casting null
    // to String succeeds.
    String result = (String) method.invoke(enricher, new HashSet<>(), mock(StringTypeBuilder.class), new HashSet<>());

    assertNull(result);
  }

  /**
   * Two keys with ids "id1" and "id2" must come back as an array holding exactly those ids.
   */
  @Test
  public void testEnumOfKeyValues() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
    Set<MetadataKey> metadataKeys = new HashSet<>();
    MetadataKey key1 = mock(MetadataKey.class);
    MetadataKey key2 = mock(MetadataKey.class);
    when(key1.getId()).thenReturn("id1");
    when(key2.getId()).thenReturn("id2");
    metadataKeys.add(key1);
    metadataKeys.add(key2);

    Method method =
        ComponentModelMetadataKeyEnricher.class.getDeclaredMethod("enumOfKeyValues", Set.class);
    method.setAccessible(true);

    String[] result = (String[]) method.invoke(enricher, metadataKeys);

    // Both sides are turned into sets because HashSet iteration order is unspecified, so the order
    // of the returned array is not checked.
    assertEquals(new HashSet<>(Arrays.asList("id1", "id2")), new HashSet<>(Arrays.asList(result)));
  }

  /**
   * One explicitly set parameter (isDefaultValue false) named "testParam" holds the right side
   * "testValue"; looking up "testParam" must yield Optional.of("testValue").
   */
  @Test
  public void testFindKeyPartConfiguredValue() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {

    ComponentParameterAst parameter = mock(ComponentParameterAst.class);
    ParameterModel parameterModel = mock(ParameterModel.class);
    when(parameterModel.getName()).thenReturn("testParam");
    when(parameter.getModel()).thenReturn(parameterModel);
    when(parameter.isDefaultValue()).thenReturn(false);
    when(parameter.getValue()).thenReturn(Either.right("testValue"));
    List<ComponentParameterAst> parameters = Collections.singletonList(parameter);
    when(componentAst.getParameters()).thenReturn(parameters);

    Method method =
        ComponentModelMetadataKeyEnricher.class.getDeclaredMethod("findKeyPartConfiguredValue", ComponentAst.class, String.class);
    method.setAccessible(true);

    // The cast is unchecked; a helper returning some other type would fail only when result is
    // used.
    Optional<String> result = (Optional<String>) method.invoke(enricher, componentAst, "testParam");

    assertTrue(result.isPresent());
    assertEquals("testValue", result.get());
  }

  /**
   * The key's part name "testPart" matches the parameter's name, and its id "true" equals the
   * parameter's configured value "true"; the map passed in is expected to gain the whole key set
   * under "testPart".
   */
  @Test
  public void testFilterMetadataKeys() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
    Map<String, Set<MetadataKey>> metadataKeysByPart = new HashMap<>();
    Set<MetadataKey> metadataKeys = new HashSet<>();
    MetadataKey key = mock(MetadataKey.class);
    ComponentParameterAst componentParameterAst = mock(ComponentParameterAst.class);
    when(key.getPartName()).thenReturn("testPart");
    metadataKeys.add(key);
    when(key.getId()).thenReturn("true");
    when(componentAst.getParameters()).thenReturn(Arrays.asList(componentParameterAst));
    when(componentParameterAst.getModel()).thenReturn(mock(ParameterModel.class));
    // getModel() already returns the mock stubbed above, so this call stubs getName on that nested
    // mock.
    when(componentParameterAst.getModel().getName()).thenReturn("testPart");
    when(componentParameterAst.getValue()).thenReturn(Either.right("true"));


    Method method =
        ComponentModelMetadataKeyEnricher.class.getDeclaredMethod("filterMetadataKeys", Map.class, Set.class, ComponentAst.class);
    method.setAccessible(true);

    // The return value is ignored; the check relies on the helper filling metadataKeysByPart in
    // place.
    method.invoke(enricher, metadataKeysByPart, metadataKeys, componentAst);

    assertTrue(metadataKeysByPart.containsKey("testPart"));
    assertEquals(metadataKeys, metadataKeysByPart.get("testPart"));
  }

  /**
   * A String-typed parameter "testParam" has one key in the map under its own name, while the
   * operation's only input mapping is named "name"; the returned function must still map the
   * parameter to a StringType.
   */
  @Test
  public void testGetParameterModelMetadataTypeFunctionStringType() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
    Map<String, Set<MetadataKey>> metadataKeysByPart = new HashMap<>();
    ParameterModel parameterModel = mock(ParameterModel.class);
    InputMapping inputMapping = mock(InputMapping.class);
    MetadataKey metadataKey = mock(MetadataKey.class);

    when(parameterModel.getName()).thenReturn("testParam");
    when(parameterModel.getType()).thenReturn(mock(StringType.class));
    // thenReturn hands back this same Stream on every call, and a Stream can be consumed only
    // once, so the helper may traverse getInputMappings only once per test.
    when(operationCall.getInputMappings()).thenReturn(Stream.of(inputMapping));
    when(inputMapping.getInputParameter()).thenReturn(mock(InputParameter.class));
    when(inputMapping.getInputParameter().getMetadataType()).thenReturn(mock(MetadataType.class));
    when(inputMapping.getInputParameter().getName()).thenReturn("name");

    // getName is already stubbed, so the key set is stored under "testParam", the name the
    // function is later applied to.
    metadataKeysByPart.put(parameterModel.getName(), Collections.singleton(metadataKey));

    Method method =
        ComponentModelMetadataKeyEnricher.class.getDeclaredMethod("getParameterModelMetadataTypeFunction", Map.class, OperationCall.class);
    method.setAccessible(true);

    Function<ParameterModel, MetadataType> function =
        (Function<ParameterModel, MetadataType>) method.invoke(enricher, metadataKeysByPart, operationCall);

    MetadataType result = function.apply(parameterModel);

    assertNotNull(result);
    // A Mockito mock of StringType passes instanceof, so this holds if the function returns the
    // parameter's own stubbed type.
    assertTrue(result instanceof StringType);
  }

  /**
   * Key enrichment is on and the provider succeeds with one key under category "temp"; the
   * component's only parameter carries a key-part property of order 1, and enrich must return the
   * same model.
   */
  @Test
  public void testEnrichMetadataResultSuccess() {
    ComponentModel componentModel = mock(ComponentModel.class);
    ParameterModel parameterModel = mock(ParameterModel.class);
    MetadataResult metadataResult = mock(MetadataResult.class);
    Map<String, Set<MetadataKey>> map = new HashMap<>();
    map.put("temp", new HashSet<>(Arrays.asList(mock(MetadataKey.class))));
    MetadataKeysContainer metadataKeysContainer = mock(MetadataKeysContainer.class);
    Optional<DataSenseConfiguration> dataSenseConfigurationOptional = Optional.of(mock(DataSenseConfiguration.class));
    when(dataSenseConfigurationOptional.get().isKeyEnrichment()).thenReturn(true);
    when(dataSenseMetadataProvider.getMetadataKeys(any())).thenReturn(metadataResult);
    when(metadataResult.isSuccess()).thenReturn(true);
    when(metadataResult.get()).thenReturn(metadataKeysContainer);
    when(metadataKeysContainer.getKeysByCategory()).thenReturn(map);
    when(componentAst.getModel(ComponentModel.class)).thenReturn(Optional.of(componentModel));
    when(componentModel.getAllParameterModels()).thenReturn(Arrays.asList(parameterModel));
    // any() makes getModelProperty return the key-part property for whatever property class is
    // asked for.
    when(parameterModel.getModelProperty(any())).thenReturn(Optional.of(new MetadataKeyPartModelProperty(1)));

    Object result = enricher.enrich(componentModel,
                        componentAst,
                        operationCall,
                        location,
                        dataSenseMetadataProvider,
                        astNotification,
                        dataSenseConfigurationOptional);

    assertNotNull(result);
    assertEquals(componentModel, result);
  }

  /**
   * Same setup as the success case, but the provider result fails with one component-level failure
   * built from a RuntimeException; enrich must still return the model rather than throw.
   */
  @Test
  public void testEnrichMetadataResultFalse() {
    ComponentModel componentModel = mock(ComponentModel.class);
    ParameterModel parameterModel = mock(ParameterModel.class);
    MetadataResult metadataResult = mock(MetadataResult.class);
    MetadataFailure metadataFailure = MetadataFailure.Builder.newFailure(new RuntimeException("Test Exception")).onComponent();
    Map<String, Set<MetadataKey>> map = new HashMap<>();
    map.put("temp", new HashSet<>(Arrays.asList(mock(MetadataKey.class))));
    Optional<DataSenseConfiguration> dataSenseConfigurationOptional = Optional.of(mock(DataSenseConfiguration.class));
    when(dataSenseConfigurationOptional.get().isKeyEnrichment()).thenReturn(true);
    when(dataSenseMetadataProvider.getMetadataKeys(any())).thenReturn(metadataResult);
    when(metadataResult.isSuccess()).thenReturn(false);
    when(metadataResult.getFailures()).thenReturn(Arrays.asList(metadataFailure));
    // The component location is read only on this failure path, and the strict runner would report
    // the stub if that path stopped reading it.
    when(componentAst.getLocation()).thenReturn(mock(ComponentLocation.class));
    when(componentAst.getModel(ComponentModel.class)).thenReturn(Optional.of(componentModel));
    when(componentModel.getAllParameterModels()).thenReturn(Arrays.asList(parameterModel));
    when(parameterModel.getModelProperty(any())).thenReturn(Optional.of(new MetadataKeyPartModelProperty(1)));
    Object result = enricher.enrich(componentModel,
                        componentAst,
                        operationCall,
                        location,
                        dataSenseMetadataProvider,
                        astNotification,
                        dataSenseConfigurationOptional);

    assertNotNull(result);
    assertEquals(componentModel, result);
  }
}
