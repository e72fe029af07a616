package org.mule.datasense.impl.model.annotations;

import org.mule.datasense.impl.model.ast.AstNodeAnnotation;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;

/**
 * Records the event type a node defines, that is, what it adds to or changes in the event.
 */
public class DefinesTypeAnnotation implements AstNodeAnnotation {

  private EventType definesEventType;

  public DefinesTypeAnnotation(EventType definesEventType) {
    this.definesEventType = definesEventType;
  }

  public EventType getDefinesEventType() {
    return definesEventType;
  }

  /**
   * Overrides the defined event type with the given one (see TypeUtils.override): its declarations win
   * over those of the same name, and the others are kept.
   */
  public void overrideWith(EventType eventType) {
    this.definesEventType = TypeUtils.override(this.definesEventType, eventType);
  }
}
