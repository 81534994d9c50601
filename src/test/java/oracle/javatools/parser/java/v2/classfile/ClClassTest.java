/*
 * Exercises ClClass the way a caller would. A TestProvider loads class files from the test class
 * path and wraps each one in a ClassFile and a ClClass. The tests then check what the model
 * answers for names, supertypes, generics, fields, methods, constructors, nested classes,
 * annotations, source matching and re-resolution. JUnit builds a fresh test instance for each
 * method, so every test starts with its own provider cache, an empty missing set, empty sources
 * and its own box. Tests that fill missing or sources do so before asking for anything that
 * depends on them, because lookups are expected to happen on request, not when a class is built.
 */
package oracle.javatools.parser.java.v2.classfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaFile;
import oracle.javatools.parser.java.v2.model.JavaLocalVariable;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourceVariable;
import oracle.javatools.parser.java.v2.model.UnresolvedType;
import oracle.javatools.parser.java.v2.util.NullProvider;

import org.junit.Test;

/**
 * Reads the class files of the fixture classes and of the JDK through ClClass, as a caller does,
 * with one provider of the test's own.
 */
public class ClClassTest
{
  /**
   * One provider per test instance; box and every other class in a test come from it, so
   * assertSame between lookups compares objects from one cache.
   */
  private final TestProvider provider= new TestProvider();

  /**
   * Built with the test instance, before any test fills missing or sources; the tests rely on
   * members resolving only when asked.
   */
  private final ClClass box= provider.get("fixture/Box");

  // read a class

  @Test
  public void readsClass() throws IOException
  {
    assertEquals("Box", box.getName());
    assertEquals("fixture.Box", box.getQualifiedName());
    assertEquals("fixture/Box", box.getVMName());
    assertEquals("fixture", box.getPackageName());
    assertEquals("fixture", box.getPackage().getName());
    assertEquals("fixture", box.getOwner().getName());
    assertEquals(Modifier.PUBLIC, box.getModifiers());
    assertFalse(box.isInterface());
    assertTrue(box.isDeprecated());
    assertFalse(box.isHidden());
    assertEquals(box.getURL(), box.getFile().getURL());
    assertSame(provider, box.getProvider());
    byte[] bytes= box.getClassFileBytes().readAllBytes();
    // Reads the first four bytes big-endian as one int. The three lower bytes are masked with 0xff
    // so their sign extension does not spill into higher bits. The top byte needs no mask, because
    // the shift by 24 pushes those bits out. The result must equal the class-file magic
    // 0xCAFEBABE.
    assertEquals(0xCAFEBABE, (bytes[0] << 24) | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | bytes[3] & 0xff);

    ClClass nested= provider.get("fixture/Box$Nested");
    // The nested class's qualified name turns the $ of its VM name into a dot, yet its package
    // stays that of the top-level class and its owner is box itself.
    assertEquals("fixture.Box.Nested", nested.getQualifiedName());
    assertEquals("Nested", nested.getName());
    assertEquals("fixture", nested.getPackageName());
    assertEquals(Modifier.PRIVATE | Modifier.STATIC, nested.getModifiers());
    assertSame(box, nested.getOwner());
    assertTrue(provider.get("fixture/Box$Marks").isInterface());

    // A null provider is expected to be replaced by the shared NullProvider, which finds nothing,
    // so even the superclass resolves to null.
    ClClass withoutProvider= new ClClass(box.getClassFile(), null);
    assertSame(NullProvider.getInstance(), withoutProvider.getProvider());
    assertNull(withoutProvider.getSuperclass());
  }

  @Test
  public void refusesWhatIsNotAClassFile() throws IOException
  {
    // Neither plain text nor a two-byte array begins with the four-byte magic, so each must be
    // refused with an IOException whose message starts with Not a class file.
    for (byte[] bytes : new byte[][] { "not a class file".getBytes(), new byte[2] }) {
      try {
        new ClassFile(bytes, null);
        // Reached only if the constructor accepts the bytes.
        fail();
      } catch (IOException e) {
        assertTrue(e.getMessage().startsWith("Not a class file"));
      }
    }
  }

  @Test
  public void readsJdkClass()
  {
    // JDK classes are found through the same class loader lookup as the fixtures.
    ClClass map= provider.get("java/util/HashMap");
    assertEquals("java.util.AbstractMap", map.getSuperclass().getQualifiedName());
    // The unresolved interfaces keep the type arguments from the generic signature, separated by a
    // comma and a space.
    assertEquals(Arrays.asList("java.util.Map<K, V>", "java.lang.Cloneable", "java.io.Serializable"),
                 names(map.getUnresolvedInterfaces()));
    assertEquals("java.util.HashMap.Node", map.getDeclaredClass("Node").getQualifiedName());
    // The constant must come back boxed as a Long; an Integer would fail this equality.
    assertEquals(362498820763181265L, map.getDeclaredField("serialVersionUID").getConstantValue());
    JavaMethod get= (JavaMethod)map.getDeclaredMethods("get").iterator().next();
    // The return type of get is the class's type variable V, so the unresolved text is just that
    // name.
    assertEquals("V", get.getUnresolvedType().getName());
  }

  // supertypes

  @Test
  public void readsSupertypes()
  {
    // With a Signature attribute present, the supertypes come from it; the resolved and unresolved
    // lists both hold RandomAccess alone.
    assertEquals("java.util.AbstractList", box.getSuperclass().getQualifiedName());
    assertEquals(Arrays.asList("java.util.RandomAccess"), qualifiedNames(box.getInterfaces()));
    assertEquals(Arrays.asList("java.util.RandomAccess"), names(box.getUnresolvedInterfaces()));

    // Without a Signature attribute: the raw superclass and interface table.
    ClClass nested= provider.get("fixture/Box$Nested");
    assertNull(nested.getClassFile().getSignature());
    assertEquals("java.lang.Object", nested.getSuperclass().getQualifiedName());
    assertEquals(Arrays.asList("java.lang.Cloneable"), qualifiedNames(nested.getInterfaces()));
    // Without a Signature attribute, getSignature is built from the descriptor of the superclass
    // followed by each interface, with no type parameters in front.
    assertEquals("Ljava/lang/Object;Ljava/lang/Cloneable;", nested.getSignature());
  }

  @Test
  public void leavesOutWhatTheProviderCannotFind()
  {
    // Each listed name makes getClassByVMName answer null. Resolved lists drop those types, the
    // unresolved text keeps them, and T's bounds keep only Number.
    provider.missing.addAll(Arrays.asList("java/util/RandomAccess", "java/lang/Cloneable", "java/lang/Comparable"));
    assertTrue(box.getInterfaces().isEmpty());
    assertEquals(Arrays.asList("java.util.RandomAccess"), names(box.getUnresolvedInterfaces()));
    ClClass nested= provider.get("fixture/Box$Nested");
    assertTrue(nested.getInterfaces().isEmpty());
    assertEquals(Arrays.asList("java.lang.Cloneable"), names(nested.getUnresolvedInterfaces()));
    assertEquals(Arrays.asList("java.lang.Number"), qualifiedNames(box.getTypeParameter("T").getBounds()));
  }

  // generics

  @Test
  public void readsTypeParameters()
  {
    // In the JVM class signature, T's class bound Number follows the first colon and its interface
    // bound Comparable<T> follows the second.
    assertTrue(box.getSignature().startsWith("<T:Ljava/lang/Number;:Ljava/lang/Comparable<TT;>;>"));
    assertTrue(box.hasTypeParameters());
    JavaTypeVariable t= box.getTypeParameter("T");
    assertEquals(Arrays.asList(t), new ArrayList(box.getTypeParameters()));
    // Bounds come in signature order with the class bound first. The superclass is that class
    // bound and the interfaces are the rest; the erasure and descriptor both follow the first
    // bound, as in CommonUtilities.
    assertEquals(Arrays.asList("java.lang.Number", "java.lang.Comparable"), qualifiedNames(t.getBounds()));
    assertEquals(2, t.getResolvedBounds().length);
    assertEquals("java.lang.Number", t.getSuperclass().getQualifiedName());
    assertEquals(Arrays.asList("java.lang.Comparable"), qualifiedNames(t.getInterfaces()));
    assertEquals("java.lang.Number", t.getTypeErasure().getQualifiedName());
    assertEquals("TT;", t.getTypeSignature());
    assertEquals("Ljava/lang/Number;", t.getDescriptor());
    // The identifier is the owning class's qualified name, a colon, then the variable name.
    assertEquals("fixture.Box:T", t.getUniqueIdentifier());
    assertSame(box, t.getOwningMember());
    assertFalse(provider.get("fixture/Box$Nested").hasTypeParameters());

    // A variable with no bound written erases to Object; a method's names the method.
    JavaTypeVariable u= ((JavaMethod)box.getDeclaredMethods("pick").iterator().next()).getTypeParameter("U");
    // U has no bound written, and the test expects its erasure to be Object.
    assertEquals("java.lang.Object", u.getTypeErasure().getQualifiedName());
    // For a method's variable, the part before the colon is the class name, the method name and
    // the method descriptor; U erases to Object, so pick(U[], int) returning U reads
    // ([Ljava/lang/Object;I)Ljava/lang/Object;.
    assertEquals("fixture.Box.pick([Ljava/lang/Object;I)Ljava/lang/Object;:U", u.getUniqueIdentifier());
  }

  @Test
  public void parsesEveryFormOfType()
  {
    JavaField lists= box.getDeclaredField("lists");
    // The unresolved text keeps the wildcard and the type variable. The resolved type is an array
    // of raw List, named with a trailing [] and described with a leading [.
    assertEquals("java.util.List<? extends T>[]", lists.getUnresolvedType().getName());
    assertEquals("java.util.List[]", lists.getResolvedType().getQualifiedName());
    assertEquals("[Ljava/util/List;", lists.getResolvedType().getDescriptor());
    assertEquals("java.util.Map<?, ? super T>", box.getDeclaredField("map").getUnresolvedType().getName());
    JavaField inner= box.getDeclaredField("inner");
    // This text matches SignatureHasType.toString writing the outer type fixture/Box<T>, then $
    // and the simple name Inner, after which QuickUnresolvedType turns each / and $ into a dot.
    assertEquals("fixture.Box<T>.Inner", inner.getUnresolvedType().getName());
    // The parameterized outer type does not change what resolves: the field's type is the same
    // Box$Inner object the provider caches.
    assertSame(provider.get("fixture/Box$Inner"), inner.getResolvedType());
    // A type variable of the outer class resolves from the inner one.
    assertSame(box.getTypeParameter("T"), provider.get("fixture/Box$Inner").getDeclaredField("t").getResolvedType());
    JavaMethod fail= (JavaMethod)box.getDeclaredMethods("fail").iterator().next();
    // An array of a primitive takes the primitive's name plus [], giving long[]; a void return
    // resolves to a type named void.
    assertEquals("long[]", fail.getResolvedType().getQualifiedName());
    assertEquals("void", ((JavaMethod)box.getDeclaredMethods("many").iterator().next()).getResolvedType().getName());
  }

  // fields

  @Test
  public void readsFields()
  {
    // The expected order is the class file's, and the loop below relies on it to pair each
    // constant with a field by index.
    assertEquals(Arrays.asList("I", "J", "F", "D", "Z", "C", "B", "S", "STR", "INIT", "notStatic", "lists", "map", "inner"),
                 elementNames(box.getDeclaredFields()));
    // Each expected value is boxed to its exact wrapper, so (byte)3 must come back as a Byte and
    // 'c' as a Character. INIT and notStatic expect null, and the fields after them are not
    // checked here.
    Object[] constants= { 1, 2L, 1.5f, 2.5, true, 'c', (byte)3, (short)4, "s", null, null };
    for (int i= 0; i < constants.length; i++) {
      // Building a new list on each pass works only because getDeclaredFields keeps the same order
      // on every call.
      JavaField field= (JavaField)new ArrayList(box.getDeclaredFields()).get(i);
      assertEquals(field.getName(), constants[i], field.getConstantValue());
    }
    JavaField lists= box.getDeclaredField("lists");
    assertEquals("[Ljava/util/List;", lists.getDescriptor());
    // The descriptor erases the element type to raw List, while the signature keeps List<? extends
    // T> written as +TT;.
    assertEquals("[Ljava/util/List<+TT;>;", lists.getSignature());
    assertEquals("int", box.getDeclaredField("I").getResolvedType().getName());
    assertEquals(Modifier.PUBLIC | Modifier.STATIC | Modifier.FINAL, box.getDeclaredField("I").getModifiers());
    // The synthetic this$0 of an inner class is skipped; an enum constant is its own value.
    assertEquals(Arrays.asList("t"), elementNames(provider.get("fixture/Box$Inner").getDeclaredFields()));
    assertNull(provider.get("fixture/Box$Inner").getDeclaredField("this$0"));
    JavaField a= provider.get("fixture/Box$Kind").getDeclaredField("A");
    // An enum constant's constant value is the very same field object.
    assertSame(a, a.getConstantValue());
  }

  // methods

  @Test
  public void readsMethods()
  {
    // Bridge methods are synthetic and left out, like constructors and the class initializer.
    assertEquals(Arrays.asList("pick", "fail", "take", "take", "many", "get", "size"), elementNames(box.getDeclaredMethods()));
    JavaMethod pick= (JavaMethod)box.getDeclaredMethods("pick").iterator().next();
    JavaTypeVariable u= pick.getTypeParameter("U");
    // The return type is the same U object the method's type parameters hold, not a new variable
    // per lookup.
    assertSame(u, pick.getResolvedType());
    List<JavaLocalVariable> parameters= new ArrayList<JavaLocalVariable>(pick.getParameters());
    assertEquals("U[]", parameters.get(0).getUnresolvedType().getName());
    // U[] resolves through U's erasure: the array descriptor is [ followed by U's descriptor
    // Ljava/lang/Object;.
    assertEquals("[Ljava/lang/Object;", parameters.get(0).getResolvedType().getDescriptor());
    assertEquals("int", parameters.get(1).getResolvedType().getName());
    assertEquals(0, parameters.get(1).getModifiers());
    assertEquals(Arrays.asList("java.io.IOException"), qualifiedNames(pick.getExceptions()));
    // Exceptions from the signature: a type variable, then a class.
    JavaMethod fail= (JavaMethod)box.getDeclaredMethods("fail").iterator().next();
    assertEquals(Arrays.asList("X", "java.io.IOException"), qualifiedNames(fail.getExceptions()));
    JavaLocalVariable xs= (JavaLocalVariable)((JavaMethod)box.getDeclaredMethods("many").iterator().next()).getParameters().iterator().next();
    assertEquals(0x80, xs.getModifiers());
    assertEquals(0, ((JavaMethod)provider.get("fixture/Box$Marks").getDeclaredMethods("n").iterator().next()).getDefaultValue());
  }

  @Test
  public void findsTheMethodThatAcceptsTheTypes()
  {
    // The lookup is expected to pick the take method whose parameter type is the given type or one
    // of its supertypes; here that is the one declared with Number.
    JavaMethod takeNumber= box.getDeclaredMethod("take", new JavaType[] { provider.get("java/lang/Number") });
    assertEquals("java.lang.Number", ((JavaLocalVariable)takeNumber.getParameters().iterator().next()).getResolvedType().getQualifiedName());
    // Under the rule of CommonUtilities.isSubtype, Integer reaches Number: the descriptors differ,
    // but Integer's superclass has Number's descriptor, so the same method object comes back.
    assertSame(takeNumber, box.getDeclaredMethod("take", new JavaType[] { provider.get("java/lang/Integer") }));
    JavaMethod takeString= box.getDeclaredMethod("take", new JavaType[] { provider.get("java/lang/String") });
    // String never reaches Number, so a different take overload answers.
    assertFalse(takeString == takeNumber);
    // Object matches neither overload: its descriptor differs from both, and climbing from Object
    // finds no superclass or interface to try.
    assertNull(box.getDeclaredMethod("take", new JavaType[] { provider.get("java/lang/Object") }));
    // Null types are expected to match only a method with no parameters: the one-parameter take
    // gives null, while size is found.
    assertNull(box.getDeclaredMethod("take", null));
    assertEquals("size", box.getDeclaredMethod("size", null).getName());
  }

  // constructors and class initializer

  @Test
  public void readsConstructors()
  {
    // Constructors are listed apart from getDeclaredMethods; Box has exactly one.
    assertEquals(1, box.getDeclaredConstructors().size());
    assertTrue(((JavaMethod)box.getDeclaredConstructors().iterator().next()).isConstructor());
    // Box has a class initializer and Nested has none, so Nested's getClinitMethod answers null.
    assertEquals("<clinit>", box.getClinitMethod().getName());
    assertNull(provider.get("fixture/Box$Nested").getClinitMethod());
    // A generic constructor of a non-static inner class keeps the outer instance first.
    JavaMethod constructor= (JavaMethod)provider.get("fixture/Box$Inner").getDeclaredConstructors().iterator().next();
    List<JavaLocalVariable> parameters= new ArrayList<JavaLocalVariable>(constructor.getParameters());
    assertEquals(3, parameters.size());
    // The first parameter is the outer instance, and it resolves to the same box object.
    assertSame(box, parameters.get(0).getResolvedType());
    // The second parameter is typed by the constructor's own type variable U.
    assertSame(constructor.getTypeParameter("U"), parameters.get(1).getResolvedType());
    assertEquals(128, parameters.get(2).getModifiers());
  }

  // nested classes

  @Test
  public void readsNestedClasses()
  {
    // The expected order is the one ClClass gives for the member classes. Missing is not a member,
    // and a top-level class has no owning class.
    assertEquals(Arrays.asList("fixture.Box.Marks", "fixture.Box.Kind", "fixture.Box.Inner", "fixture.Box.Nested"),
                 qualifiedNames(box.getDeclaredClasses()));
    assertSame(box, box.getDeclaredClass("Inner").getOwningClass());
    assertNull(box.getDeclaredClass("Missing"));
    assertNull(box.getOwningClass());
  }

  // annotations

  @Test
  public void readsAnnotations()
  {
    Iterator annotations= box.getDeclaredAnnotations().iterator();
    // Deprecated is the first annotation on Box and Marks the second, which is why later tests
    // take Marks at index 1.
    assertEquals("java.lang.Deprecated", ((JavaAnnotation)annotations.next()).getUnresolvedType().getName());
    JavaAnnotation marks= (JavaAnnotation)annotations.next();
    assertSame(provider.get("fixture/Box$Marks"), marks.getResolvedType());
    assertSame(box, marks.getOwner());
    // Components hold each value in model form: numbers and strings as boxed values, an enum
    // constant as its JavaField, a class literal as the provider's JavaType, a nested annotation
    // as a JavaAnnotation, and an array as Object[].
    Map components= marks.getComponents();
    assertEquals(1, components.get("n"));
    assertEquals("x", components.get("s"));
    assertSame(provider.get("fixture/Box$Kind").getDeclaredField("B"), components.get("e"));
    assertSame(provider.get("java/lang/String"), components.get("c"));
    assertEquals("java.lang.Deprecated", ((JavaAnnotation)components.get("a")).getUnresolvedType().getName());
    assertArrayEquals(new Object[] { 1, 2 }, (Object[])components.get("arr"));
    // The arguments name only the components given explicitly, in class-file order; here all six
    // are given.
    assertEquals(Arrays.asList("n", "s", "e", "c", "a", "arr"), new ArrayList(marks.getArguments().keySet()));

    // Components left out take the defaults of the annotation type.
    JavaAnnotation onField= (JavaAnnotation)box.getDeclaredField("lists").getDeclaredAnnotations().iterator().next();
    // The annotation on the field gives only s, so every other component takes the default of its
    // element in Marks, and the arguments hold s alone.
    Map defaults= onField.getComponents();
    assertEquals(0, defaults.get("n"));
    assertEquals("f", defaults.get("s"));
    assertSame(provider.get("fixture/Box$Kind").getDeclaredField("A"), defaults.get("e"));
    assertSame(provider.get("java/lang/Object"), defaults.get("c"));
    assertEquals(0, ((Object[])defaults.get("arr")).length);
    // Map.of compares by Map equality, so the order and map class of getArguments do not matter
    // here.
    assertEquals(Map.of("s", "f"), onField.getArguments());

    JavaMethod pick= (JavaMethod)box.getDeclaredMethods("pick").iterator().next();
    JavaLocalVariable xs= (JavaLocalVariable)pick.getParameters().iterator().next();
    JavaAnnotation onParameter= (JavaAnnotation)xs.getDeclaredAnnotations().iterator().next();
    assertEquals(Map.of("n", 2), onParameter.getArguments());
    // The parameter's annotation gives only n; pick itself carries no annotation.
    assertTrue(pick.getDeclaredAnnotations().isEmpty());
    JavaMethod fail= (JavaMethod)box.getDeclaredMethods("fail").iterator().next();
    JavaAnnotation onMethod= (JavaAnnotation)fail.getDeclaredAnnotations().iterator().next();
    // The annotation on fail gives only e, whose value is the enum constant field B.
    assertEquals(Arrays.asList("e"), new ArrayList(onMethod.getArguments().keySet()));
    assertEquals("B", ((JavaField)onMethod.getComponents().get("e")).getName());

    // The table has no row for the outer instance of an inner-class constructor.
    JavaMethod constructor= (JavaMethod)provider.get("fixture/Box$Inner").getDeclaredConstructors().iterator().next();
    List<JavaLocalVariable> parameters= new ArrayList<JavaLocalVariable>(constructor.getParameters());
    assertTrue(parameters.get(0).getDeclaredAnnotations().isEmpty());
    JavaAnnotation onU= (JavaAnnotation)parameters.get(1).getDeclaredAnnotations().iterator().next();
    // A class literal of an array type resolves to an array type named java.lang.String[].
    assertEquals("java.lang.String[]", ((JavaType)onU.getComponents().get("c")).getQualifiedName());
    assertTrue(parameters.get(2).getDeclaredAnnotations().isEmpty());
  }

  @Test
  public void annotationOfUnknownTypeHasNoComponents()
  {
    // With Marks missing, the annotation resolves to null. AnnotationComponents.createInstance
    // then finds no class, so getComponents answers null, and getAnnotationArguments returns an
    // empty map rather than null.
    provider.missing.add("fixture/Box$Marks");
    JavaAnnotation marks= (JavaAnnotation)new ArrayList(box.getDeclaredAnnotations()).get(1);
    assertNull(marks.getResolvedType());
    // The text matches the VM name fixture/Box$Marks with / and $ turned into dots.
    assertEquals("fixture.Box.Marks", marks.getUnresolvedType().getName());
    assertNull(marks.getComponents());
    assertTrue(marks.getArguments().isEmpty());
  }

  // source

  @Test
  public void findsSourceElements()
  {
    // Builds a source tree for Box: a field lists carrying a Marks annotation, a method pick with
    // two parameters, a constructor named after the class with no parameters, and Deprecated
    // written qualified on the class.
    Src source= new Src("Box");
    Src lists= source.add(new Src("lists"));
    Src marks= lists.annotate(new Src("Marks"));
    Src pick= source.add(new Src("pick"));
    Src xs= pick.parameter(new Src("xs"));
    pick.parameter(new Src("n"));
    Src constructor= source.add(new Src("Box"));
    Src deprecated= source.annotate(new Src("java.lang.Deprecated"));
    // Sources are keyed by qualified name, the form getSourceClass is asked with.
    provider.sources.put("fixture.Box", source);

    assertSame(source, box.getSourceElement());
    // A source annotation matches when its name equals the annotation's name or ends it after a
    // dot, so both the qualified Deprecated and the simple Marks are found.
    assertSame(deprecated, ((JavaElement)box.getDeclaredAnnotations().iterator().next()).getSourceElement());
    JavaField field= box.getDeclaredField("lists");
    assertSame(lists, field.getSourceElement());
    assertSame(marks, ((JavaElement)field.getDeclaredAnnotations().iterator().next()).getSourceElement());
    JavaMethod method= (JavaMethod)box.getDeclaredMethods("pick").iterator().next();
    // Methods match by name and parameter count, and a constructor by its class's name; pick's two
    // source parameters meet its two compiled ones.
    assertSame(pick, method.getSourceElement());
    List<JavaLocalVariable> parameters= new ArrayList<JavaLocalVariable>(method.getParameters());
    assertSame(xs, parameters.get(0).getSourceElement());
    // The second parameter takes its name from the source parameter at the same position.
    assertEquals("n", parameters.get(1).getName());
    assertSame(constructor, ((JavaElement)box.getDeclaredConstructors().iterator().next()).getSourceElement());
    // Neither map nor take has a source member, so each answers null.
    assertNull(box.getDeclaredField("map").getSourceElement());
    assertNull(((JavaElement)box.getDeclaredMethods("take").iterator().next()).getSourceElement());

    // Without source a parameter has no name, until the caller sets the class's source.
    ClClass inner= provider.get("fixture/Box$Inner");
    JavaMethod innerConstructor= (JavaMethod)inner.getDeclaredConstructors().iterator().next();
    JavaLocalVariable outer= (JavaLocalVariable)innerConstructor.getParameters().iterator().next();
    assertNull(inner.getSourceElement());
    // With no source, a parameter's name is empty.
    assertEquals("", outer.getName());
    Src innerSource= new Src("Inner");
    Src sourceConstructor= innerSource.add(new Src("Inner"));
    // The outer instance needs a source parameter too: the constructor has three compiled
    // parameters, and matching by count needs three source ones.
    sourceConstructor.parameter(new Src("this"));
    sourceConstructor.parameter(new Src("u"));
    sourceConstructor.parameter(new Src("more"));
    inner.setSourceElement(innerSource);
    assertSame(innerSource, inner.getSourceElement());
    // The name is read when asked, so the parameter object fetched before setSourceElement now
    // reports this.
    assertEquals("this", outer.getName());
  }

  // clearCompiledInfo

  @Test
  public void resolvesAgainAfterClearCompiledInfo()
  {
    // These missing names make the first lookups fail: Box gets no interfaces, T keeps only Number
    // as a bound, pick and the Inner constructor get no exceptions, and Marks gets no components.
    provider.missing.addAll(Arrays.asList("java/util/RandomAccess", "java/lang/Comparable", "java/io/IOException",
                                          "fixture/Box$Marks"));
    JavaTypeVariable t= box.getTypeParameter("T");
    JavaMethod pick= (JavaMethod)box.getDeclaredMethods("pick").iterator().next();
    JavaAnnotation marks= (JavaAnnotation)new ArrayList(box.getDeclaredAnnotations()).get(1);
    assertTrue(box.getInterfaces().isEmpty());
    assertEquals(1, t.getBounds().size());
    assertTrue(pick.getExceptions().isEmpty());
    JavaMethod constructor= (JavaMethod)provider.get("fixture/Box$Inner").getDeclaredConstructors().iterator().next();
    assertTrue(constructor.getExceptions().isEmpty());
    assertNull(marks.getComponents());

    // Clearing missing is not enough, because the failed results stay cached until
    // clearCompiledInfo is called.
    provider.missing.clear();
    assertTrue(box.getInterfaces().isEmpty());
    assertEquals(1, t.getBounds().size());
    // One call on box is expected to refresh the interfaces, T's bounds and pick's exceptions, and
    // also the exceptions of the Inner constructor, which belongs to a separate ClClass.
    box.clearCompiledInfo();
    assertEquals(Arrays.asList("java.util.RandomAccess"), qualifiedNames(box.getInterfaces()));
    assertEquals(2, t.getBounds().size());
    assertEquals(Arrays.asList("java.io.IOException"), qualifiedNames(pick.getExceptions()));
    assertEquals(Arrays.asList("java.io.IOException"), qualifiedNames(constructor.getExceptions()));
    // The annotation is fetched again instead of reusing marks, and its components now resolve.
    JavaAnnotation again= (JavaAnnotation)new ArrayList(box.getDeclaredAnnotations()).get(1);
    assertEquals(1, again.getComponents().get("n"));
  }

  /**
   * Collects the text of each unresolved type, in order.
   */
  private static List<String> names(Collection<UnresolvedType> types)
  {
    List<String> names= new ArrayList<String>();
    for (UnresolvedType type : types)
      names.add(type.getName());
    return names;
  }

  private static List<String> qualifiedNames(Collection types)
  {
    List<String> names= new ArrayList<String>();
    for (Object type : types)
      names.add(((JavaType)type).getQualifiedName());
    return names;
  }

  private static List<String> elementNames(Collection elements)
  {
    List<String> names= new ArrayList<String>();
    for (Object element : elements)
      names.add(((JavaElement)element).getName());
    return names;
  }

  /**
   * Finds classes by VM name on the test class path and builds each ClClass once. The names in
   * missing it does not find; the source classes in sources it hands in.
   */
  private static class TestProvider implements JavaProvider
  {
    /**
     * VM names to treat as not found; tests add to it to make resolution fail.
     */
    final Set<String> missing= new HashSet<String>();

    final Map<String, SourceClass> sources= new HashMap<String, SourceClass>();

    /**
     * Each VM name maps to a single ClClass, so repeated lookups return the same object and
     * assertSame holds across them.
     */
    private final Map<String, ClClass> classes= new HashMap<String, ClClass>();

    ClClass get(String vmName)
    {
      return (ClClass)getClassByVMName(vmName);
    }

    public JavaClass getClassByVMName(String vmName)
    {
      // Checked before the cache, so a class already built still goes missing once its name is
      // added.
      if (missing.contains(vmName))
        return null;
      return classes.computeIfAbsent(vmName, name -> {
        URL url= ClClassTest.class.getClassLoader().getResource(name + ".class");
        try (InputStream in= url.openStream()) {
          return new ClClass(new ClassFile(in.readAllBytes(), url), this);
        } catch (IOException e) {
          // The lambda cannot throw a checked exception, so a read failure is rethrown unchecked.
          throw new UncheckedIOException(e);
        }
      });
    }

    public JavaPackage getPackage(final String name)
    {
      // A new package object on each call, carrying only its name; the tests compare packages by
      // name.
      return new JavaPackage()
      {
        public String getName()
        {
          return name;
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
          return 0;
        }

        public SourceElement getSourceElement()
        {
          return null;
        }
      };
    }

    public SourceClass getSourceClass(String qualifiedName)
    {
      // Null when the test has registered no source for the class.
      return sources.get(qualifiedName);
    }
  }

  /**
   * A source element of any kind, as the caller's source model hands it in.
   */
  private static class Src implements SourceClass, SourceMethod, SourceVariable
  {
    private final String name;

    /**
     * Fields and methods together, in the order added; getSourceMembers hands out this list
     * itself.
     */
    private final List<Src> members= new ArrayList<Src>();

    private final List<Src> annotations= new ArrayList<Src>();

    private final List<Src> parameters= new ArrayList<Src>();

    Src(String name)
    {
      this.name= name;
    }

    /**
     * Returns its argument so a test can keep a reference to the child it just added.
     */
    Src add(Src member)
    {
      members.add(member);
      return member;
    }

    Src annotate(Src annotation)
    {
      annotations.add(annotation);
      return annotation;
    }

    Src parameter(Src parameter)
    {
      parameters.add(parameter);
      return parameter;
    }

    public String getName()
    {
      return name;
    }

    public List getSourceMembers()
    {
      return members;
    }

    public List getSourceAnnotations()
    {
      return annotations;
    }

    public List getSourceParameters()
    {
      return parameters;
    }
  }
}
