package oracle.javatools.parser.java.v2.model;

import java.util.Map;

/**
 * The use of an annotation on an element.
 */
public interface JavaAnnotation extends JavaElement
{
  public JavaType getResolvedType();

  public UnresolvedType getUnresolvedType();

  /**
   * Returns the values that the use of the annotation gives explicitly, by component name.
   */
  public Map getArguments();

  /**
   * Returns the value of every component, defaults included, or null if they are unknown.
   */
  public Map getComponents();
}
