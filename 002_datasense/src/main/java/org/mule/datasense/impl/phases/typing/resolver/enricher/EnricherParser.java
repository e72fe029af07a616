/*
 * Turns an enrich component into a MuleEventExprBuilder that records which part of the event each
 * source expression is assigned to. parse first handles the component's own source and target,
 * then each direct child with the enrich identifier, all writing into the one builder it returns.
 */
package org.mule.datasense.impl.phases.typing.resolver.enricher;

import org.mule.datasense.impl.model.event.MuleEventExprBuilder;
import org.mule.datasense.impl.model.event.SimpleExprBuilder;
import org.mule.datasense.impl.model.event.ValueExprBuilder;
import org.mule.datasense.impl.util.ComponentIdentifierUtils;
import org.mule.datasense.impl.util.ExpressionLanguageUtils;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentParameterAst;

public class EnricherParser {

  /**
   * Core-namespace enrich identifier; only children equal to it are processed in parse.
   */
  static final ComponentIdentifier ENRICH = ComponentIdentifierUtils.createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "enrich");
  static final String ATTR_SOURCE = "source";
  static final String ATTR_TARGET = "target";

  private void processEnrichment(ComponentAst componentModel, MuleEventExprBuilder muleEventExprBuilder) {
    // The callback runs only when the source value is on the left (expression) side; other source
    // values add nothing.
    componentModel.getParameter(ATTR_SOURCE).getValue().applyLeft((expression) -> {
      ComponentParameterAst target = componentModel.getParameter(ATTR_TARGET);
      if (target.getRawValue().equals("payload")) {
        muleEventExprBuilder.message(m -> m.value(m1 -> m1
            .payload(new SimpleExprBuilder(expression))));

      } else if (target.getRawValue().equals("attributes")) {
        muleEventExprBuilder.message(m -> m.value(m1 -> m1
            .attributes(new SimpleExprBuilder(expression))));

      } else if (!ExpressionLanguageUtils.isExpression(target.getRawValue())) {
        muleEventExprBuilder.variable(target.getRawValue(), v -> v
            .value(new ValueExprBuilder(new SimpleExprBuilder(expression))));
      }
    });


  }

  public MuleEventExprBuilder parse(ComponentAst componentModel) {
    MuleEventExprBuilder muleEventExprBuilder = new MuleEventExprBuilder();


    processEnrichment(componentModel, muleEventExprBuilder);

    // Only direct children are checked, so enrich elements nested deeper are not reached.
    componentModel.directChildrenStream().forEach((childComponentModel) -> {
      ComponentIdentifier componentIdentifier = childComponentModel.getIdentifier();
      if (ENRICH.equals(componentIdentifier)) {
        processEnrichment(childComponentModel, muleEventExprBuilder);
      }
    });

    return muleEventExprBuilder;
  }
}
