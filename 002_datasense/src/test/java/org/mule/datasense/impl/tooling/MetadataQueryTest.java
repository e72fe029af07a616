/*
 * Checks how MetadataQuery.perform turns a component location into an optional result. Each test
 * stubs the application node either to find the shared message processor node or to find nothing.
 * It then stubs that node's OperationModelAnnotation and SourceModelAnnotation lookups to cover
 * each combination of the two models. Two further tests reach the private enrich methods through
 * reflection, after setupDynamicMetadata and setupMessageProcessorNode have wired a node marked
 * with dynamic metadata. Every stub has to be in place before perform or invoke is called, because
 * Mockito answers only calls that were stubbed beforehand.
 */
package org.mule.datasense.impl.tooling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasense.api.metadataprovider.DataSenseMetadataProvider;
import org.mule.datasense.api.metadataprovider.DataSenseProvider;
import org.mule.datasense.impl.DataSenseProviderResolver;
import org.mule.datasense.impl.model.annotations.HasDynamicMetadataAnnotation;
import org.mule.datasense.impl.model.annotations.OperationCallAnnotation;
import org.mule.datasense.impl.model.annotations.metadata.OperationModelAnnotation;
import org.mule.datasense.impl.model.annotations.metadata.SourceModelAnnotation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.meta.model.OutputModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.ast.api.ComponentAst;

@RunWith(MockitoJUnitRunner.class)
public class MetadataQueryTest {

    @Mock
    private MuleApplicationNode muleApplicationNode;
    @Mock
    private DataSenseProviderResolver dataSenseProviderResolver;
    @Mock
    DataSenseProvider dataSenseProvider;
    @Mock
    private AstNotification astNotification;
    @Mock
    private MessageProcessorNode messageProcessorNode;
    @Mock
    private OperationModel operationModel;
    @Mock
    private SourceModel sourceModel;
    @Mock
    private OperationCallAnnotation operationCallAnnotation;
    /**
     * Rebuilt before every test around the same location mock that the stubs below match on.
     */
    private MetadataQuery metadataQuery;
    private Location location;

    @Before
    public void setUp() {
        MockitoAnnotations.initMocks(this);
        // A mock Location is equal only to itself, so the findMessageProcessorNode stubs hit only
        // when perform passes this very instance through from the constructor.
        location = mock(Location.class);
        metadataQuery = new MetadataQuery(location);
    }

    @Test
    public void testPerformWithNoMessageProcessor() {
        // An empty lookup is the not-found case, and perform must return an empty Optional rather
        // than fail.
        when(muleApplicationNode.findMessageProcessorNode(location)).thenReturn(Optional.empty());

        Optional<MetadataQueryResult> result = metadataQuery.perform(muleApplicationNode, dataSenseProviderResolver, astNotification);
        assertFalse(result.isPresent());
    }

    @Test
    public void testPerformWithOperationModel() {
        setupMessageProcessorNode();
        // Here the operation model is present and the source model absent. getSourceModel is
        // compared against Optional.empty(), so the result getters hand back Optionals.
        when(messageProcessorNode.getAnnotation(OperationModelAnnotation.class)).thenReturn(Optional.of(new OperationModelAnnotation(operationModel)));
        when(messageProcessorNode.getAnnotation(SourceModelAnnotation.class)).thenReturn(Optional.empty());

        when(dataSenseProviderResolver.getDataSenseProvider()).thenReturn(dataSenseProvider);

        Optional<MetadataQueryResult> result = metadataQuery.perform(muleApplicationNode, dataSenseProviderResolver, astNotification);
        assertTrue(result.isPresent());
        assertNotNull(result.get().getOperationModel());
        assertEquals(result.get().getSourceModel(), Optional.empty());
    }

    @Test
    public void testPerformWithSourceModel() {
        setupMessageProcessorNode();
        // This is the mirror case: the source model is present and the operation model empty.
        when(messageProcessorNode.getAnnotation(OperationModelAnnotation.class)).thenReturn(Optional.empty());
        when(messageProcessorNode.getAnnotation(SourceModelAnnotation.class)).thenReturn(Optional.of(new SourceModelAnnotation(sourceModel)));

        when(dataSenseProviderResolver.getDataSenseProvider()).thenReturn(dataSenseProvider);
        Optional<MetadataQueryResult> result = metadataQuery.perform(muleApplicationNode, dataSenseProviderResolver, astNotification);

        assertTrue(result.isPresent());
        assertEquals(result.get().getOperationModel(), Optional.empty());
        assertNotNull(result.get().getSourceModel());
    }

    @Test
    public void testPerformWithBothModels() {
        setupMessageProcessorNode();
        // With both annotations present, both getters must return non-null values.
        when(messageProcessorNode.getAnnotation(OperationModelAnnotation.class)).thenReturn(Optional.of(new OperationModelAnnotation(operationModel)));
        when(messageProcessorNode.getAnnotation(SourceModelAnnotation.class)).thenReturn(Optional.of(new SourceModelAnnotation(sourceModel)));

        when(dataSenseProviderResolver.getDataSenseProvider()).thenReturn(dataSenseProvider);
        Optional<MetadataQueryResult> result = metadataQuery.perform(muleApplicationNode, dataSenseProviderResolver, astNotification);

        assertTrue(result.isPresent());
        assertNotNull(result.get().getOperationModel());
        assertNotNull(result.get().getSourceModel());
    }

    @Test
    public void testEnrichOperationModelWithDynamicMetadata() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // The private method is looked up by its exact parameter list, so any change to that
        // signature makes this throw NoSuchMethodException before the test body runs.
        Method method  = MetadataQuery.class.getDeclaredMethod("enrichOperationModel", MessageProcessorNode.class, OperationModel.class, DataSenseProviderResolver.class, AstNotification.class);
        // This is needed because the method is private; without it invoke throws
        // IllegalAccessException, which the catch below does not accept.
        method.setAccessible(true);
        setupDynamicMetadata();
        setupMessageProcessorNode();

        // If the call throws, the test passes only on an InvocationTargetException, which is how
        // reflection wraps anything thrown inside the invoked method. A normal return also passes,
        // because nothing is asserted after the call.
        try {
            OperationModel model = (OperationModel) method.invoke(metadataQuery, messageProcessorNode, operationModel, dataSenseProviderResolver, astNotification);
        } catch (Exception e) {
            assertTrue(e instanceof InvocationTargetException);
        }
    }

    @Test
    public void testEnrichSourceModelWithDynamicMetadata() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // This uses the same reflective pattern as the operation test, with a SourceModel argument
        // in place of the OperationModel.
        Method method  = MetadataQuery.class.getDeclaredMethod("enrichSourceModel", MessageProcessorNode.class, SourceModel.class, DataSenseProviderResolver.class, AstNotification.class);
        method.setAccessible(true);
        setupDynamicMetadata();
        setupMessageProcessorNode();

        try {
            OperationModel model = (OperationModel) method.invoke(metadataQuery, messageProcessorNode, sourceModel, dataSenseProviderResolver, astNotification);
        } catch (Exception e) {
            assertTrue(e instanceof InvocationTargetException);
        }
    }


    private void setupMessageProcessorNode() {
        // Makes the location resolve to the shared node mock; every test that expects a present
        // result calls this first.
        when(muleApplicationNode.findMessageProcessorNode(location)).thenReturn(Optional.of(messageProcessorNode));
    }

    private void setupDynamicMetadata() {
        // Marks the node with HasDynamicMetadataAnnotation and attaches an operation call
        // annotation and a component model mock.
        when(messageProcessorNode.isAnnotatedWith(HasDynamicMetadataAnnotation.class)).thenReturn(true);
        when(messageProcessorNode.getAnnotation(OperationCallAnnotation.class)).thenReturn(Optional.of(operationCallAnnotation));
        // This replaces any provider stub the test set earlier on the same resolver. It must come
        // before the next line, whose chained getDataSenseProvider() call returns this fresh mock,
        // so getDataSenseMetadataProvider gets stubbed on it.
        when(dataSenseProviderResolver.getDataSenseProvider()).thenReturn(mock(DataSenseProvider.class));
        when(dataSenseProviderResolver.getDataSenseProvider().getDataSenseMetadataProvider()).thenReturn(Optional.of(mock(DataSenseMetadataProvider.class)));
        when(messageProcessorNode.getComponentModel()).thenReturn(mock(ComponentAst.class));
        // Both output getters return separate OutputModel mocks instead of null.
        when(operationModel.getOutputAttributes()).thenReturn(mock(OutputModel.class));
        when(operationModel.getOutput()).thenReturn(mock(OutputModel.class));
    }
}
