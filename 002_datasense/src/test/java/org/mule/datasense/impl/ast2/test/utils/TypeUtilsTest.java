/*
 * Covers TypeUtils.merge on EventType variable declarations. Each test builds two events from
 * streams of VarDecl and merges them. It then checks the declaration count and the type found
 * under each name. Together the cases show that a name in both events takes the second event's
 * type, distinct names are all kept, and two empty events give an empty result.
 */
package org.mule.datasense.impl.ast2.test.utils;

import static org.hamcrest.CoreMatchers.instanceOf;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.util.stream.Stream;

import org.junit.Test;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.datasense.impl.model.types.VarDecl;
import org.mule.metadata.api.model.BooleanType;
import org.mule.metadata.api.model.StringType;

public class TypeUtilsTest {

    @Test
    public void mergeOverridesSameDeclarationWithSecondEvent() {
        // The string type is declared first so the test can tell which side of the merge wins.
        EventType eventType1 = new EventType(Stream.of(new VarDecl("v1", TypesHelper.getTypeBuilder().stringType().build())));
        EventType eventType2 = new EventType(Stream.of(new VarDecl("v1", TypesHelper.getTypeBuilder().booleanType().build())));

        EventType result = TypeUtils.merge(eventType1, eventType2);

        // A count of one shows the duplicate name was replaced, not added a second time.
        assertTrue(result.getVarDecls().count() == 1);
        assertTrue(result.get("v1").isPresent());
        // Boolean is the type from eventType2, so the second argument overrides the first.
        assertThat(result.get("v1").get().getType(), instanceOf(BooleanType.class));
    }

    @Test
    public void mergeAddsDisjointDeclarations() {
        EventType eventType1 = new EventType(Stream.of(new VarDecl("v1", TypesHelper.getTypeBuilder().stringType().build())));
        EventType eventType2 = new EventType(Stream.of(new VarDecl("v2", TypesHelper.getTypeBuilder().booleanType().build())));

        EventType result = TypeUtils.merge(eventType1, eventType2);

        // With no shared names the result holds both declarations, each with its own type
        // unchanged.
        assertTrue(result.getVarDecls().count() == 2);
        assertTrue(result.get("v1").isPresent());
        assertThat(result.get("v1").get().getType(), instanceOf(StringType.class));
        assertTrue(result.get("v2").isPresent());
        assertThat(result.get("v2").get().getType(), instanceOf(BooleanType.class));
    }

    @Test
    public void mergeOfEmptyIsEmpty() {
        EventType eventType1 = new EventType(Stream.empty());
        EventType eventType2 = new EventType(Stream.empty());

        EventType result = TypeUtils.merge(eventType1, eventType2);

        // Merging needs no input declarations to produce a valid, empty EventType.
        assertTrue(result.getVarDecls().count() == 0);
    }

}
