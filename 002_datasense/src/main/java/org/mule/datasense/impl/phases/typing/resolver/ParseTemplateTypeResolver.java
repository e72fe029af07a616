package org.mule.datasense.impl.phases.typing.resolver;

import java.util.Optional;

import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;

/**
 * A parsed template yields a string payload, or a variable holding it when a target is set.
 */
public class ParseTemplateTypeResolver extends SingleNodeTypeResolver {

    @Override
    public Optional<ComponentModelType> getComponentModelType() {
        return Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE);
    }

    /**
     * The template's expressions are not typed, so nothing is recorded as used. The target is only
     * read when the node has a component model.
     */
    @Override
    protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                                TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext visitorContext) {
        messageProcessorNode.annotate(new UsesTypeAnnotation(new EventType()));

        MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = TypesHelper.getMuleEventMetadataTypeBuilder();
        muleEventMetadataTypeBuilder.message().payload().stringType();
        EventType definesEventType = TypeUtils.asEventType(muleEventMetadataTypeBuilder.build());
        if (messageProcessorNode.getComponentModel() != null) {
            definesEventType = processTarget(definesEventType, messageProcessorNode, visitorContext);
        }

        messageProcessorNode.annotate(new DefinesTypeAnnotation(definesEventType));
        return definesEventType;
    }

    @Override
    protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
        return true;
    }
}
