package org.mule.datasense.impl.model.event;

import com.google.common.base.Preconditions;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.datasense.impl.phases.typing.resolver.ResolveTypeContext;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;

/**
 * A literal value written in the configuration, in a given mime type. Without a mime type, or in
 * Java, the value is a string; otherwise its type is read from the value as a sample.
 */
public class LiteralValueExpr implements Expr
{
    private static final String MIME_TYPE_JAVA = "application/java";

    private final String value;
    private final String mimeType;

    public LiteralValueExpr(String value, String mimeType)
    {
        Preconditions.checkNotNull(value);
        this.value = value;
        this.mimeType = mimeType;
    }

    /**
     * A value the service cannot read is typed as Any.
     */
    @Override
    public MetadataType resolveType(MuleEventMetadataType eventType, ResolveTypeContext context)
    {
        if (mimeType == null || MIME_TYPE_JAVA.equals(mimeType))
        {
            return TypesHelper.getTypeBuilder().stringType().build();
        }
        try
        {
            return context.getExpressionLanguageMetadataService()
                    .getMetadataFromSample(new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8)), Collections.emptyMap(), mimeType);
        }
        catch (Exception e)
        {
            return TypesHelper.getTypeBuilder().anyType().build();
        }
    }

    /**
     * A literal requires nothing from the incoming event.
     */
    @Override
    public void resolveInputType(MetadataType eventType, MuleEventMetadataTypeBuilder eventTypeBuilder, ResolveTypeContext context)
    {
    }
}
