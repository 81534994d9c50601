package oracle.javatools.parser.java.v2.model;

/**
 * A type as source would write it, before any lookup.
 */
public interface UnresolvedType
{
  /**
   * Returns the type's text, such as "java.util.List<? extends T>[]".
   */
  public String getName();
}
