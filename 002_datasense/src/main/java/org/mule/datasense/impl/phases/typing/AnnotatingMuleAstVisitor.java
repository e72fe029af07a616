/*
 * Decorates a parsed Mule application tree with annotations in one recursive pass: the
 * application, then each flow, then each flow's root processor and its children depth-first. Some
 * annotations are attached to nodes, others are set on the shared context for the length of a
 * subtree, added before the descent and removed after it. This lets annotators in the
 * AnnotatorsRegistry see which application, flow or message source region encloses the node they
 * handle. Flows also receive typing annotations taken from ApiKit and SoapKit metadata and from
 * any message processor type declaration for the flow.
 */
package org.mule.datasense.impl.phases.typing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.mule.datasense.impl.DataSenseProviderResolver;
import org.mule.datasense.impl.model.annotations.ComponentLocationAnnotation;
import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.MessageProcessorTypeDeclarationAnnotation;
import org.mule.datasense.impl.model.annotations.MessageSourceRegionContextAnnotation;
import org.mule.datasense.impl.model.annotations.MuleApplicationAnnotation;
import org.mule.datasense.impl.model.annotations.MuleFlowAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.AstNode;
import org.mule.datasense.impl.model.ast.AstNodeVisitor;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.ast.MuleFlowNode;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.phases.annotators.AnnotatorsRegistry;
import org.mule.metadata.api.model.FunctionParameter;
import org.mule.metadata.api.model.FunctionType;
import org.mule.metadata.message.api.MuleEventMetadataType;

public class AnnotatingMuleAstVisitor implements AstNodeVisitor<AnnotatingMuleAstVisitorContext> {

    /**
     * Supplies the per-node annotators; this visitor only decides traversal order and context
     * scoping.
     */
    private final AnnotatorsRegistry annotatorsRegistry;

    public AnnotatingMuleAstVisitor(AnnotatorsRegistry annotatorsRegistry) {
        this.annotatorsRegistry = annotatorsRegistry;
    }

    public AnnotatorsRegistry getAnnotatorsRegistry() {
        return annotatorsRegistry;
    }

    @Override
    public Object visit(MessageProcessorNode messageProcessorNode, AnnotatingMuleAstVisitorContext visitorContext) {
        visitorContext.logger().enter(messageProcessorNode.getName());
        // The node is annotated before any of its children, so a child's annotators run after its
        // parent's.
        getAnnotatorsRegistry().annotate(messageProcessorNode, visitorContext);
        boolean root = messageProcessorNode.isRootMessageProcessorNode();

        if (root) {
            // Children are collected into a list so one iterator can serve both the first-child
            // step and the loop over the rest.
            final Iterator<MessageProcessorNode> messageProcessorNodeIterator =
                    messageProcessorNode.getMessageProcessorNodes().collect(Collectors.toList()).iterator();
            // the first child of a root node is annotated within the message source region
            if (messageProcessorNodeIterator.hasNext()) {
                MessageProcessorNode child = messageProcessorNodeIterator.next();
                // Set only around the first child: for children A, B and C of a root node, only
                // A's subtree sees the region annotation in the context.
                visitorContext.annotate(new MessageSourceRegionContextAnnotation());
                annotate(child, visitorContext);
                visitorContext.deannotate(MessageSourceRegionContextAnnotation.class);
            }
            while (messageProcessorNodeIterator.hasNext()) {
                MessageProcessorNode child = messageProcessorNodeIterator.next();
                annotate(child, visitorContext);
            }
        } else {
            messageProcessorNode.getMessageProcessorNodes().forEach(child -> {
                annotate(child, visitorContext);
            });
        }
        visitorContext.logger().exit(messageProcessorNode.getName());

        return null;
    }

    @Override
    public Object visit(MuleApplicationNode muleApplicationNode, AnnotatingMuleAstVisitorContext visitorContext) {
        visitorContext.logger().enter(muleApplicationNode.getName());
        // Visible on the context while the application's own annotators and every flow run, then
        // removed.
        visitorContext.annotate(new MuleApplicationAnnotation(muleApplicationNode));
        getAnnotatorsRegistry().annotate(muleApplicationNode, visitorContext);
        muleApplicationNode.getMuleFlowNodes().forEach(muleFlowNode -> annotate(muleFlowNode, visitorContext));
        visitorContext.deannotate(MuleApplicationAnnotation.class);
        visitorContext.logger().exit(muleApplicationNode.getName());
        return null;
    }

    @Override
    public Object visit(MuleFlowNode muleFlowNode, AnnotatingMuleAstVisitorContext visitorContext) {
        visitorContext.logger().enter(muleFlowNode.getName());
        List<FunctionType> functionTypes = new ArrayList<>();
        // Framework metadata is consulted only for flows with a root processor; the type
        // declaration lookup below runs either way.
        if (muleFlowNode.getRootMessageProcessorNode().isPresent()) {
            visitorContext.getDataSenseProviderResolver().getApiKitMetadata()
                    .ifPresent(metadata -> metadata.getMetadataForFlow(muleFlowNode.getName()).ifPresent(functionTypes::add));
            visitorContext.getDataSenseProviderResolver().getSoapKitMetadata()
                    .ifPresent(metadata -> metadata.getMetadataForFlow(muleFlowNode.getName()).ifPresent(functionTypes::add));
        }

        // Candidate function types are gathered in the order ApiKit, SoapKit, then the flow's own
        // declaration, which is also recorded on the flow.
        visitorContext.getDataSenseProviderResolver()
                .findMessageProcessorTypeDeclaration(muleFlowNode.getComponentModel())
                .ifPresent(functionTypeDeclaration -> {
                    functionTypes.add(functionTypeDeclaration.getFunctionType());
                    muleFlowNode.annotate(new MessageProcessorTypeDeclarationAnnotation(functionTypeDeclaration));
                });

        functionTypes.forEach(functionType -> {
            // The first parameter whose type is a Mule event becomes the flow's used type; for
            // parameters (string, event, event) only the second is taken. A function type with no
            // event parameter adds nothing.
            functionType.getParameters().stream()
                    .map(FunctionParameter::getType)
                    .filter(metadataType -> metadataType instanceof MuleEventMetadataType)
                    .map(muleEventMetadataType -> TypeUtils.asEventType((MuleEventMetadataType) muleEventMetadataType))
                    .findFirst()
                    .ifPresent(eventType -> muleFlowNode.annotate(new UsesTypeAnnotation(eventType)));

            // A return type that is a Mule event becomes the type the flow defines; other return
            // types are ignored.
            functionType.getReturnType()
                    .filter(metadataType -> metadataType instanceof MuleEventMetadataType)
                    .map(muleEventMetadataType -> TypeUtils.asEventType((MuleEventMetadataType) muleEventMetadataType))
                    .ifPresent(eventType -> muleFlowNode.annotate(new DefinesTypeAnnotation(eventType)));
        });

        muleFlowNode.annotate(new ComponentLocationAnnotation(muleFlowNode.getComponentModel().getLocation()));

        // Flow-scoped like the application annotation: present while the flow's annotators and its
        // root processor subtree run, removed before the next flow.
        visitorContext.annotate(new MuleFlowAnnotation(muleFlowNode));
        getAnnotatorsRegistry().annotate(muleFlowNode, visitorContext);
        muleFlowNode.getRootMessageProcessorNode().ifPresent(rootNode -> annotate(rootNode, visitorContext));
        visitorContext.deannotate(MuleFlowAnnotation.class);
        visitorContext.logger().exit(muleFlowNode.getName());
        return null;
    }

    /**
     * Entry point that builds a fresh context from the notification sink and provider resolver;
     * the overload below reuses an existing context and dispatches through the node's accept.
     */
    public void annotate(AstNode astNode, DataSenseProviderResolver dataSenseProviderResolver, AstNotification astNotification) {
        annotate(astNode, new AnnotatingMuleAstVisitorContext(astNotification, dataSenseProviderResolver));
    }

    public void annotate(AstNode astNode, AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {
        astNode.accept(this, annotatingMuleAstVisitorContext);
    }

}
