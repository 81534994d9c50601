package oracle.javatools.parser.java.v2.common;

import oracle.javatools.parser.java.v2.model.JavaAnnotation;

/**
 * Base of the annotations of the model.
 */
public abstract class AbstractAnnotation implements JavaAnnotation
{
  /**
   * An annotation is named by its type, as source would write it.
   */
  public String getName()
  {
    return getUnresolvedType().getName();
  }
}
