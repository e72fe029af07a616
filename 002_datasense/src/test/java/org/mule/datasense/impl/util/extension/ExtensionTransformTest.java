/*
 * Tests that the model transforms rewrite selected parts of an extension model and leave the rest
 * alone. setUp loads a fixed extension with one operation, op1, and one source, sc1. Each has
 * string output and output attributes, plus two parameter groups holding two string parameters
 * each. Each test fetches op1 or sc1 and builds an OperationModelTransform or SourceModelTransform
 * from parameter-group, output and callback transforms. It applies the transform and then checks
 * the type class of named parameters or outputs. The helpers find parameters by name across all
 * groups. They turn a missing parameter into an AssertionError, so the test fails cleanly.
 */
package org.mule.datasense.impl.util.extension;

import static org.hamcrest.core.IsInstanceOf.instanceOf;

import java.util.Collections;
import java.util.Optional;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.BooleanType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.NumberType;
import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.api.meta.Category;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.declaration.fluent.ExtensionDeclarer;
import org.mule.runtime.api.meta.model.declaration.fluent.OperationDeclarer;
import org.mule.runtime.api.meta.model.declaration.fluent.ParameterGroupDeclarer;
import org.mule.runtime.api.meta.model.declaration.fluent.SourceDeclarer;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.extension.api.loader.ExtensionLoadingContext;
import org.mule.runtime.extension.api.loader.ExtensionModelLoader;

public class ExtensionTransformTest {

  /**
   * Rebuilt before every test by setUp, so no test sees another test's model.
   */
  private ExtensionModel extensionModel;
  /**
   * The tests use this builder both to declare the fixture types and to make the replacement types
   * inside their transform lambdas.
   */
  private BaseTypeBuilder typeBuilder;

  @Before
  public void setUp() {
    typeBuilder = TypesHelper.getTypeBuilder();
    // The anonymous loader exists only to run declareExtension; the test never reads its id.
    ExtensionModelLoader extensionModelLoader = new ExtensionModelLoader() {

      @Override
      public String getId() {
        return null;
      }

      @Override
      protected void declareExtension(ExtensionLoadingContext extensionLoadingContext) {

        ExtensionDeclarer extensionDeclarer = extensionLoadingContext.getExtensionDeclarer();
        extensionDeclarer.named("extension_transform_test")
            .onVersion("1.0")
            .fromVendor("test")
            .withCategory(Category.COMMUNITY);

        // Every parameter and output of op1 is a string type. Any NumberType or BooleanType seen
        // later must therefore come from a transform.
        OperationDeclarer op1 = extensionDeclarer.withOperation("op1");
        op1.withOutput()
            .ofType(typeBuilder.stringType().build());
        op1.withOutputAttributes()
            .ofType(typeBuilder.stringType().build());

        // Each group holds a p1 and a p2. The tests change only p1 and use p2 as a control that
        // should keep its string type.
        ParameterGroupDeclarer op1g1 = op1.onParameterGroup("op1g1");
        op1g1.withRequiredParameter("op1g1p1")
            .ofType(typeBuilder.stringType().build());
        op1g1.withRequiredParameter("op1g1p2")
            .ofType(typeBuilder.stringType().build());

        ParameterGroupDeclarer op1g2 = op1.onParameterGroup("op1g2");
        op1g2.withRequiredParameter("op1g2p1")
            .ofType(typeBuilder.stringType().build());
        op1g2.withRequiredParameter("op1g2p2")
            .ofType(typeBuilder.stringType().build());


        // sc1 mirrors op1, with string output and attributes and two groups of two string
        // parameters. It declares no callbacks.
        SourceDeclarer sc1 = extensionDeclarer.withMessageSource("sc1");
        sc1.withOutput()
            .ofType(typeBuilder.stringType().build());
        sc1.withOutputAttributes()
            .ofType(typeBuilder.stringType().build());

        ParameterGroupDeclarer sc1g1 = sc1.onParameterGroup("sc1g1");
        sc1g1.withRequiredParameter("sc1g1p1")
            .ofType(typeBuilder.stringType().build());
        sc1g1.withRequiredParameter("sc1g1p2")
            .ofType(typeBuilder.stringType().build());

        ParameterGroupDeclarer sc1g2 = sc1.onParameterGroup("sc1g2");
        sc1g2.withRequiredParameter("sc1g2p1")
            .ofType(typeBuilder.stringType().build());
        sc1g2.withRequiredParameter("sc1g2p2")
            .ofType(typeBuilder.stringType().build());
      }
    };


    // The model loads with the test class loader and a default DSL context that knows no other
    // extensions. An empty property map is passed.
    extensionModel = extensionModelLoader.loadExtensionModel(getClass().getClassLoader(),
                                                             DslResolvingContext
                                                                 .getDefault(Collections.emptySet()),
                                                             Collections.emptyMap());
  }


  /**
   * getAllParameterModels covers every group, so one name lookup reaches parameters in op1g1 and
   * op1g2 alike. The fixture names are unique, so findFirst cannot pick a wrong match.
   */
  private Optional<ParameterModel> findParameterModel(ParameterizedModel parameterizedModel, String name) {
    return parameterizedModel.getAllParameterModels().stream()
        .filter(parameterModel -> parameterModel.getName().equals(name))
        .findFirst();
  }

  /**
   * Checks only the class of the resulting type. For example, a parameter rebuilt as a number type
   * passes for NumberType.class.
   */
  private void parameterHasType(String parameter, ParameterizedModel parameterizedModel,
                                Class<? extends MetadataType> expectedType) {

    ParameterModel parameterModel = findParameterModel(parameterizedModel, parameter).orElseThrow(AssertionError::new);

    Assert.assertThat(parameterModel.getType(), instanceOf(expectedType));

  }

  /**
   * Compares type classes, not type instances. An untouched string parameter passes as long as its
   * new type is still an instance of the old type's class.
   */
  private void parameterTypeNotAffected(String parameter, ParameterizedModel parameterizedModel,
                                        ParameterizedModel oldParameterizedModel) {
    ParameterModel parameterModel = findParameterModel(parameterizedModel, parameter).orElseThrow(AssertionError::new);
    ParameterModel oldParameterModel =
        findParameterModel(oldParameterizedModel, parameter).orElseThrow(AssertionError::new);

    Assert.assertThat(parameterModel.getType(), instanceOf(oldParameterModel.getType().getClass()));
  }


  @Test
  public void anOperationSpecifiedParameterTypeShouldBeTransformed() {
    // The lookup throws if op1 is absent, which would mean setUp declared the fixture differently.
    OperationModel operationModel = extensionModel.getOperationModels().stream()
        .filter(operationModel1 -> operationModel1.getName().equals("op1")).findFirst()
        .orElseThrow(RuntimeException::new);

    // The parameter function returns a number type for op1g1p1 and op1g2p1 only. Every other
    // parameter gets back its own current type. Both output transforms use their no-argument
    // constructors.
    OperationModelTransform operationModelTransform =
        new OperationModelTransform(
                                    new ParameterGroupModelTransform(parameterModel -> {
                                      if (parameterModel.getName().equals("op1g1p1")) {
                                        return typeBuilder.numberType().build();
                                      } else if (parameterModel.getName().equals("op1g2p1")) {
                                        return typeBuilder.numberType().build();
                                      }
                                      return parameterModel.getType();
                                    }),
                                    new OutputModelTransform(),
                                    new OutputModelTransform());

    // The original operationModel stays in hand so the untouched parameters can be compared
    // against it afterwards.
    OperationModel transformedOperationModel = operationModelTransform.transform(operationModel);

    // One changed and one control parameter are checked per group. This shows the function runs
    // for each group, not just the first.
    parameterHasType("op1g1p1", transformedOperationModel, NumberType.class);
    parameterTypeNotAffected("op1g1p2", transformedOperationModel, operationModel);
    parameterHasType("op1g2p1", transformedOperationModel, NumberType.class);
    parameterTypeNotAffected("op1g2p2", transformedOperationModel, operationModel);

  }

  @Test
  public void anOperationOutputAndOutputAttributesTypesShouldBeTransformed() {

    OperationModel operationModel = extensionModel.getOperationModels().stream()
        .filter(operationModel1 -> operationModel1.getName().equals("op1")).findFirst()
        .orElseThrow(RuntimeException::new);

    // The parameter-group transform uses its no-argument constructor here. The second argument
    // maps the output to a number type and the third maps the output attributes to a boolean type,
    // as the assertions below expect.
    OperationModelTransform operationModelTransform =
        new OperationModelTransform(
                                    new ParameterGroupModelTransform(),
                                    new OutputModelTransform(outputModel -> typeBuilder.numberType().build()),
                                    new OutputModelTransform(outputModel -> typeBuilder.booleanType().build()));

    OperationModel transformedOperationModel = operationModelTransform.transform(operationModel);

    // The two target types differ, so the assertions can tell output and output attributes apart.
    // A mixed-up argument order would fail here.
    Assert.assertThat(transformedOperationModel.getOutput().getType(), instanceOf(NumberType.class));
    Assert.assertThat(transformedOperationModel.getOutputAttributes().getType(), instanceOf(BooleanType.class));
  }


  @Test
  public void aSourceSpecifiedParameterTypeShouldBeTransformed() {
    SourceModel sourceModel = extensionModel.getSourceModels().stream()
        .filter(sourceModel1 -> sourceModel1.getName().equals("sc1")).findFirst()
        .orElseThrow(RuntimeException::new);

    // SourceModelTransform takes three callback transforms in addition to the operation-style
    // ones. All three use their no-argument constructors, and sc1 declares no callbacks in setUp.
    SourceModelTransform sourceModelTransform =
        new SourceModelTransform(
                                 new ParameterGroupModelTransform(parameterModel -> {
                                   // As in the operation test, only the p1 parameter of each group
                                   // becomes a number type. The function returns the p2
                                   // parameters' own types unchanged.
                                   if (parameterModel.getName().equals("sc1g1p1")) {
                                     return typeBuilder.numberType().build();
                                   } else if (parameterModel.getName().equals("sc1g2p1")) {
                                     return typeBuilder.numberType().build();
                                   }
                                   return parameterModel.getType();
                                 }),
                                 new OutputModelTransform(),
                                 new OutputModelTransform(),
                                 new SourceCallbackModelTransform(),
                                 new SourceCallbackModelTransform(),
                                 new SourceCallbackModelTransform());

    SourceModel sourceModelTransformed = sourceModelTransform.transform(sourceModel);

    // The original sourceModel is the reference for the control parameters sc1g1p2 and sc1g2p2.
    parameterHasType("sc1g1p1", sourceModelTransformed, NumberType.class);
    parameterTypeNotAffected("sc1g1p2", sourceModelTransformed, sourceModel);
    parameterHasType("sc1g2p1", sourceModelTransformed, NumberType.class);
    parameterTypeNotAffected("sc1g2p2", sourceModelTransformed, sourceModel);

  }

  @Test
  public void aSourceOutputAndOutputAttributesTypesShouldBeTransformed() {

    SourceModel sourceModel = extensionModel.getSourceModels().stream()
        .filter(sourceModel1 -> sourceModel1.getName().equals("sc1")).findFirst()
        .orElseThrow(RuntimeException::new);

    // This is the source version of the output test: number for output, boolean for output
    // attributes, and no-argument parameter and callback transforms.
    SourceModelTransform sourceModelTransform =
        new SourceModelTransform(
                                 new ParameterGroupModelTransform(),
                                 new OutputModelTransform(outputModel -> typeBuilder.numberType().build()),
                                 new OutputModelTransform(outputModel -> typeBuilder.booleanType().build()),
                                 new SourceCallbackModelTransform(),
                                 new SourceCallbackModelTransform(),
                                 new SourceCallbackModelTransform());

    SourceModel sourceModelTransformed = sourceModelTransform.transform(sourceModel);

    // The asserted types mirror the operation output test, so both transform kinds are checked to
    // treat output and output attributes the same way.
    Assert.assertThat(sourceModelTransformed.getOutput().getType(), instanceOf(NumberType.class));
    Assert.assertThat(sourceModelTransformed.getOutputAttributes().getType(), instanceOf(BooleanType.class));
  }
}
