/*
 * Attaches a required event type, recorded as the inner uses type, to an AST node.
 */
package org.mule.datasense.impl.model.annotations;

import com.google.common.base.Preconditions;

import org.mule.datasense.impl.model.ast.AstNodeAnnotation;
import org.mule.datasense.impl.model.types.EventType;

public class InnerUsesTypeAnnotation implements AstNodeAnnotation {

  private EventType usesEventType;

  public InnerUsesTypeAnnotation(EventType usesEventType) {
    // A null value is rejected with NullPointerException, so getUsesEventType never returns null.
    Preconditions.checkNotNull(usesEventType);
    this.usesEventType = usesEventType;
  }

  public EventType getUsesEventType() {
    return usesEventType;
  }
}
