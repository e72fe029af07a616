/*
 * Stand-in for the API-spec module's metadata builder implementation. The module itself is outside this project:
 * the metadata built here gives no flow any type.
 * Written from this project's own calls.
 */
package org.mule.runtime.apikit.metadata.api;

import java.util.Optional;

import org.mule.runtime.ast.api.ArtifactAst;

public class DefaultMetadataBuilder implements MetadataBuilder {

    @Override
    public MetadataBuilder withApplicationModel(ArtifactAst applicationModel) {
        return this;
    }

    @Override
    public MetadataBuilder withResourceLoader(ResourceLoader resourceLoader) {
        return this;
    }

    @Override
    public MetadataBuilder withNotifier(Notifier notifier) {
        return this;
    }

    @Override
    public Metadata build() {
        return flowName -> Optional.empty();
    }
}
