package org.mule.datasense.impl.util.extension;

import org.mule.runtime.ast.api.ComponentAst;

/**
 * Visits the component of an operation or of a message source.
 */
public interface DslElementModelVisitor {

    void visitOperationModel(ComponentAst operationAst);

    void visitSourceModel(ComponentAst sourceAst);
}
