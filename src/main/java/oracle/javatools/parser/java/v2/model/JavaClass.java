package oracle.javatools.parser.java.v2.model;

import java.util.Collection;

/**
 * A class, interface, enum or annotation type.
 */
public interface JavaClass extends JavaIsGeneric, JavaType
{
  /**
   * Returns the name in the internal VM format, such as "java/util/Map$Entry".
   */
  public String getVMName();

  public String getPackageName();

  /**
   * Returns true if this class is declared within another class.
   */
  public boolean isMemberClass();

  public boolean isStatic();

  /**
   * Returns the JavaMethods declared in this class, constructors apart.
   */
  public Collection getDeclaredMethods();

  /**
   * Drops the resolved information so that it is resolved again on the next request.
   */
  public void clearCompiledInfo();
}
