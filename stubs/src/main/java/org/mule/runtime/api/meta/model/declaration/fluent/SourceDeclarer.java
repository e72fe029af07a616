/*
 * Stand-in for the host's message source declarer; records what is declared.
 * Written from this project's own calls.
 */
package org.mule.runtime.api.meta.model.declaration.fluent;

import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.extension.api.model.source.ImmutableSourceModel;

public class SourceDeclarer extends ComponentDeclarer {

    SourceDeclarer(String name) {
        super(name);
    }

    SourceModel build() {
        return new ImmutableSourceModel(getName(), buildParameterGroups(), withOutput().build(),
                withOutputAttributes().build(), getErrorModels(), null, null, null);
    }
}
