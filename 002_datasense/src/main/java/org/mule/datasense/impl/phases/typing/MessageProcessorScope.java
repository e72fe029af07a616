/*
 * Holds the event type a message processor receives as input, fixed at construction and returned
 * unchanged by resolveInput.
 */
package org.mule.datasense.impl.phases.typing;

import org.mule.datasense.impl.model.types.EventType;

public class MessageProcessorScope {

    private final EventType muleEventType;

    public MessageProcessorScope(EventType muleEventType) {
        this.muleEventType = muleEventType;
    }

    public EventType resolveInput() {
        return muleEventType;
    }
}
