/*
 * Scope strategy that puts every component in scope: it is built from an
 * ApplicationResolutionScope, but match never consults it.
 */
package org.mule.datasense.impl.phases.builder;

import org.mule.datasenseapi.api.ApplicationResolutionScope;
import org.mule.runtime.ast.api.ComponentAst;

public class ApplicationResolutionScopeStrategy implements DataSenseResolutionScopeStrategy {

    @SuppressWarnings("unused")
    private final ApplicationResolutionScope dataSenseResolutionScope;

    public ApplicationResolutionScopeStrategy(ApplicationResolutionScope dataSenseResolutionScope) {
        this.dataSenseResolutionScope = dataSenseResolutionScope;
    }

    @Override
    public boolean match(ComponentAst componentModel) {
        // Always true, so MuleAstParser traverses the body of every flow under this strategy.
        return true;
    }
}
