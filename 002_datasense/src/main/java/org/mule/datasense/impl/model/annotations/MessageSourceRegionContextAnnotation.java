/*
 * Stateless marker implementing VisitorContextAnnotation rather than AstNodeAnnotation.
 */
package org.mule.datasense.impl.model.annotations;

import org.mule.datasense.impl.model.ast.VisitorContextAnnotation;

public class MessageSourceRegionContextAnnotation implements VisitorContextAnnotation {

}
