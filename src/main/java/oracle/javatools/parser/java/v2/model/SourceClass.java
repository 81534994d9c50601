package oracle.javatools.parser.java.v2.model;

import java.util.List;

/**
 * A class of the source model.
 */
public interface SourceClass extends SourceHasModifiers
{
  /**
   * Returns the declared fields (SourceVariables) and methods and constructors (SourceMethods).
   */
  public List getSourceMembers();
}
