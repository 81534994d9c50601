package oracle.javatools.parser.java.v2.common;

import java.lang.reflect.Modifier;

import oracle.javatools.parser.java.v2.model.JavaField;

/**
 * Base of the fields of the model: what follows from a field's modifiers.
 */
public abstract class AbstractField implements JavaField
{
  public int getElementKind()
  {
    return 4;
  }

  /**
   * Returns true for a constant of an enum, which carries the enum flag 0x4000.
   */
  public boolean isEnumConstant()
  {
    return (getModifiers() & 0x4000) != 0;
  }

  public boolean isStatic()
  {
    return Modifier.isStatic(getModifiers());
  }

  public boolean isFinal()
  {
    return Modifier.isFinal(getModifiers());
  }
}
