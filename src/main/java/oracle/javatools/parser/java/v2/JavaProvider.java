package oracle.javatools.parser.java.v2;

import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.SourceClass;

/**
 * The caller's lookup of the packages, classes and source that a model element refers to. Each
 * lookup answers null when it finds nothing.
 */
public interface JavaProvider
{
  public JavaPackage getPackage(String name);

  /**
   * Looks a class up by its VM name, such as "java/util/Map$Entry".
   */
  public JavaClass getClassByVMName(String vmName);

  public SourceClass getSourceClass(String qualifiedName);
}
