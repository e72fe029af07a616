/*
 * Holds what a dependency-widening strategy needs: the application model and DataSense provider
 * for working out dependencies, and the inner strategy whose matches are the starting point. The
 * getters exist so that subclasses can reach all three.
 */
package org.mule.datasense.impl.phases.builder;

import org.mule.datasense.api.metadataprovider.ApplicationModel;
import org.mule.datasense.api.metadataprovider.DataSenseProvider;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * Widens another strategy with the components it depends on. Subclasses work out the dependencies;
 * this base matches exactly what the wrapped strategy matches.
 */
public abstract class DependenciesResolutionScopeStrategy implements DataSenseResolutionScopeStrategy {

    /**
     * The base never reads the model or the provider apart from their getters; they are kept only
     * for subclasses.
     */
    private final ApplicationModel applicationModel;
    private final DataSenseProvider dataSenseProvider;
    private final DataSenseResolutionScopeStrategy dataSenseResolutionScopeStrategy;

    public DependenciesResolutionScopeStrategy(ApplicationModel applicationModel, DataSenseProvider dataSenseProvider,
            DataSenseResolutionScopeStrategy dataSenseResolutionScopeStrategy) {
        this.applicationModel = applicationModel;
        this.dataSenseProvider = dataSenseProvider;
        this.dataSenseResolutionScopeStrategy = dataSenseResolutionScopeStrategy;
    }

    public ApplicationModel getApplicationModel() {
        return applicationModel;
    }

    public DataSenseProvider getDataSenseProvider() {
        return dataSenseProvider;
    }

    public DataSenseResolutionScopeStrategy getDataSenseResolutionScopeStrategy() {
        return dataSenseResolutionScopeStrategy;
    }

    @Override
    public boolean match(ComponentAst componentModel) {
        // A subclass that adds dependent components must override this; otherwise nothing beyond
        // the inner strategy's matches is included.
        return dataSenseResolutionScopeStrategy.match(componentModel);
    }
}
