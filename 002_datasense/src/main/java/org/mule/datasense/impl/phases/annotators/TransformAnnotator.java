/*
 * For transform components only, parses the component with TransformParser and attaches the result
 * to the node as a MuleEventExprAnnotation. The parser receives the provider resolver's resource
 * resolver, the context's AST notification and the node's location. Every other node is ignored.
 */
package org.mule.datasense.impl.phases.annotators;

import org.mule.datasense.impl.DefaultDataSense;
import org.mule.datasense.impl.model.annotations.MuleEventExprAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.event.MuleEventExpr;
import org.mule.datasense.impl.model.event.MuleEventExprBuilder;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.datasense.impl.phases.typing.resolver.transform.TransformParser;

public class TransformAnnotator extends BaseAnnotator {

  /**
   * A single parser instance serves every node this annotator visits.
   */
  private final TransformParser transformParser = new TransformParser();
  @Override
  public void annotate(MessageProcessorNode messageProcessorNode,
                                                                                              AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {

    // The check uses the component model's identifier, so any other component leaves the node
    // without a MuleEventExprAnnotation.
    if (DefaultDataSense.COMPONENT_IDENTIFIER_TRANSFORM.equals(messageProcessorNode.getComponentModel().getIdentifier())) {

      MuleEventExprBuilder muleEventExprBuilder =
          transformParser.parse(messageProcessorNode.getComponentModel(),
                                        annotatingMuleAstVisitorContext.getDataSenseProviderResolver().getResourceResolver(),
                                        annotatingMuleAstVisitorContext.getAstNotification(),
                                        messageProcessorNode.getAstNodeLocation());

      // The builder is built here, so the annotation holds a finished MuleEventExpr rather than
      // the builder.
      MuleEventExpr muleEventExpr = muleEventExprBuilder.build();
      messageProcessorNode.annotate(new MuleEventExprAnnotation(muleEventExpr));
    }

  }
}
