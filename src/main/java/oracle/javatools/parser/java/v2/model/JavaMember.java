package oracle.javatools.parser.java.v2.model;

/**
 * A class, field or method, declared within a class or a package.
 */
public interface JavaMember extends JavaHasAnnotations
{
  public int getModifiers();

  /**
   * Returns the class this member is declared in, or null for a top-level class.
   */
  public JavaClass getOwningClass();

  /**
   * Returns the encoded descriptor of this member, as the VM spec defines it.
   */
  public String getDescriptor();

  /**
   * Returns the generic signature, or the descriptor if there is none.
   */
  public String getSignature();
}
