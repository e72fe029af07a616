/*
 * Attaches a Mule event expression to an AST node. It is stored without a null check and returned
 * unchanged.
 */
package org.mule.datasense.impl.model.annotations;

import org.mule.datasense.impl.model.ast.AstNodeAnnotation;
import org.mule.datasense.impl.model.event.MuleEventExpr;

public class MuleEventExprAnnotation implements AstNodeAnnotation {

  private MuleEventExpr muleEventExpr;

  public MuleEventExprAnnotation(MuleEventExpr muleEventExpr) {
    this.muleEventExpr = muleEventExpr;
  }

  public MuleEventExpr getMuleEventExpr() {
    return muleEventExpr;
  }
}
