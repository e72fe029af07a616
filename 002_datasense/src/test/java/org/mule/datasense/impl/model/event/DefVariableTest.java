/*
 * Tests for DefVariable, which binds a variable name to a value expression and takes part in
 * typing an event. The constructor checks are fixed here: a null name or null value throws
 * NullPointerException, and an empty name throws IllegalStateException. For output typing, the
 * value's resolved type is registered on the event builder under the variable's name. For input
 * typing, the name is looked up among the incoming event's variables and the found field's type is
 * handed to the value expression.
 */
package org.mule.datasense.impl.model.event;

import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.phases.typing.resolver.ResolveTypeContext;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;

public class DefVariableTest {

    private DefVariable defVariable;
    private DefElemValueExpr mockValue;
    private String validName;

    @Before
    public void setUp() {
        validName = "testVariable";
        mockValue = mock(DefElemValueExpr.class);
        defVariable = new DefVariable(validName, mockValue);
    }

    @Test
    public void testConstructorWithValidInputs() {
        assertNotNull(defVariable);
    }

    @Test(expected = NullPointerException.class)
    public void testConstructorWithNullName() {
        new DefVariable(null, mockValue);
    }

    /**
     * Empty names fail with a different exception type than null names, so a caller catching one
     * will not catch the other.
     */
    @Test(expected = IllegalStateException.class)
    public void testConstructorWithEmptyName() {
        new DefVariable("", mockValue);
    }

    @Test(expected = NullPointerException.class)
    public void testConstructorWithNullValue() {
        new DefVariable(validName, null);
    }

    @Test
    public void testResolveType() {
        MuleEventMetadataTypeBuilder mockBuilder = mock(MuleEventMetadataTypeBuilder.class);
        MuleEventMetadataType mockEventType = mock(MuleEventMetadataType.class);
        ResolveTypeContext mockContext = mock(ResolveTypeContext.class);
        MetadataType mockResolvedType = mock(MetadataType.class);

        // Setup mock to return a resolved type
        when(mockValue.resolveType(mockEventType, mockContext)).thenReturn(mockResolvedType);

        defVariable.resolveType(mockBuilder, mockEventType, mockContext);

        verify(mockBuilder).addVariable(validName, mockResolvedType);
        verify(mockValue).resolveType(mockEventType, mockContext);
    }

    @Test
    public void testResolveInputTypeWithExistingVariable() {
        MuleEventMetadataTypeBuilder mockBuilder = mock(MuleEventMetadataTypeBuilder.class);
        MuleEventMetadataType mockEventType = mock(MuleEventMetadataType.class);
        ResolveTypeContext mockContext = mock(ResolveTypeContext.class);

        ObjectType mockVariables = mock(ObjectType.class);
        ObjectFieldType mockField = mock(ObjectFieldType.class);
        MetadataType mockFieldType = mock(MetadataType.class);

        when(mockEventType.getVariables()).thenReturn(mockVariables);
        when(mockVariables.getFieldByName(validName)).thenReturn(Optional.of(mockField));
        when(mockField.getValue()).thenReturn(mockFieldType);

        defVariable.resolveInputType(mockBuilder, mockEventType, mockContext);

        // The value expression gets the field's value type, not the ObjectFieldType itself. It
        // takes the builder as its first argument, unlike the type-first order used by
        // LiteralTypeExpr.resolveInputType.
        verify(mockValue).resolveInputType(mockBuilder, mockFieldType, mockContext);
    }

    @Test
    public void testResolveInputTypeWithNonExistingVariable() {
        MuleEventMetadataTypeBuilder mockBuilder = mock(MuleEventMetadataTypeBuilder.class);
        MuleEventMetadataType mockEventType = mock(MuleEventMetadataType.class);
        ResolveTypeContext mockContext = mock(ResolveTypeContext.class);

        ObjectType mockVariables = mock(ObjectType.class);

        when(mockEventType.getVariables()).thenReturn(mockVariables);
        // With no matching field the method is only required not to throw; nothing is verified
        // about the value expression.
        when(mockVariables.getFieldByName(validName)).thenReturn(Optional.empty());

        // Only checks that the method completes without error
        defVariable.resolveInputType(mockBuilder, mockEventType, mockContext);

        assertNotNull(validName); // dummy assertion to complete the test
    }
}
