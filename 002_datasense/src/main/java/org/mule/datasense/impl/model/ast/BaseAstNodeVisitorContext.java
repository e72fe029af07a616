/*
 * Holds the state for one walk over the AST: the notification collector, the expression-language
 * metadata service, an optional type resolver registry, a tree logger and a set of context
 * annotations. All annotation methods delegate to a single AnnotationSupport made per context, so
 * annotations last as long as the context does. getTypeBindings reads a MuleApplicationAnnotation
 * from that set and merges the bindings stored on the application node.
 */
package org.mule.datasense.impl.model.ast;

import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import org.mule.datasense.impl.model.annotations.FunctionBindingsAnnotation;
import org.mule.datasense.impl.model.annotations.GlobalBindingsAnnotation;
import org.mule.datasense.impl.model.annotations.MuleApplicationAnnotation;
import org.mule.datasense.impl.phases.typing.resolver.TypeResolverRegistry;
import org.mule.datasense.impl.util.AnnotationSupport;
import org.mule.datasense.impl.util.TreeLogSupport;
import org.mule.metadata.message.api.el.TypeBindings;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

public abstract class BaseAstNodeVisitorContext {
    private final TreeLogSupport treeLogSupport;
    private final AstNotification astNotification;
    /**
     * Created fresh in the constructor, so each context starts with no annotations.
     */
    private AnnotationSupport<VisitorContextAnnotation> annotationSupport;
    private TypeResolverRegistry typeResolverRegistry;
    private ExpressionLanguageMetadataService expressionLanguageMetadataService;

    /**
     * Leaves the type resolver registry null, so getTypeResolverRegistry returns null for contexts
     * built this way.
     */
    public BaseAstNodeVisitorContext(AstNotification astNotification, ExpressionLanguageMetadataService expressionLanguageMetadataService) {
        this(null, astNotification, expressionLanguageMetadataService);
    }

    public BaseAstNodeVisitorContext(TypeResolverRegistry typeResolverRegistry, AstNotification astNotification, ExpressionLanguageMetadataService expressionLanguageMetadataService) {
        this.typeResolverRegistry = typeResolverRegistry;
        this.astNotification = astNotification;
        this.treeLogSupport = new TreeLogSupport();
        this.annotationSupport = new AnnotationSupport<>();
        this.expressionLanguageMetadataService = expressionLanguageMetadataService;
    }

    public ExpressionLanguageMetadataService getExpressionLanguageMetadataService() {
        return expressionLanguageMetadataService;
    }

    public TypeResolverRegistry getTypeResolverRegistry() {
        return typeResolverRegistry;
    }

    public AstNotification getAstNotification() {
        return astNotification;
    }

    /**
     * Returns the same TreeLogSupport on every call; one is created per context.
     */
    public TreeLogSupport logger() {
        return treeLogSupport;
    }

    public Set<VisitorContextAnnotation> getAnnotations() {
        return annotationSupport.getAnnotations();
    }

    public <T extends VisitorContextAnnotation> Optional<T> getAnnotation(Class<T> annotationClass) {
        return annotationSupport.getAnnotation(annotationClass);
    }

    public <T extends VisitorContextAnnotation> void annotate(T annotation) {
        annotationSupport.annotate(annotation);
    }

    public <T extends VisitorContextAnnotation> Optional<T> deannotate(Class<T> annotation) {
        return annotationSupport.deannotate(annotation);
    }

    public <T extends VisitorContextAnnotation> boolean isAnnotatedWith(Class<T> annotationClass) {
        return annotationSupport.isAnnotatedWith(annotationClass);
    }

    public <T extends VisitorContextAnnotation> T getOrCreateAnnotation(Class<T> annotationClass, Supplier<T> supplier) {
        return annotationSupport.getOrCreateAnnotation(annotationClass, supplier);
    }

    /**
     * Starts from an empty builder. If the context has no MuleApplicationAnnotation, or the
     * application node carries neither bindings annotation, the result is empty bindings. Global
     * type bindings are added first, then function bindings.
     */
    public TypeBindings getTypeBindings() {
        TypeBindings.Builder result = TypeBindings.builder();
        getAnnotation(MuleApplicationAnnotation.class)
                .map(MuleApplicationAnnotation::getMuleApplicationNode)
                .ifPresent(muleApplicationNode -> {
                    muleApplicationNode.getAnnotation(GlobalBindingsAnnotation.class).map(GlobalBindingsAnnotation::getTypeBindings).ifPresent(result::addAll);
                    muleApplicationNode.getAnnotation(FunctionBindingsAnnotation.class).map(FunctionBindingsAnnotation::getFunctionBindings).ifPresent(result::addAll);
                });

        return result.build();
    }

}
