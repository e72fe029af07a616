package org.mule.datasense.impl.phases.builder;

import java.util.Optional;

import org.mule.datasense.api.metadataprovider.ApplicationModel;
import org.mule.datasense.api.metadataprovider.DataSenseProvider;
import org.mule.datasense.impl.phases.typing.resolver.TypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.TypeResolverRegistry;
import org.mule.datasense.impl.util.TreeLogSupport;
import org.mule.datasenseapi.api.ApplicationResolutionScope;
import org.mule.datasenseapi.api.ComponentResolutionScope;
import org.mule.datasenseapi.api.ConfigResolutionScope;
import org.mule.datasenseapi.api.DataSenseResolutionScope;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * State shared by one parse: how components are classified, which type resolvers provide their own
 * parsing, and which part of the application is to be traversed.
 */
public class MuleAstParserContext {

    private final ApplicationModel applicationModel;
    private final DataSenseProvider dataSenseProvider;
    private final ComponentModelClassifier componentModelClassifier;
    private final TypeResolverRegistry typeResolverRegistry;
    private final DataSenseResolutionScopeStrategy dataSenseResolutionScopeStrategy;
    private final TreeLogSupport treeLogSupport;

    /**
     * Everything is traversed and no component has a parse provider of its own.
     */
    public MuleAstParserContext(ApplicationModel applicationModel, DataSenseProvider dataSenseProvider,
            ComponentModelClassifier componentModelClassifier) {
        this(applicationModel, dataSenseProvider, componentModelClassifier, null, null);
    }

    /**
     * A null scope means everything is traversed. A null registry means no parse providers.
     *
     * @throws IllegalArgumentException for a kind of scope that has no strategy
     */
    public MuleAstParserContext(ApplicationModel applicationModel, DataSenseProvider dataSenseProvider,
            ComponentModelClassifier componentModelClassifier, DataSenseResolutionScope dataSenseResolutionScope,
            TypeResolverRegistry typeResolverRegistry) {
        this.applicationModel = applicationModel;
        this.dataSenseProvider = dataSenseProvider;
        this.componentModelClassifier = componentModelClassifier;
        this.typeResolverRegistry = typeResolverRegistry;
        this.treeLogSupport = new TreeLogSupport();
        this.dataSenseResolutionScopeStrategy = createDataSenseResolutionScopeStrategy(dataSenseResolutionScope);
    }

    /**
     * A component or config scope is widened to the flows it depends on, which needs the whole
     * application model; the application scope does not look at it.
     */
    private DataSenseResolutionScopeStrategy createDataSenseResolutionScopeStrategy(
            DataSenseResolutionScope dataSenseResolutionScope) {
        if (dataSenseResolutionScope == null) {
            return null;
        } else if (dataSenseResolutionScope instanceof ApplicationResolutionScope) {
            return new ApplicationResolutionScopeStrategy((ApplicationResolutionScope) dataSenseResolutionScope);
        } else if (dataSenseResolutionScope instanceof ComponentResolutionScope) {
            return new SimpleDependenciesResolutionScopeStrategy(applicationModel, dataSenseProvider,
                    new ComponentResolutionScopeStrategy((ComponentResolutionScope) dataSenseResolutionScope));
        } else if (dataSenseResolutionScope instanceof ConfigResolutionScope) {
            return new SimpleDependenciesResolutionScopeStrategy(applicationModel, dataSenseProvider,
                    new ConfigResolutionScopeStrategy((ConfigResolutionScope) dataSenseResolutionScope));
        }
        throw new IllegalArgumentException(
                String.format("Unsupported datasense resolution scope %s", dataSenseResolutionScope));
    }

    public void enter(ComponentAst componentModel) {
        astlogger().enter(componentModel.getIdentifier().toString());
    }

    public void exit(ComponentAst componentModel) {
        astlogger().exit(componentModel.getIdentifier().toString());
    }

    public Optional<ComponentModelType> getComponentModelType(ComponentAst componentModel) {
        return componentModelClassifier.getComponentModelType(componentModel);
    }

    /**
     * The parse provider of the type resolver registered for the component's identifier.
     */
    public Optional<MuleAstParseProvider> getParseProvider(ComponentAst componentModel) {
        return Optional.ofNullable(typeResolverRegistry)
                .flatMap(registry -> registry.get(componentModel.getIdentifier()))
                .flatMap(TypeResolver::getParseProvider);
    }

    public Optional<DataSenseResolutionScopeStrategy> getDataSenseResolutionScopeStrategy() {
        return Optional.ofNullable(dataSenseResolutionScopeStrategy);
    }

    public TreeLogSupport astlogger() {
        return treeLogSupport;
    }
}
