package oracle.javatools.parser.java.v2.model;

/**
 * An element of the caller's source model. Compiled elements are matched to it by name.
 */
public interface SourceElement
{
  /**
   * Returns the declared name; for an annotation, the type name as written.
   */
  public String getName();
}
