/*
 * Answers null to every package, class and source lookup, so a caller given no provider resolves
 * nothing; getInstance hands out the one shared instance, and the private constructor keeps any
 * other from being made.
 */
package oracle.javatools.parser.java.v2.util;

import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.SourceClass;

/**
 * A provider that finds nothing: every lookup answers null.
 */
public class NullProvider implements JavaProvider
{
  private static final NullProvider instance = new NullProvider();

  private NullProvider()
  {
  }

  public static NullProvider getInstance()
  {
    return instance;
  }

  public JavaPackage getPackage(String name)
  {
    return null;
  }

  public JavaClass getClassByVMName(String vmName)
  {
    return null;
  }

  public SourceClass getSourceClass(String qualifiedName)
  {
    return null;
  }
}
