package oracle.javatools.parser.java.v2.common;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaFile;
import oracle.javatools.parser.java.v2.model.JavaIsGeneric;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.UnresolvedType;

/**
 * A type named in a signature or descriptor, resolved only on demand. The code tells its kind:
 * 'L' a class, 'T' a type variable, '[' an array, '*', '+' and '-' a wildcard type argument, and
 * any other code a primitive type or void, as in JVMS 4.3.
 */
public class SignatureHasType
{
  private static final String PRIMITIVE_CODES= "BCDFIJSZV";

  private static final String[] PRIMITIVE_NAMES=
    { "byte", "char", "double", "float", "int", "long", "short", "boolean", "void" };

  private final char code;

  /**
   * The VM name of a class, or the name of a type variable.
   */
  private final String name;

  private final JavaProvider provider;

  /**
   * The component of an array, or the bound of a wildcard.
   */
  private final SignatureHasType component;

  /**
   * The method or class whose type parameters a type variable is looked up in first.
   */
  private final JavaIsGeneric scope;

  /**
   * The type arguments of a parameterized class type, set by the parser; null when it has none.
   */
  public List<SignatureHasType> typeArguments;

  /**
   * The outer type of a class type written as Outer<T>.Inner, set by the parser; null otherwise.
   */
  public SignatureHasType outer;

  public SignatureHasType(char code, String vmName, JavaProvider provider)
  {
    this(code, vmName, provider, null, null);
  }

  public SignatureHasType(char primitiveCode, JavaProvider provider)
  {
    this(primitiveCode, null, provider, null, null);
  }

  /**
   * An array ('[') of the component, or a wildcard ('+', '-') with its bound; '*' has none.
   */
  public SignatureHasType(char code, SignatureHasType component)
  {
    this(code, null, null, component, null);
  }

  public SignatureHasType(String typeVariable, JavaIsGeneric scope)
  {
    this('T', typeVariable, null, null, scope);
  }

  private SignatureHasType(char code, String name, JavaProvider provider, SignatureHasType component,
                           JavaIsGeneric scope)
  {
    this.code= code;
    this.name= name;
    this.provider= provider;
    this.component= component;
    this.scope= scope;
  }

  /**
   * Returns the type, or null when the provider cannot find the class it names.
   */
  public JavaType getResolvedType()
  {
    switch (code) {
      case 'L':
        // A parameterized type resolves to its class.
        return provider.getClassByVMName(name);
      case 'T':
        // The declaring method first, then its class and the classes around it.
        for (JavaIsGeneric owner= scope; owner != null; owner= owner.getOwningClass()) {
          JavaTypeVariable variable= owner.getTypeParameter(name);
          if (variable != null)
            return variable;
        }
        return null;
      case '[':
        JavaType type= component.getResolvedType();
        if (type == null)
          return null;
        return new BuiltInType(type.getQualifiedName() + "[]", "[" + type.getDescriptor());
      default:
        return new BuiltInType(toString(), String.valueOf(code));
    }
  }

  /**
   * Returns the type as source would write it, such as "java.util.List<? extends T>[]".
   */
  public UnresolvedType getUnresolvedType()
  {
    return QuickUnresolvedType.createUnresolvedType(toString());
  }

  /**
   * Returns the type with class names in VM form, such as "java/util/List<? extends T>[]".
   */
  public String toString()
  {
    switch (code) {
      case 'L':
        String text= outer != null ? outer + "$" + name.substring(name.lastIndexOf('$') + 1) : name;
        if (typeArguments == null)
          return text;
        return text + typeArguments.stream().map(String::valueOf).collect(Collectors.joining(", ", "<", ">"));
      case 'T':
        return name;
      case '[':
        return component + "[]";
      case '*':
        return "?";
      case '+':
        return "? extends " + component;
      case '-':
        return "? super " + component;
      default:
        return PRIMITIVE_NAMES[PRIMITIVE_CODES.indexOf(code)];
    }
  }

  /**
   * An array, primitive or void type, which no provider holds.
   */
  private static class BuiltInType extends AbstractType
  {
    private final String name;

    private final String descriptor;

    private BuiltInType(String name, String descriptor)
    {
      this.name= name;
      this.descriptor= descriptor;
    }

    public String getName()
    {
      return name;
    }

    public String getQualifiedName()
    {
      return name;
    }

    public String getDescriptor()
    {
      return descriptor;
    }

    public JavaType getSuperclass()
    {
      return null;
    }

    public Collection getInterfaces()
    {
      return kEmptyCollection;
    }

    public JavaElement getOwner()
    {
      return null;
    }

    public JavaFile getFile()
    {
      return null;
    }

    public int getElementKind()
    {
      return 3;
    }
  }
}
