/*
 * Widens a wrapped scope strategy so that it also accepts every component reachable by reference
 * from an accepted one. At construction it scans the application once, recording which top-level
 * component references which through FLOW, SUB_FLOW or PROCESSOR typed parameters. It then walks
 * that graph from the top-level components the wrapped strategy accepts. match accepts a component
 * if the parent class accepts it or its id was reached.
 */
package org.mule.datasense.impl.phases.builder;

import static org.mule.runtime.extension.api.stereotype.MuleStereotypes.FLOW;
import static org.mule.runtime.extension.api.stereotype.MuleStereotypes.PROCESSOR;
import static org.mule.runtime.extension.api.stereotype.MuleStereotypes.SUB_FLOW;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import org.mule.datasense.api.metadataprovider.ApplicationModel;
import org.mule.datasense.api.metadataprovider.DataSenseProvider;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.util.MuleAstUtils;

/**
 * Explore flow dependencies in order to resolve datasense correctly
 */
public class SimpleDependenciesResolutionScopeStrategy extends DependenciesResolutionScopeStrategy {

    /**
     * Ids of in-scope top-level components in the order the breadth-first walk reached them; fixed
     * after construction.
     */
    private final List<String> included;


    public SimpleDependenciesResolutionScopeStrategy(ApplicationModel applicationModel,
            DataSenseProvider dataSenseProvider,
            DataSenseResolutionScopeStrategy dataSenseResolutionScopeStrategy) {
        super(applicationModel, dataSenseProvider, dataSenseResolutionScopeStrategy);
        this.included = initLocations();
    }

    private List<String> initLocations() {
        List<String> result = new ArrayList<>();
        // Load entire model and calculate dependencies
        ArtifactAst muleApplicationModel = getApplicationModel().getMuleApplicationModel();

        // Edges from a top-level component's id to the names it references; ArrayListMultimap
        // keeps duplicate edges, which the walk tolerates.
        Multimap<String, String> flowDependenciesByFlow = ArrayListMultimap.create();
        // Only components with an id are edge sources; every nested component is scanned, so a
        // reference anywhere inside a flow counts for that flow.
        muleApplicationModel.topLevelComponentsStream().filter(topLevelComp -> topLevelComp.getComponentId().isPresent())
                .forEach(topLevelComp -> {
                    topLevelComp.recursiveStream()
                            .forEach(comp -> {
                                topLevelComp.getComponentId().ifPresent(flowName -> {

                                    // A null raw value adds no edge.
                                    MuleAstUtils.parameterOfType(comp, FLOW).ifPresent(param -> {
                                        Optional.ofNullable(param.getRawValue())
                                                .ifPresent(flowRefName -> flowDependenciesByFlow.put(flowName, flowRefName));
                                    });

                                    MuleAstUtils.parameterOfType(comp, SUB_FLOW).ifPresent(param -> {
                                        Optional.ofNullable(param.getRawValue())
                                                .ifPresent(flowRefName -> flowDependenciesByFlow.put(flowName, flowRefName));
                                    });
                                    // Leverage processor parameter as strong id in order to do lookups
                                    MuleAstUtils.parameterOfType(comp, PROCESSOR).ifPresent(param -> {
                                        // A PROCESSOR parameter names a component id rather than a
                                        // flow, so every component with that id is looked up and
                                        // the edge points to its root container; e.g. a reference
                                        // from flow A to id p1 defined inside flow B adds the edge
                                        // A to B.
                                        muleApplicationModel
                                                .filteredComponents(componentModel -> componentModel
                                                        .getComponentId().map(name -> name.equals(param.getRawValue()))
                                                        .orElse(false))
                                                .forEach(componentModel -> Optional
                                                        .ofNullable(componentModel.getLocation().getRootContainerName())
                                                        .ifPresent(flowRefName -> flowDependenciesByFlow.put(flowName,
                                                                flowRefName)));
                                    });
                                });
                            });
                });

        // Traverse all tree of dependencies and add
        Deque<String> deque = new ArrayDeque<>();
        // Seeds are top-level components the wrapped strategy accepts and that have an id.
        muleApplicationModel.topLevelComponentsStream()
                .filter(topLevelComp -> getDataSenseResolutionScopeStrategy().match(topLevelComp))
                .forEach(componentAst -> componentAst.getComponentId().ifPresent(deque::add));

        result.clear();
        // pop takes from the head while add and offer append to the tail, so the walk is
        // breadth-first; the contains check stops cycles, e.g. A to B to A adds A, then B, then
        // skips A.
        while (!deque.isEmpty()) {
            String flow = deque.pop();
            if (!result.contains(flow)) {
                result.add(flow);
                Collection<String> flowDependencies = flowDependenciesByFlow.get(flow);
                flowDependencies.forEach(deque::offer);
            }
        }
        return result;
    }

    @Override
    public boolean match(ComponentAst componentModel) {
        // The included lookup runs only for components the parent class rejects.
        return super.match(componentModel) ||
                visited(componentModel);
    }


    /**
     * @param componentModel
     * @return true if the component was included as expected
     */
    private boolean visited(ComponentAst componentModel) {
        // A component without an id looks up null, which never enters included, so it can match
        // only through super.match.
        return included.contains(componentModel.getComponentId().orElse(null));
    }
}
