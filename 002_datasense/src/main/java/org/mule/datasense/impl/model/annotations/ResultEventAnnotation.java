/*
 * Holds the event type leaving a node in a final field that is set once. The value is not checked,
 * so it may be null.
 */
package org.mule.datasense.impl.model.annotations;

import org.mule.datasense.impl.model.ast.AstNodeAnnotation;
import org.mule.datasense.impl.model.types.EventType;

/**
 * Records the event type that leaves a node.
 */
public class ResultEventAnnotation implements AstNodeAnnotation {

  private final EventType resultEventType;

  public ResultEventAnnotation(EventType resultEventType) {
    this.resultEventType = resultEventType;
  }

  public EventType getResultEventType() {
    return resultEventType;
  }
}
