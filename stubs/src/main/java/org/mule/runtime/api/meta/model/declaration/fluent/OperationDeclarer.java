/*
 * Stand-in for the host's operation declarer; records what is declared.
 * Written from this project's own calls.
 */
package org.mule.runtime.api.meta.model.declaration.fluent;

import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.extension.api.model.operation.ImmutableOperationModel;

public class OperationDeclarer extends ComponentDeclarer {

    OperationDeclarer(String name) {
        super(name);
    }

    OperationModel build() {
        return new ImmutableOperationModel(getName(), buildParameterGroups(), withOutput().build(),
                withOutputAttributes().build(), getErrorModels());
    }
}
