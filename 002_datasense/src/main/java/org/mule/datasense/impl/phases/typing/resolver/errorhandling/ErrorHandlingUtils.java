/*
 * Turns error identifiers into qualified names and error models, walks an error model's chain of
 * parents, builds a matcher from a comma-separated expression, and derives a metadata type
 * describing an error. createErrorCode feeds createErrorModel, and the public getErrorCodes feeds
 * the private set version, which feeds errorType. Every method is static and no state is shared.
 */
package org.mule.datasense.impl.phases.typing.resolver.errorhandling;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.error.ErrorModel;
import org.mule.runtime.api.meta.model.error.ErrorModelBuilder;

public class ErrorHandlingUtils {

  public static Optional<ErrorModel> createErrorModel(String error) {
    return createErrorCode(error).map(errorCode -> {
      return ErrorModelBuilder.newError(errorCode.getLocalPart(), errorCode.getNamespaceURI()).build();
    });
  }

  /**
   * Accepts "name" or "namespace:name" after trimming, so "HTTP:TIMEOUT" gives namespace HTTP and
   * local part TIMEOUT. "a:b:c" splits into three parts and yields empty, as does null or an empty
   * string.
   */
  public static Optional<QName> createErrorCode(String errorCode) {
    if (errorCode != null && !errorCode.isEmpty()) {
      errorCode = errorCode.trim();
      String namespace = null, name = null;
      final String[] split = errorCode.split(":");
      switch (split.length) {
        case 1:
          name = split[0];
          break;
        case 2:
          namespace = split[0];
          name = split[1];
          break;
        default:
          break;
      }
      if (name != null) {
        return Optional.of(namespace != null ? new QName(namespace, name) : new QName(name));
      }

      return Optional.empty();
    }
    return Optional.empty();
  }

  /**
   * Adds the error, then each parent reached through getParent until none remains. An error with
   * parent P and grandparent G gives [error, P, G], and a null argument gives an empty list.
   */
  public static List<QName> getErrorCodes(ErrorModel unhandledError) {
    final List<QName> catchableErrorCodes = new ArrayList<>();
    ErrorModel currentErrorModel = unhandledError;
    while (currentErrorModel != null) {
      catchableErrorCodes.add(
              new QName(currentErrorModel.getNamespace(), currentErrorModel.getType())
      );
      currentErrorModel = currentErrorModel.getParent().orElse(null);
    }
    return catchableErrorCodes;
  }

  public static ErrorMatcher createErrorMatcher(String errorMatchExpression) {
    // Each comma-separated part is trimmed and becomes its own matcher, so "A:X, B:Y" yields two
    // matchers inside one composite.
    final String[] errorCodes = errorMatchExpression.split(",");
    final List<ErrorMatcher> errorMatchers = Arrays.stream(errorCodes)
            .map(errorCode -> new DefaultErrorMatcher(errorCode.trim()))
            .collect(Collectors.toList());
    return new CompositeErrorMatcher(errorMatchers);
  }

  /**
   * Only handleable errors contribute, but each one brings its whole ancestor chain. The
   * LinkedHashSet drops ancestors shared by several errors and keeps first-seen order.
   */
  private static Set<QName> getErrorCodes(Set<ErrorModel> errorModels) {
    final Set<QName> result = new LinkedHashSet<>();
    errorModels
            .forEach(errorModel -> {
              if (errorModel.isHandleable()) {
                result.addAll(getErrorCodes(errorModel));
              }
            });
    return result;
  }

  /*
  Return error as type taking in consideration the error hierarchy
  */
  public static MetadataType errorType(Set<ErrorModel> unhandledErrors) {
    final BaseTypeBuilder errorTypeBuilder = TypesHelper.getTypeBuilder();
    final Set<QName> errorCodes = getErrorCodes(unhandledErrors);
    final List<String> namespaces = new ArrayList<>();
    final List<String> identifiers = new ArrayList<>();
    // The two lists get one entry per code, so a namespace shared by several codes appears once
    // per code.
    errorCodes.forEach(errorCode -> {
      namespaces.add(errorCode.getNamespaceURI());
      identifiers.add(errorCode.getLocalPart());
    });
    // The namespace and identifier enums are filled independently, so they limit each value but do
    // not tie them into pairs.
    final ObjectTypeBuilder typeBuilder = errorTypeBuilder.objectType();
    typeBuilder.addField().key("description").value().stringType();
    typeBuilder.addField().key("detailedDescription").value().stringType();
    final ObjectTypeBuilder errorType = typeBuilder.addField().key("errorType").value().objectType();
    errorType.addField().key("namespace").value().stringType().enumOf(namespaces.toArray(new String[namespaces.size()]));
    errorType.addField().key("identifier").value().stringType().enumOf(identifiers.toArray(new String[identifiers.size()]));
    return errorTypeBuilder.build();
  }
}
