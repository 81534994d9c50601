package oracle.javatools.parser.java.v2.model;

import java.util.Collection;

/**
 * A class or method that can declare type parameters.
 */
public interface JavaIsGeneric extends JavaMember
{
  public boolean hasTypeParameters();

  /**
   * Returns the JavaTypeVariables declared on this element.
   */
  public Collection getTypeParameters();

  public JavaTypeVariable getTypeParameter(String name);
}
