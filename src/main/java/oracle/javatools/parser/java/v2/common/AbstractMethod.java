package oracle.javatools.parser.java.v2.common;

import oracle.javatools.parser.java.v2.model.JavaMethod;

/**
 * Base of the methods and constructors of the model: what follows from a method's modifiers.
 */
public abstract class AbstractMethod implements JavaMethod
{
  public int getElementKind()
  {
    return 6;
  }

  /**
   * Returns true if the last parameter is variable arity, which the flag 0x80 tells.
   */
  public boolean isVarargs()
  {
    return (getModifiers() & 0x80) != 0;
  }
}
