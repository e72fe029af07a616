/*
 * Tests for LiteralValueExpr, which types a literal string value according to its mime type. With
 * no mime type, or with application/java, the result is a StringType. For other mime types the
 * test stubs the expression language metadata service, reached through the resolve context, to
 * infer a type from the value used as a sample. An exception from that service becomes an AnyType
 * instead of propagating, and resolveInputType is expected to do nothing with its arguments.
 */
package org.mule.datasense.impl.model.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.anyMap;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.JUnit4;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.datasense.impl.phases.typing.resolver.ResolveTypeContext;
import org.mule.metadata.api.model.AnyType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.StringType;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

@RunWith(JUnit4.class)
public class LiteralValueExprTest {

    @Mock
    private MuleEventMetadataType mockMuleEventMetadataType;

    @Mock
    private ResolveTypeContext mockResolveTypeContext;

    @Mock
    private ExpressionLanguageMetadataService mockExpressionLanguageMetadataService;

    private LiteralValueExpr literalValueExpr;

    @Before
    public void setUp() {
        MockitoAnnotations.initMocks(this);
        // Every test gets a context that returns the mocked service, including the StringType
        // cases.
        when(mockResolveTypeContext.getExpressionLanguageMetadataService())
          .thenReturn(mockExpressionLanguageMetadataService);
    }

    @Test
    public void testConstructorWithValidInput() {
        literalValueExpr = new LiteralValueExpr("test", "text/plain");
        assertNotNull(literalValueExpr);
    }

    @Test(expected = NullPointerException.class)
    public void testConstructorWithNullValue() {
        new LiteralValueExpr(null, "text/plain");
    }

    @Test
    public void testResolveTypeWithNullMimeType() {
        literalValueExpr = new LiteralValueExpr("test", null);

        MetadataType result = literalValueExpr.resolveType(mockMuleEventMetadataType, mockResolveTypeContext);

        assertTrue(result instanceof StringType);
    }

    @Test
    public void testResolveTypeWithApplicationJavaMimeType() {
        literalValueExpr = new LiteralValueExpr("test", "application/java");

        MetadataType result = literalValueExpr.resolveType(mockMuleEventMetadataType, mockResolveTypeContext);

        assertTrue(result instanceof StringType);
    }

    @Test
    public void testResolveTypeWithNonJavaMimeType() {
        literalValueExpr = new LiteralValueExpr("test", "application/json");
        MetadataType mockMetadataType = mock(MetadataType.class);

        // The sample is matched only as some InputStream and some map, but the mime type must
        // match exactly, so the service has to be called with the literal's own mime type.
        when(mockExpressionLanguageMetadataService.getMetadataFromSample(any(InputStream.class), anyMap(), eq("application/json")))
          .thenReturn(mockMetadataType);

        MetadataType result = literalValueExpr.resolveType(mockMuleEventMetadataType, mockResolveTypeContext);

        assertEquals(mockMetadataType, result);
    }

    @Test
    public void testResolveTypeWithExceptionThrown() {
        literalValueExpr = new LiteralValueExpr("test", "application/json");

        when(mockExpressionLanguageMetadataService.getMetadataFromSample(any(InputStream.class), anyMap(), eq("application/json")))
          .thenThrow(new RuntimeException("Test exception"));

        // The RuntimeException from the service must not escape resolveType; the expression falls
        // back to AnyType.
        MetadataType result = literalValueExpr.resolveType(mockMuleEventMetadataType, mockResolveTypeContext);

        assertTrue(result instanceof AnyType);
    }

    @Test
    public void testResolveInputType() {
        literalValueExpr = new LiteralValueExpr("test", "text/plain");
        MetadataType mockMetadataType = mock(MetadataType.class);
        MuleEventMetadataTypeBuilder mockBuilder = mock(MuleEventMetadataTypeBuilder.class);

        literalValueExpr.resolveInputType(mockMetadataType, mockBuilder, mockResolveTypeContext);

        verifyNoInteractions(mockMetadataType, mockBuilder, mockResolveTypeContext);
    }
}
