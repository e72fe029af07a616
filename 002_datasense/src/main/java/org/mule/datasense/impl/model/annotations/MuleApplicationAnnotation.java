/*
 * Exposes the application node as a visitor context annotation rather than a node annotation.
 */
package org.mule.datasense.impl.model.annotations;

import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.ast.VisitorContextAnnotation;

public class MuleApplicationAnnotation implements VisitorContextAnnotation {

  private final MuleApplicationNode muleApplicationNode;

  /**
   * The node reference is stored unchecked in a final field and returned unchanged.
   */
  public MuleApplicationAnnotation(MuleApplicationNode muleApplicationNode) {
    this.muleApplicationNode = muleApplicationNode;
  }

  public MuleApplicationNode getMuleApplicationNode() {
    return muleApplicationNode;
  }
}
