package oracle.javatools.parser.java.v2.model;

import java.util.Collection;

/**
 * A type: a class, a type variable, an array or a primitive.
 */
public interface JavaType extends JavaElement
{
  public static final JavaType[] EMPTY_ARRAY = new JavaType[0];

  public String getQualifiedName();

  public String getDescriptor();

  /**
   * Returns the superclass of this type, or null if there is none.
   */
  public JavaType getSuperclass();

  /**
   * Returns the JavaTypes of the interfaces this type implements.
   */
  public Collection getInterfaces();

  public JavaField getDeclaredField(String name);
}
