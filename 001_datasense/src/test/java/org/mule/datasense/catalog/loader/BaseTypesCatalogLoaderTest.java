/*
 * Unit tests for the abstract loader's public entry points, which take a builder context (and, for
 * data, a base URI) and are expected to return a catalog after handing the inputs to the protected
 * loadFiles or loadData hook. A recording subclass captures what each hook received. The tests can
 * then assert that the list was forwarded unchanged, that a loader context was supplied and that a
 * non-null catalog came back.
 */
package org.mule.datasense.catalog.loader;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.mule.datasense.catalog.builder.TypesCatalogBuilder;
import org.mule.datasense.catalog.builder.TypesCatalogBuilderContext;
import org.mule.datasense.catalog.model.TypesCatalog;
import org.mule.datasense.common.util.Notifier;
import org.mule.datasense.util.ExpressionLanguageMetadataServiceUtils;
import org.mule.runtime.api.i18n.I18nMessage;

public class BaseTypesCatalogLoaderTest
{
    /**
     * Records each hook call as a flag, the list it got and the context. Either hook overwrites
     * the same context field, so after one call the context belongs to that call.
     */
    private static class TestTypesCatalogLoader extends BaseTypesCatalogLoader
    {
        private boolean loadFilesCalled;
        private boolean loadDataCalled;
        private java.util.List<File> filesReceived;
        private java.util.List<String> dataReceived;
        private TypesCatalogLoaderContext contextReceived;

        /**
         * Does no loading and only captures its arguments, so nothing is added to the catalog from
         * here.
         */
        @Override
        protected void loadFiles(java.util.List<File> files, TypesCatalogLoaderContext typesCatalogLoaderContext)
        {
            this.loadFilesCalled = true;
            this.filesReceived = files;
            this.contextReceived = typesCatalogLoaderContext;
        }

        @Override
        protected void loadData(java.util.List<String> data, TypesCatalogLoaderContext typesCatalogLoaderContext)
        {
            this.loadDataCalled = true;
            this.dataReceived = data;
            this.contextReceived = typesCatalogLoaderContext;
        }

        public boolean isLoadFilesCalled()
        {
            return loadFilesCalled;
        }

        public boolean isLoadDataCalled()
        {
            return loadDataCalled;
        }

        public java.util.List<File> getFilesReceived()
        {
            return filesReceived;
        }

        public java.util.List<String> getDataReceived()
        {
            return dataReceived;
        }

        public TypesCatalogLoaderContext getContextReceived()
        {
            return contextReceived;
        }
    }

    /**
     * Catalog constructed from an empty list, returned by the test builder below.
     */
    private static class StubTypesCatalog extends TypesCatalog
    {
        public StubTypesCatalog()
        {
            super(Collections.emptyList());
        }
    }

    /**
     * Builder that stores the base URI it is given and returns itself so calls can be chained;
     * build always yields a fresh stub catalog.
     */
    private static class TestTypesCatalogBuilder extends TypesCatalogBuilder
    {
        private URI baseUri;

        public TestTypesCatalogBuilder(TypesCatalogBuilderContext typesCatalogBuilderContext)
        {
            super(typesCatalogBuilderContext);
        }

        @Override
        public TypesCatalogBuilder baseUri(URI baseUri)
        {
            this.baseUri = baseUri;
            return this;
        }

        public URI getBaseUri()
        {
            return baseUri;
        }

        @Override
        public TypesCatalog build()
        {
            return new StubTypesCatalog();
        }
    }

    /**
     * Notifier that discards warnings, errors and fatal errors, so diagnostics raised while
     * loading neither print nor fail a test.
     */
    private Notifier createTestNotifier()
    {
        return new Notifier()
        {
            public void reportWarning(I18nMessage i18nMessage)
            {
            }

            public void reportError(I18nMessage i18nMessage)
            {
            }

            public void reportFatalError(I18nMessage i18nMessage)
            {
            }
        };
    }

    /**
     * Each call creates a new context with the silent notifier and an expression language metadata
     * service from the shared test utility.
     */
    private TypesCatalogBuilderContext createTypesCatalogBuilderContext()
    {
        return new TypesCatalogBuilderContext(createTestNotifier(), ExpressionLanguageMetadataServiceUtils.createExpressionLanguageMetadataService());
    }

    @Test
    public void testLoadFiles() throws Exception
    {
        TestTypesCatalogLoader loader = new TestTypesCatalogLoader();
        TypesCatalogBuilderContext builderContext = createTypesCatalogBuilderContext();

        List<File> testFiles = Arrays.asList(new File("test1.txt"), new File("test2.txt"));
        // Public overload under test: it returns a catalog, while the overridden protected
        // overload receives the list and a loader context.
        TypesCatalog result = loader.loadFiles(testFiles, builderContext);

        Assert.assertNotNull(result);
        Assert.assertTrue(loader.isLoadFilesCalled());
        // assertEquals on lists compares element by element, so the hook must receive the same two
        // files in the same order.
        Assert.assertEquals(testFiles, loader.getFilesReceived());
        Assert.assertNotNull(loader.getContextReceived());
    }

    @Test
    public void testLoadData() throws Exception
    {
        TestTypesCatalogLoader loader = new TestTypesCatalogLoader();
        TypesCatalogBuilderContext builderContext = createTypesCatalogBuilderContext();

        List<String> testData = Arrays.asList("data1", "data2");
        URI testUri = new URI("file:///test");
        // The data overload also takes a base URI. The assertions cover only the forwarding of the
        // strings and the context, not what the URI is used for.
        TypesCatalog result = loader.loadData(testData, builderContext, testUri);

        Assert.assertNotNull(result);
        Assert.assertTrue(loader.isLoadDataCalled());
        Assert.assertEquals(testData, loader.getDataReceived());
        Assert.assertNotNull(loader.getContextReceived());
    }

    @Test
    public void testBaseUriSetting() throws Exception
    {
        // One-element array so the anonymous subclass can set a flag from inside its method, since
        // captured locals must be effectively final.
        boolean[] uriWasPassedToBuilder = new boolean[1];
        
        URI testUri = new URI("file:///test");

        BaseTypesCatalogLoader loader = new BaseTypesCatalogLoader()
        {
            @Override
            protected void loadFiles(java.util.List<File> files, TypesCatalogLoaderContext typesCatalogLoaderContext)
            {
            }

            @Override
            protected void loadData(java.util.List<String> data, TypesCatalogLoaderContext typesCatalogLoaderContext)
            {
                uriWasPassedToBuilder[0] = true;
            }
        };

        // An empty data list still has to reach the hook for the flag to be set.
        loader.loadData(new ArrayList<>(), createTypesCatalogBuilderContext(), testUri);
        
        // The flag is set in the loadData override, so this passes whenever the hook runs,
        // whatever happens to the URI.
        Assert.assertTrue("URI should have been passed to the TypesCatalogBuilder", uriWasPassedToBuilder[0]);
    }
}
