package oracle.javatools.parser.java.v2.common;

import java.util.Collection;
import java.util.Iterator;

import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaLocalVariable;
import oracle.javatools.parser.java.v2.model.JavaMember;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceHasModifiers;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourceVariable;

/**
 * Rules shared by the elements of the model: method matching, source matching and the names of
 * type variables.
 */
public class CommonUtilities
{
  /**
   * Returns true if the method takes as many parameters as there are types, and each type is the
   * parameter's type or a subtype of it.
   */
  public static boolean matchMethod(JavaMethod method, JavaType[] types)
  {
    Collection parameters= method.getParameters();
    if (parameters.size() != types.length)
      return false;
    int i= 0;
    for (Iterator p= parameters.iterator(); p.hasNext();) {
      JavaType parameterType= ((JavaLocalVariable)p.next()).getResolvedType();
      if (!isSubtype(types[i++], parameterType))
        return false;
    }
    return true;
  }

  /**
   * Types are the same when their descriptors are; a subtype is found through the superclass and
   * the interfaces.
   */
  private static boolean isSubtype(JavaType type, JavaType target)
  {
    if (type == null || target == null)
      return false;
    if (type.getDescriptor().equals(target.getDescriptor()) || isSubtype(type.getSuperclass(), target))
      return true;
    for (Iterator i= type.getInterfaces().iterator(); i.hasNext();) {
      if (isSubtype((JavaType)i.next(), target))
        return true;
    }
    return false;
  }

  /**
   * Finds the source of an element in the source of its container: a field by name, a method or
   * constructor by name and parameter count, an annotation by its type's simple or qualified name.
   * Returns null when the container is null or holds no match.
   */
  public static SourceElement getSourceElement(JavaElement element, SourceHasModifiers container)
  {
    if (container == null)
      return null;
    if (element instanceof JavaAnnotation) {
      String name= element.getName();
      for (Iterator i= container.getSourceAnnotations().iterator(); i.hasNext();) {
        SourceElement annotation= (SourceElement)i.next();
        if (name.equals(annotation.getName()) || name.endsWith("." + annotation.getName()))
          return annotation;
      }
      return null;
    }
    JavaMethod method= element instanceof JavaMethod ? (JavaMethod)element : null;
    // A constructor is named after its class in source.
    String name= method != null && method.isConstructor() ? method.getOwningClass().getName() : element.getName();
    for (Iterator i= ((SourceClass)container).getSourceMembers().iterator(); i.hasNext();) {
      SourceElement member= (SourceElement)i.next();
      boolean sameKind= method == null ? member instanceof SourceVariable
        : member instanceof SourceMethod
          && ((SourceMethod)member).getSourceParameters().size() == method.getParameters().size();
      if (sameKind && name.equals(member.getName()))
        return member;
    }
    return null;
  }

  /**
   * Reports data that cannot be, such as a malformed class file.
   */
  public static void panic(String message)
  {
    throw new IllegalStateException(message);
  }

  public static String getTypeSignature(JavaTypeVariable variable)
  {
    return "T" + variable.getName() + ";";
  }

  /**
   * A type variable's descriptor is that of its erasure.
   */
  public static String getDescriptor(JavaTypeVariable variable)
  {
    JavaClass erasure= getTypeErasure(variable);
    return erasure != null ? erasure.getDescriptor() : "Ljava/lang/Object;";
  }

  /**
   * Names the owner before the variable: "p.Box:T" on a class, "p.Box.pick(...)...:U" on a method.
   */
  public static String getUniqueIdentifier(JavaTypeVariable variable)
  {
    JavaMember owner= variable.getOwningMember();
    String ownerName= owner instanceof JavaClass ? ((JavaClass)owner).getQualifiedName()
      : owner.getOwningClass().getQualifiedName() + "." + owner.getName() + owner.getDescriptor();
    return ownerName + ":" + variable.getName();
  }

  /**
   * Returns the erasure of the first bound, or java.lang.Object when no bound resolves.
   */
  public static JavaClass getTypeErasure(JavaTypeVariable variable)
  {
    JavaType[] bounds= variable.getResolvedBounds();
    JavaType bound= bounds.length > 0 ? bounds[0] : variable.getSuperclass();
    if (bound instanceof JavaTypeVariable)
      return ((JavaTypeVariable)bound).getTypeErasure();
    return (JavaClass)bound;
  }
}
