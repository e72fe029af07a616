/*
 * Value type holding a message processor's input event type, output event type and a propagates
 * flag. All three fields take part in `equals`, `hashCode` and `toString`. Both event types are
 * dereferenced there, so they are expected to be non-null.
 */
package org.mule.datasense.impl.model.types;

public class MessageProcessorType {

  private final EventType inputEventType;
  private final EventType outputEventType;
  private final boolean propagates;

  public MessageProcessorType(EventType inputEventType, EventType outputEventType, boolean propagates) {
    this.inputEventType = inputEventType;
    this.outputEventType = outputEventType;
    this.propagates = propagates;
  }

  /**
   * Default type: two freshly constructed `EventType` instances, with propagates set to true.
   */
  public MessageProcessorType() {
    this(new EventType(), new EventType(), true);
  }

  public EventType getInputEventType() {
    return inputEventType;
  }

  public EventType getOutputEventType() {
    return outputEventType;
  }

  public boolean isPropagates() {
    return propagates;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    MessageProcessorType that = (MessageProcessorType) o;

    // Compares the cheap boolean first, then the input event type, then the output event type.
    if (propagates != that.propagates)
      return false;
    if (!inputEventType.equals(that.inputEventType))
      return false;
    return outputEventType.equals(that.outputEventType);

  }

  @Override
  public int hashCode() {
    // Standard 31-based combination. For input hash 2 and output hash 3 with propagates true:
    // `(2*31+3)*31+1` gives `2016`.
    int result = inputEventType.hashCode();
    result = 31 * result + outputEventType.hashCode();
    result = 31 * result + (propagates ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "MessageProcessorType{" +
        "inputEventType=" + inputEventType +
        ", outputEventType=" + outputEventType +
        ", propagates=" + propagates +
        '}';
  }
}
