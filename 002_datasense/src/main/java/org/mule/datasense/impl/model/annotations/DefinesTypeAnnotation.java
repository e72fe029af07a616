package org.mule.datasense.impl.model.annotations;

import org.mule.datasense.impl.model.ast.AstNodeAnnotation;
import org.mule.datasense.impl.model.types.EventType;

/**
 * Records the event type a node defines, that is, what it adds to or changes in the event.
 */
public class DefinesTypeAnnotation implements AstNodeAnnotation {

  private final EventType definesEventType;

  public DefinesTypeAnnotation(EventType definesEventType) {
    this.definesEventType = definesEventType;
  }

  public EventType getDefinesEventType() {
    return definesEventType;
  }
}
