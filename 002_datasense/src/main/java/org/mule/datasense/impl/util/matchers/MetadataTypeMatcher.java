package org.mule.datasense.impl.util.matchers;

import org.hamcrest.Description;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.internal.utils.MetadataTypeWriter;

/**
 * Matchers of types by their text.
 */
public class MetadataTypeMatcher {

    /**
     * Matches a type whose text, as the type writer writes it, is the expected text.
     */
    public static class IsAs extends PredicateTypeSafeMatcher<MetadataType> {

        private final String expected;

        public IsAs(String expected) {
            super(metadataType -> expected.equals(new MetadataTypeWriter().toString(metadataType)), MetadataType.class);
            this.expected = expected;
        }

        @Override
        public void describeTo(Description description) {
            description.appendText("a type written as ").appendValue(expected);
        }
    }
}
