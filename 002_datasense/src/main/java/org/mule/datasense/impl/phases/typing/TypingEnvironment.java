/*
 * Stack of message processor scopes, with the most recently pushed scope on top.
 */
package org.mule.datasense.impl.phases.typing;

import java.util.ArrayDeque;
import java.util.Deque;

public class TypingEnvironment {

    private Deque<MessageProcessorScope> messageProcessorScopes = new ArrayDeque<>();

    public void push(MessageProcessorScope muleEventType) {
        messageProcessorScopes.push(muleEventType);
    }

    /**
     * Throws NoSuchElementException when empty, while get returns null instead.
     */
    public MessageProcessorScope pop() {
        return messageProcessorScopes.pop();
    }

    public MessageProcessorScope get() {
        return messageProcessorScopes.peek();
    }

}
