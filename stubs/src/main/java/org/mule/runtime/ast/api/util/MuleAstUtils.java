/*
 * Stand-in for the host's artifact-tree utilities.
 * Written from this project's own calls.
 */
package org.mule.runtime.ast.api.util;

import java.util.Collection;
import java.util.Optional;

import org.mule.runtime.api.meta.model.stereotype.StereotypeModel;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentParameterAst;

public class MuleAstUtils {

    /**
     * @return the component's first parameter whose model refers to elements of the given stereotype (e.g. the flow
     *         named by a flow reference)
     */
    public static Optional<ComponentParameterAst> parameterOfType(ComponentAst component, StereotypeModel stereotype) {
        Collection<ComponentParameterAst> parameters = component.getParameters();
        if (parameters == null) {
            return Optional.empty();
        }
        return parameters.stream()
                .filter(parameter -> parameter.getModel() != null
                        && parameter.getModel().getAllowedStereotypes() != null
                        && parameter.getModel().getAllowedStereotypes().contains(stereotype))
                .findFirst();
    }
}
