/*
 * Provides a visitor that fills an OperationCallBuilder from the static DSL of an operation or
 * source component and tracks whether its metadata is dynamic. Each visit method sets the call
 * name and adds one input per parameter that holds a value. It then sets the errors and a message
 * return type built from the output payload and attributes, and ORs in dynamic flags from the
 * output, the attributes and each parameter. Subclasses create one visitor per node, call one
 * visit method, and then read isHasDynamicType and isIncompleteForDynamicMetadata. The second
 * lists the required metadata key parts that have no input mapping.
 */
package org.mule.datasense.impl.phases.annotators;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.mule.datasense.impl.model.operation.OperationCall;
import org.mule.datasense.impl.model.operation.OperationCallBuilder;
import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.datasense.impl.util.extension.DslElementModelVisitor;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.functional.Either;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.extension.api.property.MetadataKeyPartModelProperty;

/**
 * A base annotator for static DSL references to metadata.
 *
 */
public abstract class StaticDslBaseAnnotator extends BaseOperationCallBuilderAnnotator {

  /**
   * Holds per-visit state: the dynamic flag, once true, stays true for any later visit on the same
   * instance.
   */
  protected static class OperationCallDslElementModelVisitor implements DslElementModelVisitor {

    private final OperationCallBuilder operationCallBuilder;
    private boolean hasDynamicType;
    /**
     * Starts empty, so a call that is never found dynamic reports no missing key parts.
     */
    private List<ParameterModel> incompleteForDynamicMetadata;

    public OperationCallDslElementModelVisitor(OperationCallBuilder operationCallBuilder) {
      super();
      this.operationCallBuilder = operationCallBuilder;
      this.hasDynamicType = false;
      this.incompleteForDynamicMetadata = new ArrayList<>();
    }

    @Override
    public void visitOperationModel(ComponentAst operationAst) {
      // Uses get() without a presence check, so the component must carry an OperationModel; the
      // operation annotator calls this only inside ifPresent on that model.
      OperationModel model = operationAst.getModel(OperationModel.class).get();
      operationCallBuilder.name(model.getName());
      // Parameters are added before incompleteForDynamicMetadata builds the call, so the check
      // sees every input mapping created here.
      operationAst.getParameters().stream().forEach(paramAst -> {
        onParameter(paramAst.getModel(), paramAst.getValue());
      });
      operationCallBuilder.errors(model.getErrorModels());
      operationCallBuilder.returnType(TypesHelper.getMessageMetadataTypeBuilder()
          .payload(model.getOutput().getType()).attributes(model.getOutputAttributes().getType()).build());
      // Flags from onParameter are already ORed into hasDynamicType, so a dynamic parameter alone
      // also triggers the completeness check below.
      hasDynamicType |= model.getOutput().hasDynamicType() || model.getOutputAttributes().hasDynamicType();
      // For operations the missing-key list is computed only when something is dynamic, whereas
      // visitSourceModel always computes it.
      if (hasDynamicType) {
        incompleteForDynamicMetadata = incompleteForDynamicMetadata(operationCallBuilder, model);
      }
    }

    /**
     * Checks whether OperationParameter is incomplete for dynamic metadata parameter.
     * 
     * @param operationCallBuilder where to check
     * @param parameterizedModel model parameters
     * @return list of metadata key parts that are required and that are lacking: if some are found, there is no use
     *         querying for metadata since all required elements could not be provided
     */
    private static List<ParameterModel> incompleteForDynamicMetadata(
                                                                     OperationCallBuilder operationCallBuilder,
                                                                     ParameterizedModel parameterizedModel) {
      List<ParameterModel> incompleteParameters = new ArrayList<>();
      if (operationCallBuilder != null) {
        // The built call is used only to look up input mappings by parameter name.
        OperationCall operationCall = operationCallBuilder.build();
        List<ParameterModel> allParameterModels = parameterizedModel.getAllParameterModels();
        if (allParameterModels != null) {
          for (ParameterModel parameterModel : allParameterModels) {
            MetadataKeyPartModelProperty metadataKeyPartModelProperty =
                parameterModel.getModelProperty(MetadataKeyPartModelProperty.class).orElse(null);
            // A parameter is reported only when all three conditions hold: it is required, it is
            // marked as a metadata key part, and it has no input mapping under its name. A
            // required key part left empty in the DSL is listed, because onParameter added no
            // input for it.
            if (parameterModel.isRequired() && metadataKeyPartModelProperty != null
                && !operationCall.getInputMapping(parameterModel.getName()).isPresent()) {
              incompleteParameters.add(parameterModel);
            }
          }
        }
      }
      return incompleteParameters;
    }

    /**
     * Flattens every parameter group of the source into one list, and returns an empty list for a
     * null model.
     */
    private List<ParameterModel> getSourceDeclaredParameterModels(SourceModel sourceModel) {
      if (sourceModel == null) {
        return Collections.emptyList();
      }
      return sourceModel.getParameterGroupModels().stream()
          .flatMap(parameterGroupModel -> parameterGroupModel.getParameterModels().stream())
          .collect(Collectors.toList());
    }

    @Override
    public void visitSourceModel(ComponentAst sourceAst) {
      SourceModel model = sourceAst.getModel(SourceModel.class).get();
      operationCallBuilder.name(model.getName());
      List<ParameterModel> sourceDeclaredParameterModels = getSourceDeclaredParameterModels(model);
      // The filter drops component parameters whose model is not among the source's group
      // parameters, compared with the models' equals.
      sourceAst.getParameters().stream().filter(componentParameterAst -> {
        // Only keep parameters declared by the source model
        return sourceDeclaredParameterModels.contains(componentParameterAst.getModel());
      }).forEach(paramAst -> {
        onParameter(paramAst.getModel(), paramAst.getValue());
      });
      operationCallBuilder.errors(model.getErrorModels());
      operationCallBuilder.returnType(TypesHelper.getMessageMetadataTypeBuilder()
          .payload(model.getOutput().getType()).attributes(model.getOutputAttributes().getType()).build());
      hasDynamicType |= model.getOutput().hasDynamicType() || model.getOutputAttributes().hasDynamicType();
      incompleteForDynamicMetadata = incompleteForDynamicMetadata(operationCallBuilder, model);
    }

    /**
     * An expression (left) sets both the expression and the value to the expression text. A
     * literal (right) sets the value only when it is a String, so other literal objects leave the
     * argument with neither.
     */
    private void addParameter(String name, MetadataType metadataType, Either<String, Object> value) {
      operationCallBuilder.input(
          input -> input.parameter(parameterBuilder -> parameterBuilder.name(name).type(metadataType))
              .argument(inputArgumentBuilder -> {
                value.applyLeft(expr -> {
                  inputArgumentBuilder.expression(expr);
                  inputArgumentBuilder.value(expr);
                });
                value.applyRight(v -> {
                  if (v instanceof String) {
                    inputArgumentBuilder.value((String) v);
                  }
                });
              }));
    }

    private void onParameter(ParameterModel parameterModel, Either<String, Object> value) {
      // The flag is ORed before the value check, so a dynamic parameter with no value still marks
      // the call as dynamic.
      hasDynamicType |= parameterModel.hasDynamicType();
      // A parameter whose Either holds no value produces no input, and
      // incompleteForDynamicMetadata later detects exactly this absence.
      value.getValue().ifPresent(v -> addParameter(parameterModel.getName(), parameterModel.getType(), value));
    }

    public boolean isHasDynamicType() {
      return hasDynamicType;
    }

    /**
     * Returns the list from the last computation directly, not a copy; it stays empty for an
     * operation that was never found dynamic.
     */
    public Collection<ParameterModel> isIncompleteForDynamicMetadata() {
      return incompleteForDynamicMetadata;
    }
  }
}
