package org.mule.datasense.impl.phases.typing.resolver;

import java.util.Optional;

import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.ThrowsErrorsTypeAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.ast.MuleFlowNode;
import org.mule.datasense.impl.model.reporting.NotificationMessages;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.runtime.api.i18n.I18nMessageFactory;

/**
 * Types a flow-ref from the flow it refers to: the referred flow's defined type, used type and
 * thrown errors become the flow-ref's own.
 */
public class FlowRefTypeResolver extends SingleNodeTypeResolver {

    private static final String PARAMETER_NAME = "name";

    @Override
    public Optional<ComponentModelType> getComponentModelType() {
        return Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE);
    }

    /**
     * A flow not typed yet is typed on demand, from an event with no payload and in a new context
     * that carries the application. A flow still being typed higher up the stack (a recursive
     * reference) stays without a defined type, and the flow-ref then defines an empty event.
     */
    private Optional<DefinesTypeAnnotation> findDefinesTypeAnnotation(MuleFlowNode muleFlowNode,
                                                                      MuleApplicationNode muleApplicationNode,
                                                                      TypingMuleAstVisitor typingMuleAstVisitor,
                                                                      TypingMuleAstVisitorContext visitorContext) {
        Optional<DefinesTypeAnnotation> definesTypeAnnotation = muleFlowNode.getAnnotation(DefinesTypeAnnotation.class);
        if (!definesTypeAnnotation.isPresent()) {
            typingMuleAstVisitor.resolveType(muleFlowNode, TypeUtils.createEventType(null), visitorContext.getAstNotification(),
                                             muleApplicationNode);
            definesTypeAnnotation = muleFlowNode.getAnnotation(DefinesTypeAnnotation.class);
        }
        return definesTypeAnnotation;
    }

    /**
     * Without the application in the context, or when no flow has the referred name, the result is
     * an empty event; an unknown flow is also reported as an error.
     */
    @Override
    protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                                TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext visitorContext) {
        String referredFlowName = messageProcessorNode.getComponentModel().getParameter("General", PARAMETER_NAME).getResolvedRawValue();

        MuleApplicationNode muleApplicationNode = findMuleApplicationNode(visitorContext).orElse(null);
        if (muleApplicationNode == null) {
            return new EventType();
        }

        Optional<MuleFlowNode> referredMuleFlowNode = muleApplicationNode.findMuleFlowNode(referredFlowName);
        if (!referredMuleFlowNode.isPresent()) {
            visitorContext.getAstNotification().reportError(messageProcessorNode.getAstNodeLocation(),
                                                            I18nMessageFactory.createStaticMessage(NotificationMessages.MSG_FAILED_TO_RESOLVE_FLOWREF,
                                                                                                   referredFlowName));
            return new EventType();
        }

        MuleFlowNode muleFlowNode = referredMuleFlowNode.get();
        EventType definesEventType = findDefinesTypeAnnotation(muleFlowNode, muleApplicationNode, typingMuleAstVisitor, visitorContext)
                .map(DefinesTypeAnnotation::getDefinesEventType)
                .orElse(new EventType());
        EventType usesEventType = muleFlowNode.getAnnotation(UsesTypeAnnotation.class)
                .map(UsesTypeAnnotation::getUsesEventType)
                .orElse(new EventType());

        messageProcessorNode.annotate(new UsesTypeAnnotation(usesEventType));
        messageProcessorNode.annotate(new DefinesTypeAnnotation(definesEventType));
        // The errors the referred flow leaves unhandled surface at the flow-ref.
        muleFlowNode.getAnnotation(ThrowsErrorsTypeAnnotation.class)
                .ifPresent(throwsErrorsTypeAnnotation -> messageProcessorNode
                        .annotate(new ThrowsErrorsTypeAnnotation(throwsErrorsTypeAnnotation.getErrors())));
        return definesEventType;
    }

    @Override
    protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
        return true;
    }
}
