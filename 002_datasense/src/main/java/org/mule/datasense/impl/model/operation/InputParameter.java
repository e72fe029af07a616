/*
 * Holds an operation parameter's name and MetadataType in final fields; InputParameterBuilder
 * creates it, passing null for any value never set there.
 */
package org.mule.datasense.impl.model.operation;

import org.mule.metadata.api.model.MetadataType;

public class InputParameter
{
    private final String name;
    private final MetadataType metadataType;

    public InputParameter(final String name, final MetadataType metadataType)
    {
        this.name = name;
        this.metadataType = metadataType;
    }

    public String getName()
    {
        return name;
    }

    public MetadataType getMetadataType()
    {
        return metadataType;
    }
}
