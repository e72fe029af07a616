/*
 * Builds a DataSenseUnit around a mocked MuleApplicationNode and checks only that construction
 * succeeds.
 */
package org.mule.datasense.impl.model.ast;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;

public class DataSenseUnitTest
{

    @Mock
    private MuleApplicationNode mockMuleApplicationNode;

    private DataSenseUnit dataSenseUnit;

    @Before
    public void setUp()
    {
        // initMocks fills the @Mock field first, so the unit receives a mock rather than null.
        MockitoAnnotations.initMocks(this);
        dataSenseUnit = new DataSenseUnit(mockMuleApplicationNode);
    }

    @Test
    public void testConstructor()
    {
        Assert.assertNotNull("DataSenseUnit should be created", dataSenseUnit);
    }
}
