package org.mule.datasense.impl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.metadata.api.builder.FunctionTypeBuilder;
import org.mule.metadata.api.model.FunctionType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;

public class MuleFunctionTypeBuilderTest {

    @Mock
    private FunctionTypeBuilder mockFunctionTypeBuilder;
    
    @Mock
    private FunctionType mockFunctionType;

    @Before
    public void setUp() {
        // Fills the @Mock fields before each test. Without it they stay null, and the stubbing on
        // the next line throws.
        MockitoAnnotations.initMocks(this);
        when(mockFunctionTypeBuilder.build()).thenReturn(mockFunctionType);
    }

    /**
     * Tests the static builder() method of MuleFunctionTypeBuilder.
     * 
     * This test verifies that:
     * 1. The static builder() method creates a valid MuleFunctionTypeBuilder instance.
     * 2. The created instance is not null.
     */
    @Test
    public void testBuilder() {
        MuleFunctionTypeBuilder builder = MuleFunctionTypeBuilder.builder();
        assertNotNull(builder);
        assertTrue(builder instanceof MuleFunctionTypeBuilder);
    }

    /**
     * Tests the parameter(String, Consumer<MuleEventMetadataTypeBuilder>) method.
     * 
     * This test verifies that:
     * 1. The parameter method correctly uses the provided consumer to configure the parameter type.
     * 2. The parameter method returns the builder instance for method chaining.
     */
    @Test
    public void testParameter() {
        // Create our real test subject
        MuleFunctionTypeBuilder builder = new MuleFunctionTypeBuilder();
        
        // The parameter name is passed but never checked.
        String paramName = "testParam";
        
        // Create a mock consumer for testing
        @SuppressWarnings("unchecked")
        Consumer<MuleEventMetadataTypeBuilder> consumer = mock(Consumer.class);
        
        // verify runs right after this call with no build(), so parameter must invoke the consumer
        // immediately, not defer it.
        MuleFunctionTypeBuilder result = builder.parameter(paramName, consumer);
        
        // Verify the consumer was called with a MuleEventMetadataTypeBuilder
        verify(consumer).accept(any(MuleEventMetadataTypeBuilder.class));
        
        // Verify the result is the same builder instance for method chaining
        assertEquals(builder, result);
    }

    /**
     * Tests the returnType(Consumer<MuleEventMetadataTypeBuilder>) method.
     * 
     * This test verifies that:
     * 1. The returnType method correctly sets the return type using the provided consumer.
     * 2. The returnType method returns the builder instance for method chaining.
     */
    @Test
    public void testReturnType() {
        // Create our real test subject
        MuleFunctionTypeBuilder builder = new MuleFunctionTypeBuilder();
        
        // Create a mock consumer for testing
        @SuppressWarnings("unchecked")
        Consumer<MuleEventMetadataTypeBuilder> consumer = mock(Consumer.class);
        
        // As with parameter, returnType must run the consumer at call time for verify to pass.
        MuleFunctionTypeBuilder result = builder.returnType(consumer);
        
        // Verify the consumer was called with a MuleEventMetadataTypeBuilder
        verify(consumer).accept(any(MuleEventMetadataTypeBuilder.class));
        
        // Verify the result is the same builder instance for method chaining
        assertEquals(builder, result);
    }

    /**
     * Tests the build() method of MuleFunctionTypeBuilder.
     * 
     * This test verifies that:
     * 1. The build method returns a non-null FunctionType instance.
     * 2. The build method is successful when called with default parameters.
     */
    @Test
    public void testBuild() {
        // Use a real instance and call build() on it
        MuleFunctionTypeBuilder builder = new MuleFunctionTypeBuilder();
        
        // Call build() on our real instance
        FunctionType result = builder.build();
        
        // Verify the result is not null
        assertNotNull(result);
    }
}
