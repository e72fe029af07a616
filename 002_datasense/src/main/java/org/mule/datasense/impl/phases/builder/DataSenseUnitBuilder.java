/*
 * Builds a DataSenseUnit around one application: application() creates the application builder and
 * hands it to the consumer to fill in, and build() turns it into the unit.
 */
package org.mule.datasense.impl.phases.builder;

import java.util.function.Consumer;

import org.mule.datasense.impl.model.ast.DataSenseUnit;
import org.mule.runtime.api.component.ComponentIdentifier;

/**
 * Builds a unit holding one application.
 */
public class DataSenseUnitBuilder {

    private MuleApplicationNodeBuilder muleApplicationNodeBuilder;

    public DataSenseUnitBuilder application(ComponentIdentifier componentIdentifier,
            Consumer<MuleApplicationNodeBuilder> consumer) {
        // A second call replaces the earlier builder, so only the last application ends up in the
        // unit.
        muleApplicationNodeBuilder = new MuleApplicationNodeBuilder(componentIdentifier);
        consumer.accept(muleApplicationNodeBuilder);
        return this;
    }

    /**
     * application() must run first; otherwise the field is still null and this throws a
     * NullPointerException.
     */
    public DataSenseUnit build() {
        return new DataSenseUnit(muleApplicationNodeBuilder.build());
    }
}
