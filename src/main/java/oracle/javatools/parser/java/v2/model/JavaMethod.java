package oracle.javatools.parser.java.v2.model;

import java.util.Collection;

/**
 * A method or constructor declared in a class.
 */
public interface JavaMethod extends JavaIsGeneric
{
  /**
   * Returns the return type.
   */
  public JavaType getResolvedType();

  public UnresolvedType getUnresolvedType();

  public boolean isConstructor();

  /**
   * Returns the JavaLocalVariables of the formal parameters.
   */
  public Collection getParameters();

  /**
   * Returns the JavaTypes of the declared exceptions.
   */
  public Collection getExceptions();

  /**
   * Returns the default value of an annotation element, or null.
   */
  public Object getDefaultValue();
}
