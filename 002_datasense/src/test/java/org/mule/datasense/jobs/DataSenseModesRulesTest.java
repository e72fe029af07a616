/*
 * Checks how DefaultDataSense.resolve picks its mode from the shape of the location. A bare flow
 * name resolves the whole flow plus the flows it calls and reports no single location. A processor
 * location gives exactly one entry. A location that matches nothing gives an empty Optional from
 * both resolve and resolveComponent rather than an exception.
 */
package org.mule.datasense.jobs;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.hasKey;
import static org.hamcrest.Matchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.mule.datasense.jobs.JobsFixture.applicationModel;
import static org.mule.datasense.jobs.JobsFixture.dataSenseProvider;
import static org.mule.datasense.jobs.JobsFixture.location;

import java.util.Collections;
import java.util.Optional;

import org.junit.Test;
import org.mule.datasense.impl.DefaultDataSense;
import org.mule.datasense.jobs.JobsFixture.ShopMetadataProvider;
import org.mule.datasenseapi.api.DataSenseInfo;
import org.mule.runtime.api.component.location.Location;

/**
 * DefaultDataSense: which mode a location runs in, and what each mode gives when the location
 * is not there.
 */
public class DataSenseModesRulesTest {

    private final DefaultDataSense dataSense = new DefaultDataSense();

    /**
     * Every test resolves against both files with the Shop metadata provider, so only the location
     * varies.
     */
    private Optional<DataSenseInfo> resolve(Location location) {
        return dataSense.resolve(location, applicationModel("orders.xml", "audit.xml"), dataSenseProvider(new ShopMetadataProvider()));
    }

    @Test
    public void flowLocationGivesTheWholeResultOfTheFlowAndWhatItCalls() {
        DataSenseInfo info = resolve(location("orders")).get();

        // A flow result has a null location, unlike component mode, which reports the requested
        // location back.
        assertNull(info.getLocation());
        assertThat(info.getComponentInfoByLocation(), hasKey(location("orders")));
        assertThat(info.getComponentInfoByLocation(), hasKey(location("orders/processors/7")));
        // audit's first processor is reached through the flow-ref inside orders, while
        // reports/processors/0 stays absent.
        assertThat(info.getComponentInfoByLocation(), hasKey(location("audit/processors/0")));
        assertThat(info.getComponentInfoByLocation(), not(hasKey(location("reports/processors/0"))));
    }

    @Test
    public void componentLocationGivesOneEntryOrNoResult() {
        Location setPayload = location("orders/processors/2");

        // Only the requested processor appears, not the processors before or after it.
        assertEquals(Collections.singleton(setPayload), resolve(setPayload).get().getComponentInfoByLocation().keySet());
        // orders has processors 0 to 7, so index 42 matches nothing and the Optional is empty.
        assertFalse(resolve(location("orders/processors/42")).isPresent());
    }

    @Test
    public void resolveComponentWithoutAMatchingProcessorIsEmpty() {
        assertFalse(dataSense.resolveComponent(location("orders/processors/42"), applicationModel("orders.xml"),
                dataSenseProvider(new ShopMetadataProvider())).isPresent());
    }
}
