package oracle.javatools.parser.java.v2.model;

import java.util.List;

/**
 * A source element that can carry modifiers and annotations.
 */
public interface SourceHasModifiers extends SourceElement
{
  /**
   * Returns the SourceElements of the annotations written on this element.
   */
  public List getSourceAnnotations();
}
