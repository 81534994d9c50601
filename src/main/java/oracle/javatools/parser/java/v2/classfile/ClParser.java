package oracle.javatools.parser.java.v2.classfile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.javatools.parser.java.v2.common.SignatureHasType;
import oracle.javatools.parser.java.v2.model.JavaIsGeneric;

/**
 * Parses the signatures of JVMS 4.7.9.1, and descriptors, which are signatures without
 * generics, into the fields of a ClClass, a ClMethod and their type parameters. Type variables are
 * looked up in the method, if one is given, and then in the class, when they are resolved.
 */
public class ClParser
{
  private final String signature;

  private final ClClass clClass;

  private final JavaIsGeneric scope;

  private int pos= 0;

  public ClParser(String signature, ClClass clClass)
  {
    this(signature, clClass, null);
  }

  public ClParser(String signature, ClClass clClass, ClClass.ClMethod clMethod)
  {
    this.signature= signature;
    this.clClass= clClass;
    this.scope= clMethod != null ? clMethod : clClass;
  }

  /**
   * ClassSignature: [TypeParameters] SuperclassSignature {SuperinterfaceSignature}. The interface
   * types stay null when there are none.
   */
  public void parseClassSignature0(ClClass target)
  {
    if (signature.charAt(pos) == '<')
      target.typeParameters= parseTypeParameters(target);
    target.superclass= parseTypeSignature0();
    while (pos < signature.length()) {
      if (target.interfaceTypes == null)
        target.interfaceTypes= new ArrayList();
      target.interfaceTypes.add(parseTypeSignature0());
    }
  }

  /**
   * MethodSignature: [TypeParameters] ( {JavaTypeSignature} ) Result {ThrowsSignature}. The
   * exception types stay null when there are none.
   */
  public void parseMethodTypeSignature0(ClClass.ClMethod target)
  {
    if (signature.charAt(pos) == '<')
      target.typeParameters= parseTypeParameters(target);
    pos++;
    List parameters= new ArrayList();
    while (signature.charAt(pos) != ')')
      parameters.add(target.new ClVariable(parseTypeSignature0(), parameters.size()));
    pos++;
    target.formalParameters= parameters;
    target.returnType= parseTypeSignature0();
    while (pos < signature.length()) {
      pos++;
      if (target.exceptionTypes == null)
        target.exceptionTypes= new ArrayList();
      target.exceptionTypes.add(parseTypeSignature0());
    }
  }

  /**
   * TypeParameter: Identifier ClassBound {InterfaceBound}, where the class bound may be empty.
   */
  private Map<String, ClClass.ClTypeParameter> parseTypeParameters(JavaIsGeneric owner)
  {
    Map<String, ClClass.ClTypeParameter> typeParameters= new LinkedHashMap<String, ClClass.ClTypeParameter>();
    pos++;
    while (signature.charAt(pos) != '>') {
      int colon= signature.indexOf(':', pos);
      ClClass.ClTypeParameter typeParameter= clClass.new ClTypeParameter(owner, signature.substring(pos, colon));
      pos= colon + 1;
      if (signature.charAt(pos) != ':')
        typeParameter.superclassBound= parseTypeSignature0();
      List interfaceBounds= new ArrayList();
      while (signature.charAt(pos) == ':') {
        pos++;
        interfaceBounds.add(parseTypeSignature0());
      }
      if (!interfaceBounds.isEmpty())
        typeParameter.interfaceBounds= interfaceBounds;
      typeParameters.put(typeParameter.getName(), typeParameter);
    }
    pos++;
    return typeParameters;
  }

  /**
   * Parses one type: a class, type variable, array, primitive or void, or a type argument.
   */
  public SignatureHasType parseTypeSignature0()
  {
    char code= signature.charAt(pos++);
    switch (code) {
      case 'L':
        return parseClassType();
      case 'T':
        int end= signature.indexOf(';', pos);
        String name= signature.substring(pos, end);
        pos= end + 1;
        return new SignatureHasType(name, scope);
      case '[':
      case '+':
      case '-':
        return new SignatureHasType(code, parseTypeSignature0());
      case '*':
        return new SignatureHasType(code, (SignatureHasType)null);
      default:
        return new SignatureHasType(code, clClass.provider);
    }
  }

  /**
   * ClassTypeSignature: L [Package] Identifier [TypeArguments] {. Identifier [TypeArguments]} ;
   * A nested type's VM name joins the names with '$'.
   */
  private SignatureHasType parseClassType()
  {
    SignatureHasType type= null;
    String vmName= null;
    while (true) {
      int start= pos;
      while ("<.;".indexOf(signature.charAt(pos)) == -1)
        pos++;
      String part= signature.substring(start, pos);
      vmName= vmName == null ? part : vmName + '$' + part;
      SignatureHasType outer= type;
      type= new SignatureHasType('L', vmName, clClass.provider);
      type.outer= outer;
      if (signature.charAt(pos) == '<') {
        pos++;
        type.typeArguments= new ArrayList<SignatureHasType>();
        while (signature.charAt(pos) != '>')
          type.typeArguments.add(parseTypeSignature0());
        pos++;
      }
      if (signature.charAt(pos++) == ';')
        return type;
    }
  }
}
