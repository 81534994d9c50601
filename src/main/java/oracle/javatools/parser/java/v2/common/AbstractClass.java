package oracle.javatools.parser.java.v2.common;

import java.lang.reflect.Modifier;
import java.util.Iterator;

import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaType;

/**
 * Base of the classes of the model: what follows from a class's modifiers, names and supertypes.
 */
public abstract class AbstractClass extends AbstractType implements JavaClass
{
  public int getElementKind()
  {
    return 1;
  }

  public boolean isMemberClass()
  {
    return getOwningClass() != null;
  }

  public boolean isStatic()
  {
    return Modifier.isStatic(getModifiers());
  }

  /**
   * Returns the descriptor, such as "Ljava/util/Map$Entry;".
   */
  public String getDescriptor()
  {
    return "L" + getVMName() + ";";
  }

  /**
   * Builds the signature in the form of a Signature attribute, from the superclass and then each
   * interface. A class without a superclass is given java.lang.Object.
   */
  public String getSignature()
  {
    JavaType superclass= getSuperclass();
    StringBuilder signature= new StringBuilder(superclass != null ? superclass.getDescriptor() : "Ljava/lang/Object;");
    for (Iterator i= getInterfaces().iterator(); i.hasNext();)
      signature.append(((JavaType)i.next()).getDescriptor());
    return signature.toString();
  }
}
