package oracle.javatools.parser.java.v2.common;

import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceElement;

/**
 * Base of the types of the model. A type declares no fields and has no source of its own unless
 * a subclass says otherwise.
 */
public abstract class AbstractType implements JavaType
{
  public JavaField getDeclaredField(String name)
  {
    return null;
  }

  public SourceElement getSourceElement()
  {
    return null;
  }

  /**
   * Clear compiled info. The base holds none; subclasses drop their own caches.
   */
  public void clearCompiledInfo()
  {
  }
}
