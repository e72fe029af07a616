/*
 * Tests for VarDeclMetadata: the Optional component location is present when a location is passed
 * and empty when null is passed. Its equals returns true for the same instance and false for null,
 * for a different class, and for metadata built from two different mock locations.
 */
package org.mule.datasense.impl.model.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import java.util.Optional;

import org.junit.Test;
import org.mule.runtime.api.component.location.ComponentLocation;

public class VarDeclMetadataTest {

    @Test
    public void testConstructorAndGetComponentLocation() {
        ComponentLocation mockLocation = mock(ComponentLocation.class);
        // The same location instance given to the constructor must come back from
        // getComponentLocation.
        VarDeclMetadata metadata = new VarDeclMetadata(mockLocation);
      
        Optional<ComponentLocation> result = metadata.getComponentLocation();
        
        assertTrue(result.isPresent());
        assertEquals(mockLocation, result.get());
    }

    @Test
    public void testGetComponentLocationWithNullLocation() {
        // A null location is allowed in the constructor and shows up as an empty Optional rather
        // than an exception.
        VarDeclMetadata metadata = new VarDeclMetadata(null);
        
        Optional<ComponentLocation> result = metadata.getComponentLocation();
        
        assertFalse(result.isPresent());
    }

    @Test
    public void testEqualsWithSameObject() {
        ComponentLocation mockLocation = mock(ComponentLocation.class);
        VarDeclMetadata metadata = new VarDeclMetadata(mockLocation);
        
        assertTrue(metadata.equals(metadata));
    }

    @Test
    public void testEqualsWithNull() {
        ComponentLocation mockLocation = mock(ComponentLocation.class);
        VarDeclMetadata metadata = new VarDeclMetadata(mockLocation);
        
        // equals must return false for null instead of throwing.
        assertFalse(metadata.equals(null));
    }

    @Test
    public void testEqualsWithDifferentClass() {
        ComponentLocation mockLocation = mock(ComponentLocation.class);
        VarDeclMetadata metadata = new VarDeclMetadata(mockLocation);
        
        // An object of another class is never equal to the metadata.
        assertFalse(metadata.equals(new Object()));
    }

    @Test
    public void testEqualsWithEqualObjects() {
        ComponentLocation mockLocation1 = mock(ComponentLocation.class);
        // Two separate mocks use identity equality, so their locations differ and the wrapping
        // metadata is expected to compare unequal.
        ComponentLocation mockLocation2 = mock(ComponentLocation.class);
        VarDeclMetadata metadata1 = new VarDeclMetadata(mockLocation1);
        VarDeclMetadata metadata2 = new VarDeclMetadata(mockLocation2);
        
        assertFalse(metadata1.equals(metadata2));
    }

    @Test
    public void testEqualsWithDifferentObjects() {
        ComponentLocation mockLocation1 = mock(ComponentLocation.class);
        ComponentLocation mockLocation2 = mock(ComponentLocation.class);
        VarDeclMetadata metadata1 = new VarDeclMetadata(mockLocation1);
        // This case builds the same inputs as the one above, two distinct mock locations, and
        // expects the same unequal result.
        VarDeclMetadata metadata2 = new VarDeclMetadata(mockLocation2);
        
        assertFalse(metadata1.equals(metadata2));
    
    }
}
