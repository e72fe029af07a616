/*
 * Accumulates one operation call's name, input mappings keyed by parameter name, declared errors,
 * return type, target, target value expression and output mime type, then turns them into an
 * OperationCall. Inputs are configured by handing nested builders to consumers, so a mapping
 * already stored under a name can be looked up again and extended. Repeated returnType calls merge
 * message types instead of replacing them. build drops mappings whose parameter ExtensionUtils
 * reports as an output parameter and builds the rest through a stream passed to OperationCall.
 */
package org.mule.datasense.impl.model.operation;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.datasense.impl.util.LogSupport;
import org.mule.datasense.impl.util.extension.ExtensionUtils;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.metadata.message.api.MessageMetadataTypeBuilder;
import org.mule.runtime.api.meta.model.error.ErrorModel;

public class OperationCallBuilder implements LogSupport
{
    public static class InputMappingBuilder
    {
        /**
         * Both sub-builders exist from construction, so consumers given to parameter and argument
         * always receive a non-null builder, and repeated calls accumulate into the same one.
         */
        private InputParameterBuilder inputParameterBuilder = new InputParameterBuilder();
        private InputArgumentBuilder inputArgumentBuilder = new InputArgumentBuilder();

        public InputMappingBuilder parameter(Consumer<InputParameterBuilder> consumer)
        {
            consumer.accept(inputParameterBuilder);
            return this;
        }

        public InputMappingBuilder argument(Consumer<InputArgumentBuilder> consumer)
        {
            consumer.accept(inputArgumentBuilder);
            return this;
        }
        
        /**
         * Decided by the parameter name alone; OperationCallBuilder.build leaves out every mapping
         * for which this returns true.
         */
        public boolean isOutput()
        {
            return ExtensionUtils.isOutputParameter(inputParameterBuilder.name);
        }

        public InputMapping build()
        {
            return new InputMapping(inputParameterBuilder.build(), inputArgumentBuilder.build());
        }
    }

    public static class InputParameterBuilder
    {
        private String name;
        private MetadataType type;

        public InputParameterBuilder name(final String name)
        {
            this.name = name;
            return this;
        }

        public InputParameterBuilder type(final MetadataType type)
        {
            this.type = type;
            return this;
        }

        public InputParameter build()
        {
            return new InputParameter(name, type);
        }
    }

    public static class InputArgumentBuilder
    {
        private String expression;
        private String value;

        public InputArgumentBuilder expression(final String expression)
        {
            this.expression = expression;
            return this;
        }

        public InputArgumentBuilder value(final String value)
        {
            this.value = value;
            return this;
        }

        public InputArgument build()
        {
            return new InputArgument(expression, value);
        }
    }

    /**
     * Defaults to an empty string rather than null, so a call that is never named still passes a
     * string to OperationCall.
     */
    private String name = "";
    /**
     * Keyed by the parameter name as read after the consumer runs, so it holds at most one mapping
     * per name. Mappings whose name is never set share the null key, and HashMap iteration gives
     * the inputs no defined order.
     */
    private Map<String, InputMappingBuilder> inputMappingsMap = new HashMap<>();
    private MetadataType returnType;
    /**
     * LinkedHashSet keeps errors in first-insertion order and drops duplicates.
     */
    private Set<ErrorModel> errorModelSet = new LinkedHashSet<>();
    private String target;
    private String targetValueExpression;
    private String outputMimeType;

    public OperationCallBuilder()
    {
        returnType = null;
    }

    public OperationCallBuilder name(String name)
    {
        this.name = name;
        return this;
    }
    
    public OperationCallBuilder target(String target)
    {
        this.target = target;
        return this;
    }

    public OperationCallBuilder errors(Set<ErrorModel> errorModels)
    {
        // Replaces the set rather than appending to it. A null argument throws
        // NullPointerException from addAll after the set has already been cleared.
        errorModelSet.clear();
        errorModelSet.addAll(errorModels);
        return this;
    }

    public OperationCallBuilder targetValue(String targetValueExpression)
    {
        this.targetValueExpression = targetValueExpression;
        return this;
    }

    public OperationCallBuilder outputMimeType(String outputMimeType)
    {
        this.outputMimeType = outputMimeType;
        return this;
    }

    public OperationCallBuilder input(final String name, final Consumer<InputMappingBuilder> consumer)
    {
        // The name only selects an existing builder to reuse. Where the builder is then stored
        // depends on the parameter name its consumer sets, which may differ from this argument.
        InputMappingBuilder inputMappingBuilder = inputMappingsMap.get(name);
        if(inputMappingBuilder == null)
        {
            inputMappingBuilder = new InputMappingBuilder();
        }
        return input(inputMappingBuilder, consumer);
    }

    public OperationCallBuilder input(final Consumer<InputMappingBuilder> consumer)
    {
        // Looks up the null key, so successive calls whose consumers set no parameter name keep
        // extending the same stored builder.
        return input((String)null, consumer);
    }
    
    public OperationCallBuilder input(final InputMappingBuilder inputMappingBuilder, final Consumer<InputMappingBuilder> consumer)
    {
        consumer.accept(inputMappingBuilder);
        // The builder is stored after the consumer runs, so its key is the parameter name the
        // consumer set. A different builder already held under that name is replaced.
        if(inputMappingBuilder.inputParameterBuilder != null)
        {
            String name = inputMappingBuilder.inputParameterBuilder.name;
            inputMappingsMap.put(name, inputMappingBuilder);
        }        

        return this;
    }

    public OperationCallBuilder returnType(final MetadataType _returnType)
    {
        // Unless both sides are message types, the argument replaces the stored type outright, and
        // a null argument clears it.
        MetadataType effectiveMetadataType = _returnType;

        // Merge payload and attributes of the previous and new message types, the new ones taking precedence
        if(returnType != null && returnType instanceof MessageMetadataType && _returnType instanceof MessageMetadataType)
        {
            MessageMetadataType previousReturnType = (MessageMetadataType)returnType;
            MessageMetadataType newReturnType = (MessageMetadataType)_returnType;

            MessageMetadataTypeBuilder messageMetadataTypeBuilder = TypesHelper.getMessageMetadataTypeBuilder();

            // Each new part is applied after the previous one, so it overrides that part when
            // present. For example, a previous payload P1 with attributes A1, merged with a new
            // type carrying only payload P2, gives payload P2 with attributes A1.
            previousReturnType.getPayloadType().ifPresent(messageMetadataTypeBuilder::payload);
            newReturnType.getPayloadType().ifPresent(messageMetadataTypeBuilder::payload);

            previousReturnType.getAttributesType().ifPresent(messageMetadataTypeBuilder::attributes);
            newReturnType.getAttributesType().ifPresent(messageMetadataTypeBuilder::attributes);

            effectiveMetadataType = messageMetadataTypeBuilder.build();
        }

        returnType = effectiveMetadataType;

        return this;
    }

    public OperationCall build()
    {
        // Output parameters are removed only here, so until build they can still be configured and
        // looked up by name. The remaining mappings are built in HashMap iteration order.
        return new OperationCall(name, inputMappingsMap.values().stream().filter(inputMappingBuilder -> !inputMappingBuilder.isOutput()).map(InputMappingBuilder::build), errorModelSet, returnType, target, targetValueExpression, outputMimeType);
    }
}
