/*
 * Checks what reaches the metadata provider and where its answers end up. Some tests spy on a
 * ShopMetadataProvider and verify which of its methods were never called. Others read the types
 * that resolution puts on an operation model or on the next processor's incoming event. The final
 * test reads extension ownership straight from the resolving context. Inputs come from the
 * JobsFixture helpers (location, applicationModel, dataSenseProvider, extensionsProvider).
 */
package org.mule.datasense.jobs;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.instanceOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mule.datasense.jobs.JobsFixture.EXPRESSION_LANGUAGE;
import static org.mule.datasense.jobs.JobsFixture.applicationModel;
import static org.mule.datasense.jobs.JobsFixture.dataSenseProvider;
import static org.mule.datasense.jobs.JobsFixture.extensionsProvider;
import static org.mule.datasense.jobs.JobsFixture.field;
import static org.mule.datasense.jobs.JobsFixture.location;
import static org.mule.datasense.jobs.JobsFixture.payload;

import org.junit.Test;
import org.mule.datasense.api.metadataprovider.DataSenseConfiguration;
import org.mule.datasense.api.metadataprovider.DefaultDataSenseProvider;
import org.mule.datasense.impl.DefaultDataSense;
import org.mule.datasense.impl.util.DefaultDslResolvingContext;
import org.mule.datasense.jobs.JobsFixture.ShopMetadataProvider;
import org.mule.metadata.api.annotation.EnumAnnotation;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.StringType;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.apikit.metadata.api.DefaultMetadataBuilder;

/**
 * Runtime metadata: what the metadata provider is asked, and where its answers go; the types the
 * extension models declare.
 */
public class RuntimeMetadataRulesTest {

    /**
     * JUnit 4 makes a new test-class instance for each test method, so each test gets its own
     * DefaultDataSense.
     */
    private final DefaultDataSense dataSense = new DefaultDataSense();

    @Test
    public void resolvedOperationModelFeedsTyping() {
        // shop:lookup declares Any; the provider's model gives the Product entity to the next processor
        assertThat(field(payload(dataSense.resolve(location("orders/processors/6"), applicationModel("orders.xml", "audit.xml"),
                dataSenseProvider(new ShopMetadataProvider())).get().getIncoming()), "sku"), instanceOf(StringType.class));
    }

    @Test
    public void keyEnrichmentTurnedOffAsksForNoKeys() {
        // A Mockito spy runs the real provider's methods and also records each call, so the verify
        // at the end can check them.
        ShopMetadataProvider shopMetadataProvider = spy(new ShopMetadataProvider());
        // The test expects this default-constructed configuration to lead to no key requests,
        // which the verify at the end checks.
        DataSenseConfiguration keysOff = new DataSenseConfiguration();

        // Uses the full DefaultDataSenseProvider constructor instead of the fixture helper so that
        // keysOff can be passed in. Both get() calls throw NoSuchElementException if the component
        // or its operation model is not resolved.
        OperationModel lookup = dataSense.resolveComponent(location("orders/processors/5"), applicationModel("orders.xml"),
                new DefaultDataSenseProvider(extensionsProvider(), shopMetadataProvider, keysOff, EXPRESSION_LANGUAGE,
                        new DefaultMetadataBuilder())).get().getOperationModel().get();

        // The output type is still an object type even though no keys were requested.
        assertThat(lookup.getOutput().getType(), instanceOf(ObjectType.class));
        // With no keys fetched, the first parameter's type carries no EnumAnnotation.
        assertFalse(lookup.getAllParameterModels().get(0).getType().getAnnotation(EnumAnnotation.class).isPresent());
        // never() together with any() fails on any call to getMetadataKeys, whatever its argument.
        verify(shopMetadataProvider, never()).getMetadataKeys(any());
    }

    @Test
    public void operationWithStaticMetadataIsNotSentToTheProvider() {
        ShopMetadataProvider shopMetadataProvider = spy(new ShopMetadataProvider());

        // Processor 1 is resolved with the fixture's default provider wrapping the spy.
        OperationModel getCustomer = dataSense.resolveComponent(location("orders/processors/1"), applicationModel("orders.xml"),
                dataSenseProvider(shopMetadataProvider)).get().getOperationModel().get();

        // The tier field comes from the extension's static output type, because the verifies below
        // show the provider was not consulted.
        assertThat(field(getCustomer.getOutput().getType(), "tier"), instanceOf(StringType.class));
        verify(shopMetadataProvider, never()).getOperationMetadata(any());
        verify(shopMetadataProvider, never()).getMetadataKeys(any());
    }

    @Test
    public void typeTheShopExtensionDeclaresNamesIt() {
        // Built directly from the fixture's extension models, with no DataSense resolution
        // involved.
        DefaultDslResolvingContext context = new DefaultDslResolvingContext(extensionsProvider().getExtensions());

        assertEquals("Shop", context.getExtensionForType("Order").get().getName());
        // Product belongs to no extension; in the first test it appears only through the provider.
        assertFalse(context.getExtensionForType("Product").isPresent());
    }
}
