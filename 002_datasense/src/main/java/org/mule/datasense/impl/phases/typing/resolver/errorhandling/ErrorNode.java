package org.mule.datasense.impl.phases.typing.resolver.errorhandling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.mule.runtime.api.meta.model.error.ErrorModel;

/**
 * A node of an error type tree: each node is one error type and its children are the error types
 * that have it as parent. The root carries no error model.
 */
public class ErrorNode {

    private final ErrorModel errorModel;
    private final List<ErrorNode> children = new ArrayList<>();

    /**
     * @param errorModel the error type of this node, or null for the root
     */
    public ErrorNode(ErrorModel errorModel) {
        this.errorModel = errorModel;
    }

    public Optional<ErrorModel> getErrorModel() {
        return Optional.ofNullable(errorModel);
    }

    /**
     * In the order the children were first added.
     */
    public List<ErrorNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    private boolean isErrorType(ErrorModel otherErrorModel) {
        return errorModel != null
                && Objects.equals(errorModel.getNamespace(), otherErrorModel.getNamespace())
                && Objects.equals(errorModel.getType(), otherErrorModel.getType());
    }

    /**
     * Adds an error path, topmost ancestor first, below the given node, or below this node when
     * null. Each step reuses the child of the same namespace and type when there is one, so equal
     * paths end up as one branch.
     */
    public void add(Iterator<ErrorModel> errorModelPath, ErrorNode errorNode) {
        ErrorNode parentErrorNode = errorNode == null ? this : errorNode;
        if (!errorModelPath.hasNext()) {
            return;
        }
        ErrorModel pathErrorModel = errorModelPath.next();
        ErrorNode childErrorNode = parentErrorNode.children.stream()
                .filter(child -> child.isErrorType(pathErrorModel))
                .findFirst()
                .orElseGet(() -> {
                    ErrorNode newErrorNode = new ErrorNode(pathErrorModel);
                    parentErrorNode.children.add(newErrorNode);
                    return newErrorNode;
                });
        add(errorModelPath, childErrorNode);
    }

    /**
     * The visitor is called for this node only; it walks the children itself.
     */
    public void accept(ErrorNodeVisitor errorNodeVisitor) {
        errorNodeVisitor.visit(this);
    }

    public interface ErrorNodeVisitor {

        void visit(ErrorNode errorNode);
    }
}
