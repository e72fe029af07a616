/*
 * Tests for DefVariableBuilder, which collects a variable name and a value builder and turns them
 * into an Optional DefVariable. The value builder is a mock, so build only succeeds where its
 * build method is stubbed to return a DefElemValueExpr. The tests fix three behaviours: value
 * chains fluently, a null or empty name yields an empty Optional instead of an exception, and
 * build can be called repeatedly.
 */
package org.mule.datasense.impl.model.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;

public class DefVariableBuilderTest {

    private DefVariableBuilder builder;
    private DefElemValueExprBuilder mockValueBuilder;

    @Before
    public void setUp() {
        mockValueBuilder = mock(DefElemValueExprBuilder.class);
    }

    @Test
    public void testConstructorAndGetName() {
        builder = new DefVariableBuilder("testVar");
        assertEquals("testVar", builder.getName());
    }

    @Test
    public void testValueMethod() {
        builder = new DefVariableBuilder("testVar");
        DefVariableBuilder result = builder.value(mockValueBuilder);
        assertSame(builder, result);
    }

    @Test
    public void testBuildWithValidName() {
        builder = new DefVariableBuilder("validName");
        builder.value(mockValueBuilder);

        // Create a mock DefElemValueExpr
        DefElemValueExpr mockValue = mock(DefElemValueExpr.class);
        when(mockValueBuilder.build()).thenReturn(mockValue);

        Optional<DefElem> result = builder.build();

        assertTrue(result.isPresent());
        assertTrue(result.get() instanceof DefVariable);

        // Verify the built DefVariable
        DefVariable defVariable = (DefVariable) result.get();
        assertNotNull(defVariable);
    }

    @Test
    public void testBuildWithNullName() {
        builder = new DefVariableBuilder(null);
        builder.value(mockValueBuilder);

        // An empty Optional, not an exception, is the expected signal for a missing name.
        // DefVariable itself throws on such names (see DefVariableTest), so the builder has to
        // reject them before constructing one.
        Optional<DefElem> result = builder.build();

        assertFalse(result.isPresent());
    }

    @Test
    public void testBuildWithEmptyName() {
        builder = new DefVariableBuilder("");
        builder.value(mockValueBuilder);

        Optional<DefElem> result = builder.build();

        assertFalse(result.isPresent());
    }

    @Test
    public void testBuildMultipleTimes() {
        builder = new DefVariableBuilder("testVar");
        builder.value(mockValueBuilder);

        DefElemValueExpr mockValue = mock(DefElemValueExpr.class);
        when(mockValueBuilder.build()).thenReturn(mockValue);

        Optional<DefElem> result1 = builder.build();
        Optional<DefElem> result2 = builder.build();

        assertTrue(result1.isPresent());
        assertTrue(result2.isPresent());
        // Each build creates a new DefVariable even when the value builder hands back the same
        // value object, so built elements are not shared between calls.
        assertNotSame(result1.get(), result2.get());
    }
}
