/*
 * Stand-in for the SOAP module's metadata (the event types a service description gives each flow). The module
 * itself is outside this project: the metadata built here gives no flow any type.
 * Written from this project's own calls.
 */
package org.mule.module.soapkit.metadata.api;

import java.util.Optional;

import org.mule.metadata.api.model.FunctionType;
import org.mule.runtime.ast.api.ArtifactAst;

public interface Metadata {

    /**
     * @return the flow's type as a function from the event it receives to the one it returns
     */
    Optional<FunctionType> getMetadataForFlow(String flowName);

    class Builder {

        public Builder() {
        }

        public Builder withApplicationModel(ArtifactAst applicationModel) {
            return this;
        }

        public Builder withResourceLoader(ResourceLoader resourceLoader) {
            return this;
        }

        public Builder withNotifier(Notifier notifier) {
            return this;
        }

        public Metadata build() {
            return flowName -> Optional.empty();
        }
    }
}
