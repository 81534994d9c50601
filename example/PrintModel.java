/*
 * Prints the model of one class, read from its class file. Run after the build:
 *   java -cp target/classes example/PrintModel.java <classes-dir> <vm-name>
 * It does the caller's part: a JavaProvider that finds classes by VM name in the directory and in
 * the JDK, and builds each ClClass once.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.classfile.ClClass;
import oracle.javatools.parser.java.v2.classfile.ClassFile;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaLocalVariable;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.UnresolvedType;

/**
 * Reads one class file and prints its model as source-like text. main asks this provider for the
 * class named by the second argument, then prints the header, annotations, supertypes, fields,
 * constructors, methods and nested classes, one line each, with annotations indented below their
 * owner. The provider maps VM names to .class resources through a class loader over the directory.
 * It parses each into a ClClass that is handed this provider for its own lookups, and caches it by
 * name. The static helpers format type parameters, modifiers and annotation values, and value
 * recurses through nested annotations and arrays.
 */
public class PrintModel implements JavaProvider
{
  private final ClassLoader loader;

  private final Map<String, JavaClass> classes= new HashMap<>();

  private PrintModel(File directory) throws IOException
  {
    // The default parent is the system class loader, which getResource asks first, so JDK classes
    // are found too and win over a same-named file in the directory.
    loader= new URLClassLoader(new URL[] { directory.toURI().toURL() });
  }

  public static void main(String[] args) throws IOException
  {
    ClClass clClass= (ClClass)new PrintModel(new File(args[0])).getClassByVMName(args[1]);
    // A null here means no .class resource was found for the VM name.
    if (clClass == null) {
      System.err.println("No class " + args[1] + " in " + args[0] + " or the JDK");
      System.exit(1);
    }
    System.out.println(Modifier.toString(clClass.getModifiers()) + " " + clClass.getQualifiedName()
                       + typeParameters(clClass.getTypeParameters()));
    annotations("  ", clClass.getDeclaredAnnotations());
    if (clClass.getSuperclass() != null)
      System.out.println("  extends " + clClass.getSuperclass().getQualifiedName());
    for (UnresolvedType type : clClass.getUnresolvedInterfaces())
      System.out.println("  implements " + type.getName());
    // A constant value that is null or is the field itself prints no initializer.
    for (Object o : clClass.getDeclaredFields()) {
      JavaField field= (JavaField)o;
      Object value= field.getConstantValue();
      // Masking with fieldModifiers drops flags that are not source modifiers, so an enum constant
      // with flags 0x4019 prints as "public static final".
      System.out.println("  field " + modifiers(field.getModifiers() & Modifier.fieldModifiers())
                         + field.getUnresolvedType().getName() + " " + field.getName()
                         + (value == null || value == field ? "" : " = " + value));
      annotations("    ", field.getDeclaredAnnotations());
    }
    for (Object o : clClass.getDeclaredConstructors())
      method((JavaMethod)o, "constructor " + clClass.getName());
    for (Object o : clClass.getDeclaredMethods()) {
      JavaMethod method= (JavaMethod)o;
      String typeParameters= typeParameters(method.getTypeParameters());
      method(method, "method " + (typeParameters.isEmpty() ? "" : typeParameters + " ")
             + method.getUnresolvedType().getName() + " " + method.getName());
    }
    for (Object o : clClass.getDeclaredClasses())
      System.out.println("  nested " + ((JavaClass)o).getQualifiedName());
  }

  private static void method(JavaMethod method, String head)
  {
    List<String> parameters= new ArrayList<>();
    for (Object o : method.getParameters()) {
      JavaLocalVariable parameter= (JavaLocalVariable)o;
      String type= parameter.getUnresolvedType().getName();
      // When bit 0x80 is set, the trailing "[]" of the array type name becomes "...", so
      // "String[]" prints as "String...".
      if ((parameter.getModifiers() & 0x80) != 0)
        type= type.substring(0, type.length() - 2) + "...";
      parameters.add(type);
    }
    List<String> exceptions= new ArrayList<>();
    for (Object o : method.getExceptions())
      exceptions.add(((JavaType)o).getQualifiedName());
    Object defaultValue= method.getDefaultValue();
    // methodModifiers leaves out 0x80 and 0x40, so a varargs or bridge method does not print as
    // transient or volatile.
    System.out.println("  " + modifiers(method.getModifiers() & Modifier.methodModifiers()) + head
                       + "(" + String.join(", ", parameters) + ")"
                       + (exceptions.isEmpty() ? "" : " throws " + String.join(", ", exceptions))
                       + (defaultValue == null ? "" : " default " + value(defaultValue)));
    annotations("    ", method.getDeclaredAnnotations());
    // Parameter annotations follow the method's own, one line each, without the parameter's
    // position.
    for (Object o : method.getParameters())
      annotations("    parameter ", ((JavaLocalVariable)o).getDeclaredAnnotations());
  }

  private static String modifiers(int modifiers)
  {
    // The trailing space lets callers put the result straight before a type or name, and zero adds
    // nothing.
    return modifiers == 0 ? "" : Modifier.toString(modifiers) + " ";
  }

  /**
   * Variable T without bounds and U with bounds A and B give "<T, U extends A & B>"; no type
   * parameters give "", which the method printing in main tests with isEmpty.
   */
  private static String typeParameters(Collection typeParameters)
  {
    List<String> names= new ArrayList<>();
    for (Object o : typeParameters) {
      JavaTypeVariable variable= (JavaTypeVariable)o;
      List<String> bounds= new ArrayList<>();
      for (Object bound : variable.getBounds())
        bounds.add(((JavaType)bound).getQualifiedName());
      names.add(variable.getName() + (bounds.isEmpty() ? "" : " extends " + String.join(" & ", bounds)));
    }
    return names.isEmpty() ? "" : "<" + String.join(", ", names) + ">";
  }

  private static void annotations(String indent, Collection annotations)
  {
    for (Object o : annotations)
      System.out.println(indent + value(o));
  }

  /**
   * An annotation value as source would write it, near enough.
   */
  private static String value(Object value)
  {
    if (value instanceof JavaAnnotation) {
      JavaAnnotation annotation= (JavaAnnotation)value;
      Map components= annotation.getComponents();
      List<String> parts= new ArrayList<>();
      // A null component map prints as empty parentheses, and components print in the map's
      // iteration order.
      if (components != null) {
        for (Object e : components.entrySet())
          parts.add(((Map.Entry)e).getKey() + "=" + value(((Map.Entry)e).getValue()));
      }
      return "@" + annotation.getUnresolvedType().getName() + "(" + String.join(", ", parts) + ")";
    }
    // A field stands for an enum constant, so only its name is printed.
    if (value instanceof JavaField)
      return ((JavaField)value).getName();
    if (value instanceof JavaType)
      return ((JavaType)value).getQualifiedName() + ".class";
    if (value instanceof Object[]) {
      List<String> parts= new ArrayList<>();
      for (Object element : (Object[])value)
        parts.add(value(element));
      return "{" + String.join(", ", parts) + "}";
    }
    // Strings are quoted without escaping, and anything else uses String.valueOf, so a null prints
    // as "null".
    return value instanceof String ? '"' + (String)value + '"' : String.valueOf(value);
  }

  public JavaClass getClassByVMName(String vmName)
  {
    // A lookup that finds nothing stores no entry, because computeIfAbsent does not record null,
    // so a later call searches again.
    return classes.computeIfAbsent(vmName, name -> {
      // "java/util/Map$Entry" is looked up as the resource "java/util/Map$Entry.class".
      URL url= loader.getResource(name + ".class");
      if (url == null)
        return null;
      try (InputStream in= url.openStream()) {
        return new ClClass(new ClassFile(in.readAllBytes(), url), this);
      } catch (IOException e) {
        // getClassByVMName cannot throw a checked exception, so a read failure is wrapped.
        throw new UncheckedIOException(e);
      }
    });
  }

  public JavaPackage getPackage(String name)
  {
    // No packages are provided, and null is the interface's answer for nothing found.
    return null;
  }

  public SourceClass getSourceClass(String qualifiedName)
  {
    return null;
  }
}
