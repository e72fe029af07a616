/*
 * Stateless marker annotation for AST nodes; its presence alone carries meaning.
 */
package org.mule.datasense.impl.model.annotations;

import org.mule.datasense.impl.model.ast.AstNodeAnnotation;

public class VoidOperationAnnotation implements AstNodeAnnotation {

}
