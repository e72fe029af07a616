/*
 * Attaches a required expected-input event type to an AST node.
 */
package org.mule.datasense.impl.model.annotations;

import com.google.common.base.Preconditions;

import org.mule.datasense.impl.model.ast.AstNodeAnnotation;
import org.mule.datasense.impl.model.types.EventType;

public class ExpectedInputAnnotation implements AstNodeAnnotation {

  private EventType eventType;

  /**
   * A null event type throws NullPointerException here. The field is assigned only in the
   * constructor, so the getter always returns that same non-null value.
   */
  public ExpectedInputAnnotation(EventType eventType) {
    Preconditions.checkNotNull(eventType);
    this.eventType = eventType;
  }

  public EventType getEventType() {
    return eventType;
  }
}
