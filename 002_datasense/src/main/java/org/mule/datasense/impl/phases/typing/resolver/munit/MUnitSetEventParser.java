package org.mule.datasense.impl.phases.typing.resolver.munit;

import java.util.Optional;

import org.mule.datasense.impl.model.event.ExprBuilder;
import org.mule.datasense.impl.model.event.LiteralValueExprBuilder;
import org.mule.datasense.impl.model.event.MuleEventExprBuilder;
import org.mule.datasense.impl.model.event.SimpleExprBuilder;
import org.mule.datasense.impl.model.event.ValueExprBuilder;
import org.mule.runtime.api.functional.Either;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentParameterAst;

/**
 * Reads what the test framework's set-event sets: a payload and attributes element, each with a
 * value and an optional media type, and a variables element holding one variable per key.
 */
public class MUnitSetEventParser {

  private static final String ELEMENT_PAYLOAD = "payload";
  private static final String ELEMENT_ATTRIBUTES = "attributes";
  private static final String ELEMENT_VARIABLES = "variables";
  private static final String ELEMENT_VARIABLE = "variable";
  private static final String ATTR_VALUE = "value";
  private static final String ATTR_MEDIA_TYPE = "mediaType";
  private static final String ATTR_KEY = "key";

  private static boolean isElement(ComponentAst componentModel, String name) {
    return componentModel.getIdentifier() != null && name.equals(componentModel.getIdentifier().getName());
  }

  private static Optional<ComponentAst> findChild(ComponentAst componentModel, String name) {
    return componentModel.directChildrenStream().filter(childComponentModel -> isElement(childComponentModel, name)).findFirst();
  }

  private static Optional<String> getRawValue(ComponentAst componentModel, String name) {
    return Optional.ofNullable(componentModel.getParameter("General", name)).map(ComponentParameterAst::getRawValue);
  }

  /**
   * An expression value becomes an expression builder and a literal one a literal builder of the
   * text as written. The media type, when given, applies to either. Empty when no value is set.
   */
  private static Optional<ExprBuilder> resolveExprBuilder(ComponentAst componentModel) {
    ComponentParameterAst valueParameter = componentModel.getParameter("General", ATTR_VALUE);
    if (valueParameter == null) {
      return Optional.empty();
    }
    Either<String, Object> value = valueParameter.getValue();
    ExprBuilder exprBuilder;
    if (value.isLeft()) {
      exprBuilder = new SimpleExprBuilder(value.getLeft());
    } else if (value.isRight()) {
      exprBuilder = new LiteralValueExprBuilder(valueParameter.getRawValue());
    } else {
      return Optional.empty();
    }
    getRawValue(componentModel, ATTR_MEDIA_TYPE).ifPresent(exprBuilder::mimeType);
    return Optional.of(exprBuilder);
  }

  public MuleEventExprBuilder parse(ComponentAst setEventComponentModel, MuleEventExprBuilder muleEventExprBuilder) {
    Optional<ExprBuilder> payload = findChild(setEventComponentModel, ELEMENT_PAYLOAD).flatMap(MUnitSetEventParser::resolveExprBuilder);
    Optional<ExprBuilder> attributes =
        findChild(setEventComponentModel, ELEMENT_ATTRIBUTES).flatMap(MUnitSetEventParser::resolveExprBuilder);
    if (payload.isPresent() || attributes.isPresent()) {
      muleEventExprBuilder.message(m -> m.value(message -> {
        payload.ifPresent(message::payload);
        attributes.ifPresent(message::attributes);
        return message;
      }));
    }

    // A variable without a key or without a value sets nothing.
    findChild(setEventComponentModel, ELEMENT_VARIABLES).ifPresent(variablesComponentModel -> variablesComponentModel
        .directChildrenStream()
        .filter(variableComponentModel -> isElement(variableComponentModel, ELEMENT_VARIABLE))
        .forEach(variableComponentModel -> getRawValue(variableComponentModel, ATTR_KEY)
            .ifPresent(key -> resolveExprBuilder(variableComponentModel)
                .ifPresent(exprBuilder -> muleEventExprBuilder.variable(key, v -> v.value(new ValueExprBuilder(exprBuilder)))))));

    return muleEventExprBuilder;
  }
}
