/*
 * Looks up the metadata type for the batch job result class by its fully qualified name.
 */
package org.mule.datasense.impl.phases.typing.resolver.batch;

import java.util.Optional;

import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.metadata.api.model.MetadataType;

public class BatchUtils
{

    private static final String CLASS_BATCH_JOB_RESULT = "com.garletia.mule.runtime.module.batch.api.BatchJobResult";

    public static Optional<MetadataType> resolveBatchJobResultMetadataType(ClassLoader classLoader)
    {
        // TypesHelper does the loading with the supplied class loader. The Optional is empty when
        // no type can be built.
        return TypesHelper.getTypeFromJavaClass(CLASS_BATCH_JOB_RESULT, classLoader);
    }

}
