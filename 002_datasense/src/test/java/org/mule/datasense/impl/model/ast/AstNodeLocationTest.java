/*
 * Checks AstNodeLocation, a wrapper around one ComponentLocation, through its constructor,
 * equality, hash code and string form. Mockito's runner creates the mocked ComponentLocation
 * before setUp wraps it. Each toString test stubs the file name, line and location path so the
 * expected text can be written out exactly.
 */
package org.mule.datasense.impl.model.ast;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Optional;
import java.util.OptionalInt;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.component.location.ComponentLocation;

@RunWith(MockitoJUnitRunner.class)
public class AstNodeLocationTest
{
    @Mock
    private ComponentLocation mockComponentLocation;

    private AstNodeLocation astNodeLocation;

    @Before
    public void setUp()
    {
        astNodeLocation = new AstNodeLocation(mockComponentLocation);
    }

    @Test
    public void testConstructorWithValidComponentLocation()
    {
        Assert.assertNotNull(astNodeLocation);
        Assert.assertEquals(mockComponentLocation, astNodeLocation.getComponentLocation());
    }

    /**
     * A null ComponentLocation must be rejected at construction with a NullPointerException.
     */
    @Test(expected = NullPointerException.class)
    public void testConstructorWithNullComponentLocation()
    {
        new AstNodeLocation(null);
    }

    @Test
    public void testEquals()
    {
        AstNodeLocation sameLocation = new AstNodeLocation(mockComponentLocation);
        // A second, separate mock stands for a different location; Mockito mocks compare by
        // identity, so it never equals mockComponentLocation.
        AstNodeLocation differentLocation = new AstNodeLocation(mock(ComponentLocation.class));

        Assert.assertTrue(astNodeLocation.equals(astNodeLocation));
        // Two distinct wrappers of the same ComponentLocation instance must be equal, so equality
        // follows the wrapped location and not the wrapper object.
        Assert.assertTrue(astNodeLocation.equals(sameLocation));
        Assert.assertFalse(astNodeLocation.equals(differentLocation));
        Assert.assertFalse(astNodeLocation.equals(null));
        Assert.assertFalse(astNodeLocation.equals(new Object()));
    }

    @Test
    public void testHashCode()
    {
        Assert.assertNotEquals(-1L, astNodeLocation.hashCode());
    }

    @Test
    public void testToString()
    {
        when(mockComponentLocation.getFileName()).thenReturn(Optional.of("test.xml"));
        when(mockComponentLocation.getLine()).thenReturn(OptionalInt.of(10));
        when(mockComponentLocation.getLocation()).thenReturn("flow/processors/0");

        String expected = "[test.xml:10]:flow/processors/0";
        Assert.assertEquals(expected, astNodeLocation.toString());
    }

    @Test
    public void testToStringWithUnknownFileName()
    {
        when(mockComponentLocation.getFileName()).thenReturn(Optional.empty());
        when(mockComponentLocation.getLine()).thenReturn(OptionalInt.of(10));
        when(mockComponentLocation.getLocation()).thenReturn("flow/processors/0");

        // An empty file name is printed as "unknown", while the line and path stay as given.
        String expected = "[unknown:10]:flow/processors/0";
        Assert.assertEquals(expected, astNodeLocation.toString());
    }

    @Test
    public void testToStringWithUnknownLine()
    {
        when(mockComponentLocation.getFileName()).thenReturn(Optional.of("test.xml"));
        when(mockComponentLocation.getLine()).thenReturn(OptionalInt.empty());
        when(mockComponentLocation.getLocation()).thenReturn("flow/processors/0");

        // An empty line number is printed as -1 rather than left out.
        String expected = "[test.xml:-1]:flow/processors/0";
        Assert.assertEquals(expected, astNodeLocation.toString());
    }
}
