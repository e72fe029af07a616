/*
 * Stand-in for the API-spec module's metadata builder.
 * Written from this project's own calls.
 */
package org.mule.runtime.apikit.metadata.api;

import org.mule.runtime.ast.api.ArtifactAst;

public interface MetadataBuilder {

    MetadataBuilder withApplicationModel(ArtifactAst applicationModel);

    MetadataBuilder withResourceLoader(ResourceLoader resourceLoader);

    MetadataBuilder withNotifier(Notifier notifier);

    Metadata build();
}
