/*
 * Drives DefaultDataSense through each job callers use, one per test, all over JobsFixture's
 * parsed orders.xml and audit.xml and the Shop metadata provider. The jobs are: resolve by
 * location, resolve by application or config scope, resolveComponent with or without metadata, a
 * cached provider, typing an expression from resolved bindings, and loading modules. Results are
 * read through JobsFixture's payload, variable and field helpers, which cast and call get(), so a
 * missing or differently shaped type fails with an exception. MapCache is a minimal in-memory
 * cache keyed by component location. NoMessages drops expression-language messages so only the
 * returned type is checked.
 */
package org.mule.datasense.jobs;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasKey;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mule.datasense.jobs.JobsFixture.EXPRESSION_LANGUAGE;
import static org.mule.datasense.jobs.JobsFixture.applicationModel;
import static org.mule.datasense.jobs.JobsFixture.dataSenseProvider;
import static org.mule.datasense.jobs.JobsFixture.field;
import static org.mule.datasense.jobs.JobsFixture.location;
import static org.mule.datasense.jobs.JobsFixture.payload;
import static org.mule.datasense.jobs.JobsFixture.variable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.junit.Test;
import org.mule.datasense.api.metadataprovider.CachedDataSenseProvider;
import org.mule.datasense.api.metadataprovider.DataSenseProvider;
import org.mule.datasense.api.metadataprovider.ToolingHelper;
import org.mule.datasense.extension.DataSenseModule;
import org.mule.datasense.extension.DataSenseModuleLoader;
import org.mule.datasense.impl.DefaultDataSense;
import org.mule.datasense.jobs.JobsFixture.ShopMetadataProvider;
import org.mule.datasenseapi.api.ApplicationResolutionScope;
import org.mule.datasenseapi.api.ConfigResolutionScope;
import org.mule.datasenseapi.api.DataSenseElementInfo;
import org.mule.datasenseapi.api.DataSenseInfo;
import org.mule.datasenseapi.api.metadataprovider.DataSenseMetadataCacheProvider;
import org.mule.metadata.api.annotation.EnumAnnotation;
import org.mule.metadata.api.model.AnyType;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.NumberType;
import org.mule.metadata.api.model.StringType;
import org.mule.metadata.message.api.el.TypeBindings;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService.MessageCallback;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService.MessageLocation;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * One test per job the library offers its callers, through the real classes joined as
 * JobsFixture joins them. Locations in orders.xml: 0 set-variable orderId, 1 get-customer with
 * target customer, 2 set-payload, 3 choice, 4 foreach, 5 lookup (dynamic output), 6 flow-ref to
 * audit (audit.xml), 7 logger.
 */
public class DataSenseJobsTest {

    private static final Location LOOKUP = location("orders/processors/5");

    /**
     * The instance holds no per-test inputs; each call gets its own application model and
     * provider.
     */
    private final DefaultDataSense dataSense = new DefaultDataSense();

    /**
     * Both files are loaded so that the flow-ref into audit and types carried between the files
     * appear in the result.
     */
    private DataSenseInfo resolveApplication() {
        return dataSense.resolve(new ApplicationResolutionScope(), applicationModel("orders.xml", "audit.xml"),
                dataSenseProvider(new ShopMetadataProvider())).get();
    }

    @Test
    public void resolveByLocationTypesTheForeachElement() {
        // processors/4 is the foreach, and its first inner processor sees one element of the
        // iterated collection as its payload.
        Location location = location("orders/processors/4/processors/0");
        DataSenseInfo info = dataSense.resolve(location, applicationModel("orders.xml", "audit.xml"),
                dataSenseProvider(new ShopMetadataProvider())).get();

        // In location mode the result reports the requested location back.
        assertEquals(location, info.getLocation());
        MetadataType element = payload(info.getIncoming());
        assertThat(field(element, "sku"), instanceOf(StringType.class));
        assertThat(field(element, "quantity"), instanceOf(NumberType.class));
    }

    @Test
    public void resolveApplicationCarriesTypesFromProcessorToProcessor() {
        Map<Location, DataSenseElementInfo> infos = resolveApplication().getComponentInfoByLocation();

        // processors/2 is set-payload, whose output payload must be an array.
        MetadataType setPayloadOutput = payload(infos.get(location("orders/processors/2")).getOutput());
        assertThat(setPayloadOutput, instanceOf(ArrayType.class));
        // Equality shows the choice at processors/3 receives set-payload's output type unchanged.
        assertEquals(setPayloadOutput, payload(infos.get(location("orders/processors/3")).getIncoming()));
        // the operation's output in its target variable, seen inside the choice
        MetadataType customer = variable(infos.get(location("orders/processors/3/route/0/processors/0")).getIncoming(), "customer");
        // The customer variable was set at processors/1, and it survives set-payload and entry
        // into the first route.
        assertThat(field(customer, "tier"), instanceOf(StringType.class));
    }

    @Test
    public void resolveConfigScopeCoversTheFileAndTheFlowsItCalls() {
        // ConfigResolutionScope names one configuration file rather than the whole application.
        DataSenseInfo info = dataSense.resolve(new ConfigResolutionScope("orders.xml"), applicationModel("orders.xml", "audit.xml"),
                dataSenseProvider(new ShopMetadataProvider())).get();

        // Coverage reaches orders' last processor and, through the flow-ref at 6, audit's first
        // processor. reports/processors/0 has no entry.
        assertThat(info.getComponentInfoByLocation(), hasKey(location("orders/processors/7")));
        assertThat(info.getComponentInfoByLocation(), hasKey(location("audit/processors/0")));
        assertThat(info.getComponentInfoByLocation(), not(hasKey(location("reports/processors/0"))));
    }

    @Test
    public void resolveComponentWithMetadataProviderGivesTheResolvedOutputAndKeys() {
        // resolveComponent gives the component's models after metadata resolution rather than
        // event types.
        OperationModel lookup = dataSense.resolveComponent(LOOKUP, applicationModel("orders.xml", "audit.xml"),
                dataSenseProvider(new ShopMetadataProvider())).get().getOperationModel().get();

        // Of the two types ShopMetadataProvider builds, only Product has sku, so the lookup's
        // entity parameter selected Product.
        assertThat(field(lookup.getOutput().getType(), "sku"), instanceOf(StringType.class));
        // The provider's keys become an enum on the first parameter, Product then Supplier, in the
        // order the provider's LinkedHashMap was filled.
        assertEquals(new EnumAnnotation(new String[] {"Product", "Supplier"}),
                lookup.getAllParameterModels().get(0).getType().getAnnotation(EnumAnnotation.class).get());
    }

    @Test
    public void resolveComponentWithoutMetadataProviderGivesTheDeclaredOutput() {
        // Passing null gives the provider no metadata provider at all.
        OperationModel lookup = dataSense.resolveComponent(LOOKUP, applicationModel("orders.xml", "audit.xml"),
                dataSenseProvider(null)).get().getOperationModel().get();

        // With no metadata provider the declared AnyType output stays and no enum is added to the
        // parameter.
        assertThat(lookup.getOutput().getType(), instanceOf(AnyType.class));
        assertFalse(lookup.getAllParameterModels().get(0).getType().getAnnotation(EnumAnnotation.class).isPresent());
    }

    @Test
    public void declaredTypeFromTheCatalogReachesTheCaller() {
        Map<Location, DataSenseElementInfo> infos = resolveApplication().getComponentInfoByLocation();

        // audit's first processor outputs a receipt variable whose total is a number.
        MetadataType receipt = variable(infos.get(location("audit/processors/0")).getOutput(), "receipt");
        assertThat(field(receipt, "total"), instanceOf(NumberType.class));
        // The same type appears at the logger after the flow-ref returns, so variables set in the
        // called flow reach the caller.
        assertEquals(receipt, variable(infos.get(location("orders/processors/7")).getIncoming(), "receipt"));
    }

    @Test
    public void cachedProviderAsksTheMetadataProviderOnce() {
        ShopMetadataProvider shopMetadataProvider = spy(new ShopMetadataProvider());
        // MapCache keeps results between the two resolveComponent calls below.
        DataSenseProvider cached = new CachedDataSenseProvider(new MapCache(), dataSenseProvider(shopMetadataProvider));

        // Each call parses a new application model, but MapCache keys on the location string, so
        // the second call reuses the first call's entry.
        OperationModel first = dataSense.resolveComponent(LOOKUP, applicationModel("orders.xml"), cached).get().getOperationModel().get();
        OperationModel second = dataSense.resolveComponent(LOOKUP, applicationModel("orders.xml"), cached).get().getOperationModel().get();

        assertEquals(first.getOutput().getType(), second.getOutput().getType());
        // Exactly one call shows the second resolution never reached the provider.
        verify(shopMetadataProvider, times(1)).getOperationMetadata(any());
    }

    @Test
    public void resolveTypeBindingsTypesAnExpressionAtALocation() {
        DataSenseInfo info = resolveApplication();
        // This is the event type entering the first processor of the choice's first route, where
        // the customer variable is in scope.
        MetadataType incoming = info.getComponentInfoByLocation().get(location("orders/processors/3/route/0/processors/0")).getIncoming().get();

        // The bindings combine the event type with the global and function bindings gathered
        // during resolution.
        TypeBindings typeBindings = ToolingHelper.resolveTypeBindings(incoming, info.getGlobalBindings(), info.getFunctionBindings());

        // vars.customer.email is typed against those bindings, and email on the customer type must
        // be a string.
        assertThat(EXPRESSION_LANGUAGE.getOutputType(typeBindings, "vars.customer.email", new NoMessages()), instanceOf(StringType.class));
    }

    @Test
    public void moduleLoaderFindsTheDefaultModule() {
        // loadModules returns a stream, and the default module must be among the modules found.
        assertThat(new DataSenseModuleLoader().loadModules().map(DataSenseModule::getName).collect(Collectors.toList()),
                hasItem("default-datasense-module"));
    }

    /**
     * Keeps what the loader returns, per component location.
     */
    private static class MapCache implements DataSenseMetadataCacheProvider {

        /**
         * Keys are a kind prefix plus the location string, for example
         * "operation:orders/processors/5". The prefixes keep operation, source and key entries for
         * one component apart.
         */
        private final Map<String, Object> cache = new HashMap<>();

        @Override
        public MetadataResult<OperationModel> getOperationMetadata(ComponentAst componentAst,
                                                                   Callable<MetadataResult<OperationModel>> loader) {
            return get("operation:" + componentAst.getLocation().getLocation(), loader);
        }

        @Override
        public MetadataResult<SourceModel> getSourceMetadata(ComponentAst componentAst, Callable<MetadataResult<SourceModel>> loader) {
            return get("source:" + componentAst.getLocation().getLocation(), loader);
        }

        @Override
        public MetadataResult<MetadataKeysContainer> getMetadataKeys(ComponentAst componentAst,
                                                                     Callable<MetadataResult<MetadataKeysContainer>> loader) {
            return get("keys:" + componentAst.getLocation().getLocation(), loader);
        }

        @SuppressWarnings("unchecked")
        private <T> T get(String key, Callable<T> loader) {
            // containsKey rather than a null check means a loader that returned null is cached too
            // and never called again.
            if (!cache.containsKey(key)) {
                try {
                    cache.put(key, loader.call());
                } catch (Exception e) {
                    // The Callable may throw checked exceptions, so they are wrapped. Nothing is
                    // stored on failure, so the next call runs the loader again.
                    throw new IllegalStateException(e);
                }
            }
            // The unchecked cast holds because each prefix only ever stores the result type of its
            // own method.
            return (T) cache.get(key);
        }
    }

    /**
     * Warnings and errors raised while typing an expression are discarded, so the tests check only
     * the returned type.
     */
    private static class NoMessages implements MessageCallback {

        @Override
        public void warning(String message, MessageLocation location) {}

        @Override
        public void error(String message, MessageLocation location) {}
    }
}
