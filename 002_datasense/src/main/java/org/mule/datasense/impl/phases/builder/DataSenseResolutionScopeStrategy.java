/*
 * Predicate MuleAstParser uses to decide whether a flow's contents are traversed.
 */
package org.mule.datasense.impl.phases.builder;

import org.mule.runtime.ast.api.ComponentAst;

public interface DataSenseResolutionScopeStrategy {

    boolean match(ComponentAst componentModel);

}
