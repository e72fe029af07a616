package org.mule.datasense.impl.model.annotations;

import org.mule.datasense.impl.model.ast.AstNodeAnnotation;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;

/**
 * Records the event type a node uses, that is, what it reads from the incoming event.
 */
public class UsesTypeAnnotation implements AstNodeAnnotation {

  private EventType usesEventType;

  public UsesTypeAnnotation(EventType usesEventType) {
    this.usesEventType = usesEventType;
  }

  public EventType getUsesEventType() {
    return usesEventType;
  }

  /**
   * Overrides the used event type with the given one (see TypeUtils.override): its declarations win
   * over those of the same name, and the others are kept.
   */
  public void overrideWith(EventType eventType) {
    this.usesEventType = TypeUtils.override(this.usesEventType, eventType);
  }
}
