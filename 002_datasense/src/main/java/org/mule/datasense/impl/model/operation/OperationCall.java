package org.mule.datasense.impl.model.operation;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.error.ErrorModel;

/**
 * A call to an operation: its inputs, the errors it may raise, what it returns and where the
 * result goes. The input mappings are collected when the call is built and can be read any number
 * of times.
 */
public class OperationCall
{
    private final String name;
    private final List<InputMapping> inputMappings;
    private final Set<ErrorModel> errorModels;
    private final MetadataType returnType;
    private final String target;
    private final String targetValueExpression;
    private final String outputMimeType;

    public OperationCall(String name, Stream<InputMapping> inputMappings, Set<ErrorModel> errorModels, MetadataType returnType,
                         String target, String targetValueExpression, String outputMimeType)
    {
        this.name = name;
        this.inputMappings = inputMappings.collect(Collectors.toList());
        this.errorModels = errorModels;
        this.returnType = returnType;
        this.target = target;
        this.targetValueExpression = targetValueExpression;
        this.outputMimeType = outputMimeType;
    }

    public String getName()
    {
        return name;
    }

    public Stream<InputMapping> getInputMappings()
    {
        return inputMappings.stream();
    }

    /**
     * The input for the parameter of that name, if the call has one.
     */
    public Optional<InputMapping> getInputMapping(String name)
    {
        return getInputMappings()
                .filter(inputMapping -> Objects.equals(inputMapping.getInputParameter().getName(), name))
                .findFirst();
    }

    public Set<ErrorModel> getErrorModels()
    {
        return errorModels;
    }

    public MetadataType getReturnType()
    {
        return returnType;
    }

    /**
     * The variable that receives the result, when the call has one.
     */
    public Optional<String> getTarget()
    {
        return Optional.ofNullable(target);
    }

    public String getTargetValueExpression()
    {
        return targetValueExpression;
    }

    public String getOutputMimeType()
    {
        return outputMimeType;
    }
}
