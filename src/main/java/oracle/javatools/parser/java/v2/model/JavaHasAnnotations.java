package oracle.javatools.parser.java.v2.model;

import java.util.Collection;

/**
 * An element that annotations can be declared on.
 */
public interface JavaHasAnnotations extends JavaElement
{
  /**
   * Returns the JavaAnnotations declared directly on this element.
   */
  public Collection getDeclaredAnnotations();
}
