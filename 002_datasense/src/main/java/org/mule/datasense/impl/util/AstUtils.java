/*
 * Writes the application's tree to the debug log: the public dump walks the application, its flows
 * and each flow's root processor, passing each node on with its depth. The processor overload
 * recurses into nested processors. The node overload formats one line.
 */
package org.mule.datasense.impl.util;

import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.mule.datasense.impl.model.ast.AstNode;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AstUtils {

    private static final Logger logger = LoggerFactory.getLogger(AstUtils.class);

    /**
     * Logs the tree at debug level: the application, its flows and their processors, one node a
     * line, indented by depth, each with the kinds of annotations it carries.
     */
    public static void dump(MuleApplicationNode muleApplicationNode) {
        dump(muleApplicationNode, 0);
        muleApplicationNode.getMuleFlowNodes().forEach(muleFlowNode -> {
            dump(muleFlowNode, 1);
            muleFlowNode.getRootMessageProcessorNode().ifPresent(messageProcessorNode -> dump(messageProcessorNode, 2));
        });
    }

    private static void dump(MessageProcessorNode messageProcessorNode, int level) {
        // The cast picks the one-line overload; without it this call would resolve to this same
        // method and never return.
        dump((AstNode) messageProcessorNode, level);
        messageProcessorNode.getMessageProcessorNodes().forEach(child -> dump(child, level + 1));
    }

    private static void dump(AstNode astNode, int level) {
        // Two spaces per level. For example, a node at level 2 with one annotation logs as its
        // name after four spaces, then "[" plus the class's simple name plus "]"; with no
        // annotations the list reads "[]".
        logger.debug("{}{} {}", StringUtils.repeat("  ", level), astNode.getName(),
                     astNode.getAnnotations().stream().map(annotation -> annotation.getClass().getSimpleName())
                             .collect(Collectors.joining(", ", "[", "]")));
    }
}
