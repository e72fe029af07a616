/*
 * Tests MetadataTypeUnification.unify, which returns an Optional map from type-parameter names to
 * the types that make its two arguments match. An empty Optional fails a test through
 * orElseThrow(AssertionError::new).
 */
package org.mule.datasense.impl.util.metadatatype;

import java.util.Map;

import org.junit.Assert;
import org.junit.Test;
import org.mule.datasense.impl.model.types.MetadataTypeUnification;
import org.mule.datasense.impl.util.matchers.MetadataTypeMatcher;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

public class MetadataTypeUnificationTest
{
    private BaseTypeBuilder getTypeBuilder()
    {
        return BaseTypeBuilder.create(MetadataFormat.JAVA);
    }

    @Test
    public void test1()
    {
        MetadataTypeUnification metadataTypeUnification = new MetadataTypeUnification();

        // A concrete String, passed first, unified with the bare parameter T, passed second, binds
        // T to String.
        final Map<String, MetadataType> substitutions =
                metadataTypeUnification.unify(getTypeBuilder().stringType().build(),
                        getTypeBuilder().typeParameter("T").build()).orElseThrow(AssertionError::new);

        Assert.assertThat(substitutions.get("T"), new MetadataTypeMatcher.IsAs("%type _:Java = String"));
    }

    @Test
    public void test2()
    {
        MetadataTypeUnification metadataTypeUnification = new MetadataTypeUnification();

        // Both sides are arrays, so T is bound only by matching the element types, String against
        // T.
        final Map<String, MetadataType> substitutions =
                metadataTypeUnification.unify(getTypeBuilder().arrayType().of(getTypeBuilder().stringType()).build(),
                        getTypeBuilder().arrayType().of(getTypeBuilder().typeParameter("T")).build()).orElseThrow(AssertionError::new);

        // The expected binding is the same as in test1, which shows that going through the array
        // wrapper leaves the result unchanged.
        Assert.assertThat(substitutions.get("T"), new MetadataTypeMatcher.IsAs("%type _:Java = String"));
    }
}
