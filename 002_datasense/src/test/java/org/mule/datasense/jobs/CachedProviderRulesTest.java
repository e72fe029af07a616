/*
 * Tests CachedDataSenseProvider wrapped around a mocked DataSenseMetadataCacheProvider. Before
 * each test the mock is stubbed to run whatever loader it receives, so by default every lookup
 * passes straight through to the Shop metadata provider. One test restubs the keys lookup to
 * answer from the cache alone and checks the provider is never asked. The other makes the provider
 * return null operation metadata and expects the declared model to survive and a notification to
 * be reported at the lookup's location. resolveLookup ties these together by resolving component 5
 * of orders.xml through the cached provider.
 */
package org.mule.datasense.jobs;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.instanceOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.mule.datasense.jobs.JobsFixture.applicationModel;
import static org.mule.datasense.jobs.JobsFixture.dataSenseProvider;
import static org.mule.datasense.jobs.JobsFixture.location;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.api.metadataprovider.CachedDataSenseProvider;
import org.mule.datasense.impl.DefaultDataSense;
import org.mule.datasense.jobs.JobsFixture.ShopMetadataProvider;
import org.mule.datasenseapi.api.DataSenseComponentInfo;
import org.mule.datasenseapi.api.metadataprovider.DataSenseMetadataCacheProvider;
import org.mule.metadata.api.annotation.EnumAnnotation;
import org.mule.metadata.api.model.AnyType;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * CachedDataSenseProvider: lookups go through the cache, and a provider that answers nothing
 * becomes a reported failure, not an exception.
 */
public class CachedProviderRulesTest {

    /**
     * orders/processors/5 is the shop lookup with dynamic output.
     */
    private static final Location LOOKUP = location("orders/processors/5");

    /**
     * JUnit builds a new test instance per test, so each test gets a fresh mock and stubs never
     * carry over.
     */
    private final DataSenseMetadataCacheProvider cache = mock(DataSenseMetadataCacheProvider.class);

    @Before
    public void cacheThatAlwaysLoads() throws Exception {
        // Argument 1 is the loader, and calling it makes the cache a pass-through that reaches the
        // wrapped provider every time.
        when(cache.getOperationMetadata(any(), any())).thenAnswer(invocation -> ((Callable<?>) invocation.getArgument(1)).call());
        // Without this stub the mock would answer null for keys, since that is Mockito's default
        // for object returns.
        when(cache.getMetadataKeys(any(), any())).thenAnswer(invocation -> ((Callable<?>) invocation.getArgument(1)).call());
    }

    /**
     * get() throws NoSuchElementException when the location is not found, so a wrong location
     * fails the test instead of passing.
     */
    private DataSenseComponentInfo resolveLookup(ShopMetadataProvider shopMetadataProvider) {
        return new DefaultDataSense().resolveComponent(LOOKUP, applicationModel("orders.xml"),
                new CachedDataSenseProvider(cache, dataSenseProvider(shopMetadataProvider))).get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void metadataKeysComeFromTheCache() {
        // The key mirrors EntityKey: part name entity and no children. Its id Cached matches
        // neither Product nor Supplier, so the enum shows the keys came from the cache.
        MetadataKey cachedKey = mock(MetadataKey.class);
        when(cachedKey.getId()).thenReturn("Cached");
        when(cachedKey.getPartName()).thenReturn("entity");
        when(cachedKey.getChilds()).thenReturn(Collections.emptySet());
        MetadataResult<MetadataKeysContainer> cachedKeys = mock(MetadataResult.class);
        when(cachedKeys.isSuccess()).thenReturn(true);
        // The lambda implements MetadataKeysContainer, returning one category, entities, the same
        // name ShopMetadataProvider uses.
        when(cachedKeys.get()).thenReturn(() -> Collections.singletonMap("entities", Collections.singleton(cachedKey)));
        // This replaces the pass-through from the setup method for keys only, so the loader is
        // never called; operation metadata still passes through.
        doReturn(cachedKeys).when(cache).getMetadataKeys(any(), any());
        // A spy keeps the real methods running while recording calls for verify.
        ShopMetadataProvider shopMetadataProvider = spy(new ShopMetadataProvider());

        OperationModel lookup = resolveLookup(shopMetadataProvider).getOperationModel().get();

        // The first parameter's enum holds only Cached, the id of the key served by the cache.
        assertEquals(new EnumAnnotation(new String[] {"Cached"}),
                lookup.getAllParameterModels().get(0).getType().getAnnotation(EnumAnnotation.class).get());
        verify(shopMetadataProvider, never()).getMetadataKeys(any());
    }

    @Test
    public void providerAnsweringNothingIsReportedAndTheDeclaredModelKept() {
        // The anonymous subclass keeps keys and sources from ShopMetadataProvider, but answers
        // operation metadata with null instead of a MetadataResult.
        DataSenseComponentInfo info = resolveLookup(new ShopMetadataProvider() {

            @Override
            public MetadataResult<OperationModel> getOperationMetadata(ComponentAst componentAst) {
                return null;
            }
        });

        // With nothing resolved, the operation model declared by the extension is kept, and its
        // output is AnyType.
        assertThat(info.getOperationModel().get().getOutput().getType(), instanceOf(AnyType.class));
        // A notification matches only if it carries a component location whose string equals
        // LOOKUP's. Notifications with no location map to false.
        assertTrue(info.getNotifications().stream().anyMatch(notification -> notification.getComponentLocation()
                .map(componentLocation -> componentLocation.getLocation().equals(LOOKUP.toString())).orElse(false)));
    }
}
