package org.mule.datasense.impl.model.annotations;

import java.util.Optional;

import org.mule.datasense.impl.model.ast.AstNodeAnnotation;
import org.mule.datasense.impl.model.types.EventType;

/**
 * Marks a node whose types are resolved, with the resulting event type. Without a result it marks
 * a resolution still in progress.
 */
public class TypesResolvedAnnotation implements AstNodeAnnotation {

  private final EventType result;

  public TypesResolvedAnnotation() {
    this(null);
  }

  public TypesResolvedAnnotation(EventType result) {
    this.result = result;
  }

  public Optional<EventType> getResult() {
    return Optional.ofNullable(result);
  }
}
