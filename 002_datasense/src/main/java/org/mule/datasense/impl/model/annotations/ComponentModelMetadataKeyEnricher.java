/*
 * Enriches a model of type T with the metadata keys resolved for a component. The public enrich
 * runs only when the configuration enables key enrichment (an absent configuration counts as
 * enabled) and the component has a key-part parameter. It asks the provider for keys, reports each
 * failure, and walks the first key category into a map from part name to the keys offered at that
 * level. The map and the operation call then go to the abstract enrich overload, which uses the
 * function helpers here. Those helpers give key-part string parameters enum annotations, or fall
 * back to input-mapping or declared types. Output payload and attributes types come from the
 * call's message return type when one exists.
 */
package org.mule.datasense.impl.model.annotations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.mule.datasense.api.metadataprovider.DataSenseConfiguration;
import org.mule.datasense.api.metadataprovider.DataSenseMetadataProvider;
import org.mule.datasense.impl.model.ast.AstNodeLocation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.operation.OperationCall;
import org.mule.datasense.impl.model.reporting.NotificationMessages;
import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.datasense.impl.util.LogSupport;
import org.mule.metadata.api.annotation.EnumAnnotation;
import org.mule.metadata.api.annotation.EnumLabelsAnnotation;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.builder.StringTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.StringType;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.i18n.I18nMessageFactory;
import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.api.meta.model.OutputModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentParameterAst;
import org.mule.runtime.extension.api.property.MetadataKeyPartModelProperty;

/**
 * Base class to enrich a model based on the metadata keys resolved for a component.
 * It provides a set of utility methods to enrich the model based on the current metadata keys, intended to be used by
 * subclasses.
 *
 * @param <T> type of the model being enriched
 */
public abstract class ComponentModelMetadataKeyEnricher<T> implements LogSupport {

  /**
   * Reads the part name of the first key the set yields. Returns null for a null set, an empty
   * set, or a key whose part name is null, since Optional.map turns a null result into empty.
   */
  protected String getPartName(Set<MetadataKey> metadataKeys) {
    if (metadataKeys == null) {
      return null;
    }
    return metadataKeys.stream()
        .findFirst()
        .map(MetadataKey::getPartName)
        .orElse(null);
  }


  /**
   * Copies each key id into an array in the set's iteration order; metadataKeys must not be null.
   */
  protected String[] enumOfKeyValues(Set<MetadataKey> metadataKeys) {
    List<String> collect = metadataKeys.stream()
        .map(MetadataKey::getId)
        .collect(Collectors.toList());
    return collect.toArray(new String[collect.size()]);
  }

  /**
   * Looks up the component parameter whose model name equals keyPartName. get() throws
   * NoSuchElementException when none matches, so the part name must name a parameter. The result
   * is empty when the parameter holds its default value, has no value, or its right side is not a
   * String.
   */
  protected Optional<String> findKeyPartConfiguredValue(ComponentAst componentAst, String keyPartName) {
    ComponentParameterAst parameter = componentAst.getParameters()
        .stream()
        .filter(p -> p.getModel().getName().equals(keyPartName))
        .findFirst()
        .get();
    return parameter.isDefaultValue()
        ? Optional.empty()
        : Optional.ofNullable(parameter.getValue())
            .filter(value -> value.isRight() && value.getRight() instanceof String)
            .map(value -> (String) value.getRight());

  }

  /**
   * Stores the key set under its part name, then descends one level. If the component configures
   * that part and a key with the configured id exists, it recurses into that key's children.
   * Example: part p1 with keys {A, B} and p1 set to "A" gives p1 -> {A, B}, and recursion
   * continues with A's children. With p1 unset it stops after p1.
   */
  protected void filterMetadataKeys(Map<String, Set<MetadataKey>> metadataKeysByPart, Set<MetadataKey> metadataKeys,
                                    ComponentAst componentAst) {
    Optional<String> optionalKeyPart =
        metadataKeys.stream().findFirst().map(MetadataKey::getPartName);
    // An empty set, such as a leaf key's children, or a first key with a null part name ends the
    // recursion here.
    if (!optionalKeyPart.isPresent()) {
      return;
    }
    String keyPart = optionalKeyPart.get();
    metadataKeysByPart.put(keyPart, metadataKeys);
    Optional<String> optionalKeyPartConfiguredValue = findKeyPartConfiguredValue(componentAst, keyPart);
    if (!optionalKeyPartConfiguredValue.isPresent()) {
      return;
    }
    String keyPartConfiguredValue = optionalKeyPartConfiguredValue.get();
    Optional<MetadataKey> matchingKey =
        metadataKeys.stream().filter(metadataKey -> metadataKey.getId().equals(keyPartConfiguredValue)).findFirst();

    // With no key matching the configured value, the part keeps its full set and deeper parts get
    // no entries.
    if (matchingKey.isPresent()) {
      filterMetadataKeys(metadataKeysByPart, matchingKey.get().getChilds(), componentAst);
    } else {
      metadataKeysByPart.put(keyPart, metadataKeys);
    }
  }

  /**
   * Builds the input-mapping name-to-type map once, skipping null names or types, so each call of
   * the returned function is a lookup. Types resolve in priority order: key-enriched string type,
   * then the operation call's input type, then the parameter's declared type.
   */
  protected Function<ParameterModel, MetadataType> getParameterModelMetadataTypeFunction(Map<String, Set<MetadataKey>> metadataKeysByPart,
                                                                                         OperationCall operationCall) {
    Map<String, MetadataType> operationCallParameters = new HashMap<>();
    if (operationCall != null) {
      operationCall.getInputMappings().forEach(inputMapping -> {
        String name = inputMapping.getInputParameter().getName();
        MetadataType metadataType = inputMapping.getInputParameter().getMetadataType();
        if (name != null && metadataType != null) {
          operationCallParameters.put(name, metadataType);
        }
      });
    }
    return parameterModel -> {
      Optional<Set<MetadataKey>> metadataKeys = Optional.ofNullable(metadataKeysByPart.get(parameterModel.getName()));
      // Only string-typed key parts get enum enrichment; a key part of another type falls through
      // to the later branches.
      if (metadataKeys.isPresent() && parameterModel.getType() instanceof StringType) {
        // A fresh Java-format string type is built, so the parameter model's own type is left as
        // it was.
        StringTypeBuilder typeBuilder = TypesHelper.getTypeBuilder(MetadataFormat.JAVA).stringType();
        Set<TypeAnnotation> annotations = parameterModel.getType().getAnnotations();

        enrichAnnotations(metadataKeys.get(), typeBuilder, annotations);
        return typeBuilder.build();
      } else if (operationCallParameters.containsKey(parameterModel.getName())) {
        return operationCallParameters.get(parameterModel.getName());
      } else {
        return parameterModel.getType();
      }
    };
  }

  /**
   * Keeps every declared annotation except existing enum and enum-label ones, so the key-derived
   * pair replaces them. Values and labels are filled in one pass, so index i of both arrays
   * describes the same key. Example: ids "a", "b" with display names "A", "B" give values [a, b]
   * and labels [A, B].
   */
  private void enrichAnnotations(Set<MetadataKey> metadataKeys, StringTypeBuilder typeBuilder, Set<TypeAnnotation> annotations) {
    Set<TypeAnnotation> newAnnotations = new HashSet<>();
    annotations.stream().filter(typeAnnotation -> !(typeAnnotation instanceof EnumAnnotation)
        && !(typeAnnotation instanceof EnumLabelsAnnotation)).forEach(newAnnotations::add);
    List<String> values = new ArrayList<>();
    List<String> labels = new ArrayList<>();
    metadataKeys.forEach(metadataKey -> {
      values.add(metadataKey.getId());
      labels.add(metadataKey.getDisplayName());
    });
    newAnnotations.add(new EnumAnnotation(values.toArray(new String[values.size()])));
    newAnnotations.add(new EnumLabelsAnnotation(labels.toArray(new String[labels.size()])));
    newAnnotations.forEach(typeBuilder::with);
  }

  /**
   * Empty when there is no operation call or its return type is not a MessageMetadataType;
   * instanceof is false for null too.
   */
  private Optional<MessageMetadataType> returnTypeAsMessageMetadatatype(OperationCall operationCall) {
    if (operationCall == null) {
      return Optional.empty();
    }
    MetadataType metadataType = operationCall.getReturnType();
    return Optional.ofNullable(metadataType instanceof MessageMetadataType ? ((MessageMetadataType) metadataType) : null);
  }

  /**
   * Uses the payload type of the call's message return type. It falls back to the output model's
   * declared type when there is no call, no message return type or no payload type.
   */
  protected Function<OutputModel, MetadataType> getOutputMetadataTypeFunction(OperationCall operationCall) {
    return outputModel -> returnTypeAsMessageMetadatatype(operationCall).flatMap(MessageMetadataType::getPayloadType)
        .orElse(outputModel.getType());

  }

  /**
   * Same resolution as the payload function but for the attributes type, falling back to the given
   * output model's type.
   */
  protected Function<OutputModel, MetadataType> getOutputAttributesMetadataTypeFunction(OperationCall operationCall) {
    return outputModel -> returnTypeAsMessageMetadatatype(operationCall).flatMap(MessageMetadataType::getAttributesType)
        .orElse(outputModel.getType());
  }

  public T enrich(T model,
                  ComponentAst componentAst,
                  OperationCall operationCall,
                  Location location,
                  DataSenseMetadataProvider dataSenseMetadataProvider, AstNotification astNotification,
                  Optional<DataSenseConfiguration> dataSenseConfigurationOptional) {
    // Stays empty when enrichment is skipped or key resolution fails; the abstract enrich still
    // runs, and the helper functions then fall back to input-mapping or declared types.
    Map<String, Set<MetadataKey>> metadataKeysByPart = new HashMap<>();
    // hasKeyParameter keeps the provider from being queried for components that have no key-part
    // parameter.
    if (dataSenseConfigurationOptional.map(DataSenseConfiguration::isKeyEnrichment).orElse(true) && hasKeyParameter(componentAst)) {
      MetadataResult<MetadataKeysContainer> metadataResult = dataSenseMetadataProvider.getMetadataKeys(componentAst);
      ComponentLocation componentLocation = componentAst.getLocation();
      if (metadataResult != null) {
        if (metadataResult.isSuccess()) {
          MetadataKeysContainer metadataKeysContainer = metadataResult.get();
          // Only the first category the container's map yields is walked; any other categories are
          // ignored.
          metadataKeysContainer.getKeysByCategory()
              .values()
              .stream()
              .findFirst()
              .ifPresent(metadataKeys -> filterMetadataKeys(metadataKeysByPart, metadataKeys, componentAst));
        } else {
          // Each failure becomes its own error at the component's location, carrying its code,
          // failing component and failing element (null when absent).
          metadataResult.getFailures().forEach(
                                               metadataFailure -> astNotification
                                                   .reportError(new AstNodeLocation(componentLocation),
                                                                NotificationMessages
                                                                    .MSG_FAILED_TO_ENRICH_KEYS(metadataFailure),
                                                                metadataFailure.getFailureCode(),
                                                                metadataFailure.getFailingComponent(),
                                                                metadataFailure.getFailingElement().orElse(null),
                                                                NotificationMessages
                                                                    .REASON_FAILED_TO_ENRICH_KEYS(metadataFailure)));
        }
      } else {
        // A null provider result is reported as a single error naming the requested location.
        astNotification.reportError(
                                    new AstNodeLocation(componentLocation),
                                    I18nMessageFactory.createStaticMessage(
                                                                           "Failed to obtain dynamic metadata resolving request [%s].",
                                                                           "metadatakeys for component_path: " + location));
      }
    }
    // Runs whether or not keys were found, so every model passes through the subclass.
    T result = enrich(model, metadataKeysByPart, operationCall);
    return result;
  }

  /**
   * True only when the component's model is a ComponentModel with at least one parameter carrying
   * MetadataKeyPartModelProperty. False when no such model is available.
   */
  private boolean hasKeyParameter(ComponentAst componentAst) {
    return componentAst.getModel(ComponentModel.class)
        .map(model -> model.getAllParameterModels().stream().anyMatch(parameterModel -> parameterModel
            .getModelProperty(MetadataKeyPartModelProperty.class).isPresent()))
        .orElse(false);

  }

  /**
   * Implementations must accept an empty map and a null operationCall, both of which the public
   * enrich can pass.
   */
  protected abstract T enrich(T model, Map<String, Set<MetadataKey>> metadataKeysByPart, OperationCall operationCall);

}
