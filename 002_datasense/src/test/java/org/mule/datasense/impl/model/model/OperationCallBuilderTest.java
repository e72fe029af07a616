package org.mule.datasense.impl.model.model;

import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;
import org.mule.datasense.impl.model.operation.InputMapping;
import org.mule.datasense.impl.model.operation.OperationCall;
import org.mule.datasense.impl.model.operation.OperationCallBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.metadata.message.api.MessageMetadataTypeBuilder;
import org.mule.runtime.api.meta.model.error.ErrorModel;

public class OperationCallBuilderTest {

    private OperationCallBuilder builder;

    @Before
    public void setUp() {
        builder = new OperationCallBuilder();
    }

    @Test
    public void testName() {
        // When setting the name
        OperationCall call = builder.name("testOperation").build();
        
        // Then the name should be set correctly
        Assert.assertEquals("testOperation", call.getName());
    }

    @Test
    public void testTarget() {
        // When setting the target
        OperationCall call = builder.target("testTarget").build();
        
        // Then the target should be set correctly
        Assert.assertEquals("testTarget", call.getTarget().get());
    }

    @Test
    public void testErrors() {
        // Given a set of errors
        Set<ErrorModel> errors = new HashSet<>();
        // Two distinct mocks, so the set holds two elements; assertEquals below compares the sets
        // by content.
        ErrorModel error1 = Mockito.mock(ErrorModel.class);
        ErrorModel error2 = Mockito.mock(ErrorModel.class);
        errors.add(error1);
        errors.add(error2);
        
        // When setting the errors
        OperationCall call = builder.errors(errors).build();
        
        // Then the errors should be set correctly
        Assert.assertEquals(errors, call.getErrorModels());
    }

    @Test
    public void testTargetValue() {
        // When setting the target value
        OperationCall call = builder.targetValue("testTargetValue").build();
        
        // Then the target value should be set correctly
        Assert.assertEquals("testTargetValue", call.getTargetValueExpression());
    }

    @Test
    public void testOutputMimeType() {
        // When setting the output MIME type
        OperationCall call = builder.outputMimeType("application/json").build();
        
        // Then the output MIME type should be set correctly
        Assert.assertEquals("application/json", call.getOutputMimeType());
    }

    @Test
    public void testInput() {
        // When setting the input
        OperationCall call = builder.input(input -> input.parameter(param -> param.name("testParam").type(null))
                .argument(arg -> arg
                        .expression("testExpression")
                        .value("testValue")))
                .build();
        
        // Then the input should be set correctly
        InputMapping inputMapping = call.getInputMappings().iterator().next();
        Assert.assertEquals("testParam", inputMapping.getInputParameter().getName());
        Assert.assertEquals("testExpression", inputMapping.getInputArgument().getExpression());
        Assert.assertEquals("testValue", inputMapping.getInputArgument().getValue());
    }

    /**
     * Covers the plain case where no return type was set before.
     */
    @Test
    public void testReturnType() {
        // Given a MetadataType
        MetadataType returnType = Mockito.mock(MetadataType.class);
        
        // When setting the return type without a previous return type
        OperationCall call = builder.returnType(returnType).build();
        
        // Then the return type should be set correctly
        Assert.assertEquals(returnType, call.getReturnType());
    }

    @Test
    public void testReturnTypeWithMessageMetadataType() {
        // Given a MessageMetadataType
        MessageMetadataTypeBuilder messageBuilder = new MessageMetadataTypeBuilder();
        // Both return types come from the same MessageMetadataTypeBuilder. The assertion checks
        // only that the result is a MessageMetadataType, not which of the two was kept.
        MessageMetadataType previousReturnType = messageBuilder.build();
        
        // When setting the return type with a MessageMetadataType
        MessageMetadataType newReturnType = messageBuilder.build();
        OperationCall call = builder
                .returnType(previousReturnType)
                .returnType(newReturnType)
                .build();

        // Then the return type should be set correctly
        Assert.assertTrue(call.getReturnType() instanceof MessageMetadataType);
    }

    @Test
    public void testBuildWithMultipleInputs() {
        // Given an OperationCallBuilder with multiple inputs
        OperationCall call = builder
                .name("testOperation")
                .input(input -> input.parameter(param -> param.name("param1").type(null))
                        .argument(arg -> arg
                                .expression("expr1")
                                .value("value1")))
                .input(input -> input.parameter(param -> param.name("param2").type(null))
                        .argument(arg -> arg
                                .expression("expr2")
                                .value("value2")))
                .build();

        // Then the result should be an OperationCall instance with the correct name and inputs
        Assert.assertEquals("testOperation", call.getName());
        // count() yields a long, so 2L selects the assertEquals(long, long) overload.
        Assert.assertEquals(2L, call.getInputMappings().count());
    }

    /**
     * A parameter named "target" produces no input mapping, unlike "testParam" in testInput. The
     * assertion of zero relies on that name.
     */
    @Test
    public void testBuildWithOutputParameter() {
        // Given an OperationCallBuilder with an output parameter
        OperationCall call = builder
                .input(input -> input.parameter(param -> param.name("target").type(null))
                        .argument(arg -> arg
                                .expression("outputExpr")
                                .value("outputValue")))
                .build();

        // Then no input mappings should be present
        Assert.assertEquals(0L, call.getInputMappings().count());
    }
}
