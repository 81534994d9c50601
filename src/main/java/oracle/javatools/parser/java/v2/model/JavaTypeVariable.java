package oracle.javatools.parser.java.v2.model;

import java.util.Collection;

/**
 * A type parameter declared on a class or method.
 */
public interface JavaTypeVariable extends JavaType
{
  /**
   * Returns the class or method that declares this variable.
   */
  public JavaMember getOwningMember();

  /**
   * Returns the JavaTypes that bound this variable, the class bound first.
   */
  public Collection getBounds();

  public JavaType[] getResolvedBounds();

  public JavaClass getTypeErasure();

  /**
   * Returns the signature form, such as "TT;".
   */
  public String getTypeSignature();

  /**
   * Returns an identifier that tells this variable apart from those of other owners.
   */
  public String getUniqueIdentifier();
}
