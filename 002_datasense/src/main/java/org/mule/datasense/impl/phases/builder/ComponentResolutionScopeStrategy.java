package org.mule.datasense.impl.phases.builder;

import org.apache.commons.lang3.StringUtils;
import org.mule.datasenseapi.api.ComponentResolutionScope;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * Matches the components of the global element that holds the scope's location, e.g. every
 * component under "myFlow" for "myFlow/processors/0".
 */
public class ComponentResolutionScopeStrategy implements DataSenseResolutionScopeStrategy {

    private final ComponentResolutionScope componentResolutionScope;

    public ComponentResolutionScopeStrategy(ComponentResolutionScope componentResolutionScope) {
        this.componentResolutionScope = componentResolutionScope;
    }

    @Override
    public boolean match(ComponentAst componentModel) {
        ComponentLocation componentLocation = componentModel.getLocation();
        if (componentLocation == null) {
            return false;
        }
        // The global name is the first segment of the location path.
        String globalName = StringUtils.substringBefore(componentLocation.getLocation(), "/");
        return globalName.equals(componentResolutionScope.getLocation().getGlobalName());
    }
}
