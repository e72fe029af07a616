/*
 * Checks how resolution types events. Declared types come from the types file and override or fail
 * to resolve. Choice, try, enricher and remove-variable change the event, and scatter/aggregate
 * defaults apply. The info field holds the resolution of the typing flow in typing.xml, including
 * its notifications. resolveCase resolves one named flow of typing-cases.xml for the other tests.
 */
package org.mule.datasense.jobs;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.empty;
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
import org.mule.datasenseapi.api.DataSenseElementInfo;
import org.mule.datasenseapi.api.DataSenseInfo;
import org.mule.datasenseapi.api.notifications.DataSenseNotificationType;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.BooleanType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.NumberType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.StringType;
import org.mule.metadata.api.model.UnionType;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.runtime.api.component.location.Location;

/**
 * Type declarations of the types file in typing (typing.xml, declared in orders-types.xml); the flows of
 * typing-cases.xml.
 */
public class TypingRulesTest {

    /**
     * A field initializer runs once per test instance, so each test resolves typing.xml again;
     * get() throws if the resolution is empty.
     */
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
        // The variable keeps the String the expression gave, because the declared type could not
        // be found.
        assertThat(variable(info.getComponentInfoByLocation().get(location("typing/processors/2")).getIncoming(), "note"),
                instanceOf(StringType.class));
        // An ERROR notification must name the unknown type in single quotes.
        assertTrue(info.getNotifications().stream().anyMatch(notification -> notification.getNotificationType() == DataSenseNotificationType.ERROR
                && notification.getMessage().getMessage().contains("'Missing'")));
    }

    @Test
    public void leftOutStreamingAndCloneOriginalEventTakeTheirDefaults() {
        // In the defaults flow, streaming and cloneOriginalEvent are left unset.
        Map<Location, DataSenseElementInfo> infos = resolveCase("defaults");

        // both false: the aggregator gives vars.records, and the set event drops vars.before
        assertThat(variable(infos.get(location("defaults/processors/1/processors/0")).getIncoming(), "records"),
                instanceOf(ArrayType.class));
        // The cast throws ClassCastException if the output is not an event type. An empty variable
        // list shows that vars.before was dropped.
        assertThat(((MuleEventMetadataType) infos.get(location("defaults/processors/2")).getOutput().get()).getVariables()
                .getFields(), empty());
    }

    @Test
    public void choiceRoutesSettingArraysGiveOneArrayOfEveryItemType() {
        // ['a'] and ['b', 1]
        assertThat(((ArrayType) variable(resolveCase("codes").get(location("codes/processors/1")).getIncoming(), "codes"))
                .getType(), instanceOf(UnionType.class));
    }

    @Test
    public void xmlSampleChildRepeatedInAnyOfItsParentsIsRepeated() {
        // Reaches payload.r.i from the XML sample.
        ObjectType i = (ObjectType) field(field(payload(resolveCase("sample").get(location("sample/processors/1")).getIncoming()),
                "r"), "i");

        // s counts as repeated inside i because it repeats under some instance of i in the sample.
        assertTrue(i.getFieldByName("s").get().isRepeated());
    }

    @Test
    public void afterTryTheEventIsTheBodysOrAnOnErrorContinuesNeverAnOnErrorPropagates() {
        Map<Location, DataSenseElementInfo> infos = resolveCase("continue");
        // The output of processor 2 is the event after the try.
        MetadataType after = variable(infos.get(location("continue/processors/2")).getOutput(), "after");
        // One alternative comes from the try body and the other from the on-error-continue
        // handler.
        assertThat(((UnionType) after).getTypes(), containsInAnyOrder(instanceOf(BooleanType.class), instanceOf(NumberType.class)));
        // the incoming pass agrees with the typing pass
        assertEquals(after, payload(infos.get(location("continue/processors/2")).getIncoming()));
        // In the propagate flow only the Boolean remains, so the on-error-propagate branch adds
        // nothing to the event after the try.
        assertThat(variable(resolveCase("propagate").get(location("propagate/processors/2")).getOutput(), "after"), instanceOf(BooleanType.class));
    }

    @Test
    public void afterEnricherTheEventIsItsInputPlusTheEnrichedPart() {
        Optional<MetadataType> incoming = resolveCase("enricher").get(location("enricher/processors/2")).getIncoming();
        // z is the part the enricher adds.
        assertThat(variable(incoming, "z"), instanceOf(NumberType.class));
        // keep is a payload field from before the enricher and is still present afterwards.
        assertThat(field(payload(incoming), "keep"), instanceOf(StringType.class));
    }

    @Test
    public void removedVariableIsGoneFromTheFlowsOutput() {
        // The location is the flow itself, so getOutput is the flow's output event, which must
        // carry no variables.
        assertThat(((MuleEventMetadataType) resolveCase("remove").get(location("remove")).getOutput().get()).getVariables().getFields(),
                empty());
    }

    /**
     * Uses a fresh DefaultDataSense per call; get() throws if the flow does not resolve.
     */
    private static Map<Location, DataSenseElementInfo> resolveCase(String flow) {
        return new DefaultDataSense().resolve(location(flow), applicationModel("typing-cases.xml"), dataSenseProvider(null)).get()
                .getComponentInfoByLocation();
    }
}
