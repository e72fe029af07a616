package org.mule.datasense.impl.model.event;

import com.google.common.base.Preconditions;

import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.phases.typing.resolver.ResolveTypeContext;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;

/**
 * An expression-language expression. The expression language service types it against the event
 * and the context's bindings, and works out what it requires from the event.
 */
public class SimpleExpr implements Expr
{
    private final String expression;
    private final String mimeType;

    public SimpleExpr(String expression, String mimeType)
    {
        Preconditions.checkNotNull(expression);
        this.expression = expression;
        this.mimeType = mimeType;
    }

    @Override
    public MetadataType resolveType(MuleEventMetadataType eventType, ResolveTypeContext context)
    {
        return context.getExpressionLanguageMetadataService()
                .getOutputType(TypeUtils.buildTypeBindings(eventType, context.getTypeBindings()), expression, mimeType,
                               context.getMessageCallbackFactory().createMessageCallback(expression));
    }

    /**
     * Adds to the builder what the event must hold for the expression to give the given type.
     */
    @Override
    public void resolveInputType(MetadataType eventType, MuleEventMetadataTypeBuilder eventTypeBuilder, ResolveTypeContext context)
    {
        context.getExpressionLanguageMetadataService()
                .getInputType(expression, eventType, eventTypeBuilder,
                              context.getMessageCallbackFactory().createMessageCallback(expression));
    }
}
