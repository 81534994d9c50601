package oracle.javatools.parser.java.v2.model;

import java.util.List;

/**
 * A method or constructor of the source model; a constructor is named after its class.
 */
public interface SourceMethod extends SourceHasModifiers
{
  /**
   * Returns the SourceVariables of the formal parameters, in order.
   */
  public List getSourceParameters();
}
