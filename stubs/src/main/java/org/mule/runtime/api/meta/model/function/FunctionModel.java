/*
 * Stand-in for the host runtime's model of an expression-language function declared by an extension.
 * Written from this project's own calls.
 */
package org.mule.runtime.api.meta.model.function;

import org.mule.runtime.api.meta.model.OutputModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;

public interface FunctionModel extends ParameterizedModel {

    OutputModel getOutput();
}
