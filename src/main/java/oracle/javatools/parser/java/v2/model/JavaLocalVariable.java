package oracle.javatools.parser.java.v2.model;

/**
 * A local variable, such as a method parameter.
 */
public interface JavaLocalVariable extends JavaHasAnnotations
{
  public JavaType getResolvedType();

  public UnresolvedType getUnresolvedType();

  public int getModifiers();
}
