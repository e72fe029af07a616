package org.mule.datasense.impl.phases.typing.resolver;

import org.mule.datasense.impl.util.MessageCallbackFactory;
import org.mule.metadata.message.api.el.TypeBindings;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

/**
 * What an event expression needs to be typed: the expression language service, a factory for the
 * callbacks that report its warnings and errors, and the bindings visible to the expression. Any
 * of them may be null; the expressions that need them read them.
 */
public class ResolveTypeContext {

    private final ExpressionLanguageMetadataService expressionLanguageMetadataService;
    private final MessageCallbackFactory messageCallbackFactory;
    private final TypeBindings typeBindings;

    public ResolveTypeContext(ExpressionLanguageMetadataService expressionLanguageMetadataService,
                              MessageCallbackFactory messageCallbackFactory,
                              TypeBindings typeBindings) {
        this.expressionLanguageMetadataService = expressionLanguageMetadataService;
        this.messageCallbackFactory = messageCallbackFactory;
        this.typeBindings = typeBindings;
    }

    public ExpressionLanguageMetadataService getExpressionLanguageMetadataService() {
        return expressionLanguageMetadataService;
    }

    public MessageCallbackFactory getMessageCallbackFactory() {
        return messageCallbackFactory;
    }

    public TypeBindings getTypeBindings() {
        return typeBindings;
    }
}
