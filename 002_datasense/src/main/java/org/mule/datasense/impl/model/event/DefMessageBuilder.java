package org.mule.datasense.impl.model.event;

import java.util.Optional;
import java.util.function.Function;

/**
 * Builds a message definition. The value function receives the current message builder and
 * returns the one to build from.
 */
public class DefMessageBuilder implements DefElemBuilder
{
    private MessageExprBuilder value = new MessageExprBuilder();

    public DefMessageBuilder value(Function<MessageExprBuilder, MessageExprBuilder> value)
    {
        this.value = value.apply(this.value);
        return this;
    }

    @Override
    public Optional<DefElem> build()
    {
        return Optional.of(new DefMessage((MessageExpr) value.build()));
    }
}
