package org.mule.datasense.impl.phases.builder;

import org.mule.datasenseapi.api.ConfigResolutionScope;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * Matches the components declared in the scope's configuration file. Components with no known file
 * never match.
 */
public class ConfigResolutionScopeStrategy implements DataSenseResolutionScopeStrategy {

    private final ConfigResolutionScope configResolutionScope;

    public ConfigResolutionScopeStrategy(ConfigResolutionScope configResolutionScope) {
        this.configResolutionScope = configResolutionScope;
    }

    @Override
    public boolean match(ComponentAst componentModel) {
        return componentModel.getLocation() != null && componentModel.getLocation().getFileName()
                .map(fileName -> fileName.equals(configResolutionScope.getFileName()))
                .orElse(false);
    }
}
