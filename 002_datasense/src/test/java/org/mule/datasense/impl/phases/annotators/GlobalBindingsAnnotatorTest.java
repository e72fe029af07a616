/*
 * Verifies that GlobalBindingsAnnotator.annotate attaches a GlobalBindingsAnnotation to the
 * application node. It also checks that each of the nine global binding types is fetched from the
 * GlobalBindingMetadataTypes reached through the visitor context's DataSenseProviderResolver.
 * setUp builds the context, resolver and types chain and makes all nine getters return one shared
 * MetadataType mock.
 */
package org.mule.datasense.impl.phases.annotators;

import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.DataSenseProviderResolver;
import org.mule.datasense.impl.model.annotations.GlobalBindingsAnnotation;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.datasense.impl.phases.typing.resolver.GlobalBindingMetadataTypes;
import org.mule.metadata.api.model.MetadataType;

public class GlobalBindingsAnnotatorTest {

    /**
     * Fields are reassigned in setUp before each test, so no stub state survives between tests.
     */
    private MuleApplicationNode muleApplicationNode;
    private AnnotatingMuleAstVisitorContext visitorContext;
    private DataSenseProviderResolver providerResolver;
    private GlobalBindingMetadataTypes globalBindingMetadataTypes;
    private MetadataType mockType;

    @Before
    public void setUp() {
        muleApplicationNode = mock(MuleApplicationNode.class);
        visitorContext = mock(AnnotatingMuleAstVisitorContext.class);
        providerResolver = mock(DataSenseProviderResolver.class);
        globalBindingMetadataTypes = mock(GlobalBindingMetadataTypes.class);
        mockType = mock(MetadataType.class);

        // Links the chain from context to resolver to binding types; a break anywhere would leave
        // the annotator with Mockito's default null.
        when(visitorContext.getDataSenseProviderResolver()).thenReturn(providerResolver);
        when(providerResolver.getGlobalBindingMetadataTypes()).thenReturn(globalBindingMetadataTypes);

        // Mock methods returning MetadataType instances
        when(globalBindingMetadataTypes.muleType()).thenReturn(mockType);
        when(globalBindingMetadataTypes.serverType()).thenReturn(mockType);
        when(globalBindingMetadataTypes.appType()).thenReturn(mockType);
        when(globalBindingMetadataTypes.flowType()).thenReturn(mockType);
        when(globalBindingMetadataTypes.correlationIdType()).thenReturn(mockType);
        when(globalBindingMetadataTypes.authenticationType()).thenReturn(mockType);
        when(globalBindingMetadataTypes.dataTypeType()).thenReturn(mockType);
        when(globalBindingMetadataTypes.itemSequenceInfoType()).thenReturn(mockType);
        when(globalBindingMetadataTypes.errorType()).thenReturn(mockType);
    }

    @Test
    public void testAnnotate() {
        // A fresh annotator per test; it takes no constructor arguments and gets its collaborators
        // from the context passed to annotate.
        GlobalBindingsAnnotator annotator = new GlobalBindingsAnnotator();
        annotator.annotate(muleApplicationNode, visitorContext);

        // Plain verify means times(1): each getter must be called exactly once during a single
        // annotate call, so fetching a type twice or skipping one fails the test.
        verify(muleApplicationNode).annotate(any(GlobalBindingsAnnotation.class));
        verify(globalBindingMetadataTypes).muleType();
        verify(globalBindingMetadataTypes).serverType();
        verify(globalBindingMetadataTypes).appType();
        verify(globalBindingMetadataTypes).flowType();
        verify(globalBindingMetadataTypes).correlationIdType();
        verify(globalBindingMetadataTypes).authenticationType();
        verify(globalBindingMetadataTypes).dataTypeType();
        verify(globalBindingMetadataTypes).itemSequenceInfoType();
        verify(globalBindingMetadataTypes).errorType();
    }
}
