/*
 * Stand-in for the host's tree node for one configuration element.
 * Written from this project's own calls.
 */
package org.mule.runtime.ast.api;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Stream;

import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.component.TypedComponentIdentifier;
import org.mule.runtime.api.component.location.ComponentLocation;

public interface ComponentAst {

    ComponentIdentifier getIdentifier();

    TypedComponentIdentifier.ComponentType getComponentType();

    /**
     * @return the element's name, if it has one
     */
    Optional<String> getComponentId();

    ComponentLocation getLocation();

    ComponentMetadataAst getMetadata();

    /**
     * @return the model describing the element (an operation or source model), if it is of the given kind
     */
    <M> Optional<M> getModel(Class<M> modelClass);

    Collection<ComponentParameterAst> getParameters();

    ComponentParameterAst getParameter(String groupName, String paramName);

    ComponentParameterAst getParameter(String paramName);

    Stream<ComponentAst> directChildrenStream();

    /**
     * @return this component and every component nested in it, depth first
     */
    Stream<ComponentAst> recursiveStream();
}
