package org.mule.datasense.jobs;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.instanceOf;
import static org.junit.Assert.assertTrue;
import static org.mule.datasense.jobs.JobsFixture.applicationModel;
import static org.mule.datasense.jobs.JobsFixture.dataSenseProvider;
import static org.mule.datasense.jobs.JobsFixture.field;
import static org.mule.datasense.jobs.JobsFixture.location;
import static org.mule.datasense.jobs.JobsFixture.payload;
import static org.mule.datasense.jobs.JobsFixture.variable;

import org.junit.Test;
import org.mule.datasense.impl.DefaultDataSense;
import org.mule.datasenseapi.api.DataSenseInfo;
import org.mule.datasenseapi.api.notifications.DataSenseNotificationType;
import org.mule.metadata.api.model.NumberType;
import org.mule.metadata.api.model.StringType;

/**
 * Type declarations of the types file in typing (typing.xml, declared in orders-types.xml).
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
}
