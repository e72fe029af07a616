/*
 * Resolves from flow start in chain.xml, with null handed to the fixture's dataSenseProvider
 * helper. It checks which flows end up in the resolution and what types the caller sees. The map's
 * keys are Location values, so lookups must use equal locations built by the location helper.
 */
package org.mule.datasense.jobs;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.hasKey;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.not;
import static org.mule.datasense.jobs.JobsFixture.applicationModel;
import static org.mule.datasense.jobs.JobsFixture.dataSenseProvider;
import static org.mule.datasense.jobs.JobsFixture.location;
import static org.mule.datasense.jobs.JobsFixture.variable;

import java.util.Map;

import org.junit.Test;
import org.mule.datasense.impl.DefaultDataSense;
import org.mule.datasenseapi.api.DataSenseElementInfo;
import org.mule.metadata.api.model.NumberType;
import org.mule.metadata.api.model.StringType;
import org.mule.runtime.api.component.location.Location;

/**
 * Scopes through DefaultDataSense (chain.xml: start calls middle, middle calls end, end calls
 * middle back; unrelated is called by nobody).
 */
public class ScopesRulesTest {

    @Test
    public void flowScopeTakesInWhatItCallsTransitivelyAndStopsAtCycles() {
        // The call must return even though end calls middle back; the test relies on the cycle
        // being cut.
        Map<Location, DataSenseElementInfo> infos = new DefaultDataSense().resolve(location("start"), applicationModel("chain.xml"),
                dataSenseProvider(null)).get().getComponentInfoByLocation();

        // End is reachable only through middle, so its presence shows calls are followed
        // transitively.
        assertThat(infos, hasKey(location("end/processors/0")));
        // No flow-ref leads to unrelated, so it stays out of the map.
        assertThat(infos, not(hasKey(location("unrelated/processors/0"))));
        // what end and middle define reaches the caller through both flow-refs
        assertThat(variable(infos.get(location("start/processors/1")).getIncoming(), "step"), instanceOf(NumberType.class));
        assertThat(variable(infos.get(location("start/processors/1")).getIncoming(), "fromMiddle"), instanceOf(StringType.class));
    }
}
