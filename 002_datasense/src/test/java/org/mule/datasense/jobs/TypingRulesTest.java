package org.mule.datasense.jobs;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.instanceOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mule.datasense.jobs.JobsFixture.applicationModel;
import static org.mule.datasense.jobs.JobsFixture.dataSenseProvider;
import static org.mule.datasense.jobs.JobsFixture.field;
import static org.mule.datasense.jobs.JobsFixture.location;
import static org.mule.datasense.jobs.JobsFixture.payload;
import static org.mule.datasense.jobs.JobsFixture.variable;

import java.util.Map;
import java.util.Optional;

import org.junit.Test;
import org.mule.datasense.impl.DefaultDataSense;
import org.mule.datasenseapi.api.ApplicationResolutionScope;
import org.mule.datasenseapi.api.DataSenseElementInfo;
import org.mule.datasenseapi.api.DataSenseInfo;
import org.mule.datasenseapi.api.notifications.DataSenseNotificationType;
import org.mule.metadata.api.model.BooleanType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.NumberType;
import org.mule.metadata.api.model.StringType;
import org.mule.metadata.api.model.UnionType;
import org.mule.runtime.api.component.location.Location;

/**
 * Type declarations of the types file in typing (typing.xml, declared in orders-types.xml); the
 * event after a try's error handler and after an enricher (handlers.xml).
 */
public class TypingRulesTest {

    private final DataSenseInfo info = new DefaultDataSense().resolve(location("typing"), applicationModel("typing.xml"),
            dataSenseProvider(null)).get();

    @Test
    public void declaredPayloadOverridesTheTypeTheExpressionGives() {
        // the expression gives a String; the declared Receipt replaces it rather than joining it
        assertThat(field(payload(info.getComponentInfoByLocation().get(location("typing/processors/2")).getIncoming()), "total"),
                instanceOf(NumberType.class));
    }

    @Test
    public void declaredVariableOfAnUnknownTypeIsReportedAndLeavesTheVariableAsTyped() {
        assertThat(variable(info.getComponentInfoByLocation().get(location("typing/processors/2")).getIncoming(), "note"),
                instanceOf(StringType.class));
        assertTrue(info.getNotifications().stream().anyMatch(notification -> notification.getNotificationType() == DataSenseNotificationType.ERROR
                && notification.getMessage().getMessage().contains("'Missing'")));
    }

    private final Map<Location, DataSenseElementInfo> handlers = new DefaultDataSense().resolve(new ApplicationResolutionScope(),
            applicationModel("handlers.xml"), dataSenseProvider(null)).get().getComponentInfoByLocation();

    @Test
    public void afterTryTheEventIsTheBodysOrAnOnErrorContinuesNeverAnOnErrorPropagates() {
        MetadataType after = variable(handlers.get(location("continue/processors/2")).getOutput(), "after");
        assertThat(((UnionType) after).getTypes(), containsInAnyOrder(instanceOf(BooleanType.class), instanceOf(NumberType.class)));
        // the incoming pass agrees with the typing pass
        assertEquals(after, payload(handlers.get(location("continue/processors/2")).getIncoming()));
        assertThat(variable(handlers.get(location("propagate/processors/2")).getOutput(), "after"), instanceOf(BooleanType.class));
        assertThat(payload(handlers.get(location("propagate/processors/2")).getIncoming()), instanceOf(BooleanType.class));
    }

    @Test
    public void afterEnricherTheEventIsItsInputPlusTheEnrichedPart() {
        Optional<MetadataType> incoming = handlers.get(location("enricher/processors/2")).getIncoming();
        assertThat(variable(incoming, "z"), instanceOf(NumberType.class));
        assertThat(field(payload(incoming), "keep"), instanceOf(StringType.class));
    }
}
