package oracle.javatools.parser.java.v2.model;

import java.util.Collection;
import java.util.Collections;

/**
 * Any element of the model: a package, class, member, variable, type or annotation.
 */
public interface JavaElement
{
  /**
   * Shared immutable empty collection, answered wherever an element has none of something.
   */
  public static final Collection kEmptyCollection = Collections.EMPTY_LIST;

  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

  public String getName();

  public JavaElement getOwner();

  public JavaFile getFile();

  /**
   * Tells which kind of element this is; each kind answers its own number.
   */
  public int getElementKind();

  /**
   * Returns the matching element of the source, or null when there is no source.
   */
  public SourceElement getSourceElement();
}
