package org.mule.datasense.impl.model.annotations;

import org.mule.datasense.impl.model.ast.AstNodeAnnotation;
import org.mule.datasense.impl.model.types.EventType;

/**
 * Records the event type a node uses, that is, what it reads from the incoming event.
 */
public class UsesTypeAnnotation implements AstNodeAnnotation {

  private final EventType usesEventType;

  public UsesTypeAnnotation(EventType usesEventType) {
    this.usesEventType = usesEventType;
  }

  public EventType getUsesEventType() {
    return usesEventType;
  }
}
