package org.mule.datasense.impl.model.ast;

import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import org.mule.datasense.impl.model.annotations.ComponentLocationAnnotation;
import org.mule.datasense.impl.util.AnnotationSupport;
import org.mule.runtime.api.component.ComponentIdentifier;

/**
 * Identifier, name and annotations shared by every node. A node holds at most one annotation of
 * each class.
 */
public abstract class BaseAstNode implements AstNode {

  private final ComponentIdentifier componentIdentifier;
  private final AnnotationSupport<AstNodeAnnotation> annotationSupport = new AnnotationSupport<>();
  private String name;

  protected BaseAstNode(ComponentIdentifier componentIdentifier) {
    this.componentIdentifier = componentIdentifier;
  }

  @Override
  public ComponentIdentifier getIdentifier() {
    return componentIdentifier;
  }

  @Override
  public String getName() {
    return name;
  }

  protected void setName(String name) {
    this.name = name;
  }

  /**
   * Taken from the node's ComponentLocationAnnotation; null until the node has one.
   */
  @Override
  public AstNodeLocation getAstNodeLocation() {
    return getAnnotation(ComponentLocationAnnotation.class)
        .map(ComponentLocationAnnotation::getComponentLocation)
        .map(AstNodeLocation::new)
        .orElse(null);
  }

  @Override
  public Set<AstNodeAnnotation> getAnnotations() {
    return annotationSupport.getAnnotations();
  }

  @Override
  public <T extends AstNodeAnnotation> Optional<T> getAnnotation(Class<T> annotationClass) {
    return annotationSupport.getAnnotation(annotationClass);
  }

  @Override
  public <T extends AstNodeAnnotation> boolean isAnnotatedWith(Class<T> annotationClass) {
    return annotationSupport.isAnnotatedWith(annotationClass);
  }

  public <T extends AstNodeAnnotation> void annotate(T annotation) {
    annotationSupport.annotate(annotation);
  }

  /**
   * Replaces the annotation of the same class, if any, with the given one.
   */
  @SuppressWarnings("unchecked")
  public <T extends AstNodeAnnotation> void reannotate(T annotation) {
    annotationSupport.deannotate((Class<T>) annotation.getClass());
    annotationSupport.annotate(annotation);
  }

  /**
   * Removes the annotation of that class and returns it, if it was present.
   */
  public <T extends AstNodeAnnotation> Optional<T> deannotate(Class<T> annotationClass) {
    return annotationSupport.deannotate(annotationClass);
  }

  /**
   * Returns the annotation of that class, first annotating the node with the supplied one when it
   * has none.
   */
  public <T extends AstNodeAnnotation> T getOrCreateAnnotation(Class<T> annotationClass, Supplier<T> supplier) {
    return annotationSupport.getOrCreateAnnotation(annotationClass, supplier);
  }
}
