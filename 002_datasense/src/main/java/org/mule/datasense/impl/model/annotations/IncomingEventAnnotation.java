/*
 * Holds the event type that reaches a node, fixed at construction. With no override method,
 * changing it means replacing the whole annotation.
 */
package org.mule.datasense.impl.model.annotations;

import org.mule.datasense.impl.model.ast.AstNodeAnnotation;
import org.mule.datasense.impl.model.types.EventType;

/**
 * Records the event type that reaches a node.
 */
public class IncomingEventAnnotation implements AstNodeAnnotation {

  private final EventType eventType;

  public IncomingEventAnnotation(EventType eventType) {
    this.eventType = eventType;
  }

  public EventType getEventType() {
    return eventType;
  }
}
