/*
 * Stand-in for the host's tree node for one parameter of a configuration element.
 * Written from this project's own calls.
 */
package org.mule.runtime.ast.api;

import org.mule.runtime.api.functional.Either;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;

public interface ComponentParameterAst {

    /**
     * @return the parameter's model, or null when no model describes it
     */
    ParameterModel getModel();

    /**
     * @return the expression (the text inside #[...]) as left, or the literal value as right; when not set, the default, else empty
     */
    <T> Either<String, T> getValue();

    /**
     * @return the text as written, or null when not set
     */
    String getRawValue();

    /**
     * @return the text as written, with ${...} properties resolved
     */
    String getResolvedRawValue();

    /**
     * @return true when the value was not written in the configuration
     */
    boolean isDefaultValue();
}
