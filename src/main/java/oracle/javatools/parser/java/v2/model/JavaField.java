package oracle.javatools.parser.java.v2.model;

/**
 * A field declared in a class.
 */
public interface JavaField extends JavaMember
{
  public JavaType getResolvedType();

  public UnresolvedType getUnresolvedType();

  /**
   * Returns the constant value of a static final field, the field itself for an enum constant,
   * or null.
   */
  public Object getConstantValue();
}
