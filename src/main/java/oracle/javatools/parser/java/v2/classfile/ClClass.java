/*
 * Exposes a compiled class, read through a ClassFile, as a JavaClass model element, with inner
 * types for its fields, methods, method parameters, type parameters and annotations. The
 * constructor parses the generic signature if there is one, and otherwise records only the raw
 * base class. Fields, methods, constructors, inner classes, interfaces, annotations and exceptions
 * are built on first request under double-checked synchronization, then cached. Named types are
 * held as SignatureHasType values and resolved through the JavaProvider only on demand, and
 * classes the provider cannot find are left out of resolved lists. clearCompiledInfo drops
 * resolved caches such as interfaces, annotations and exceptions across the class and its loaded
 * members, but keeps the parsed class-file data.
 */
package oracle.javatools.parser.java.v2.classfile;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.common.AbstractAnnotation;
import oracle.javatools.parser.java.v2.common.AbstractClass;
import oracle.javatools.parser.java.v2.common.AbstractField;
import oracle.javatools.parser.java.v2.common.AbstractMethod;
import oracle.javatools.parser.java.v2.common.AbstractType;
import oracle.javatools.parser.java.v2.common.AbstractVariable;
import oracle.javatools.parser.java.v2.common.AnnotationComponents;
import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.common.QuickUnresolvedType;
import oracle.javatools.parser.java.v2.common.SignatureHasType;
import oracle.javatools.parser.java.v2.internal.InternalUtilities;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaFile;
import oracle.javatools.parser.java.v2.model.JavaHasAnnotations;
import oracle.javatools.parser.java.v2.model.JavaIsGeneric;
import oracle.javatools.parser.java.v2.model.JavaLocalVariable;
import oracle.javatools.parser.java.v2.model.JavaMember;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceHasModifiers;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourceVariable;
import oracle.javatools.parser.java.v2.model.UnresolvedType;
import oracle.javatools.parser.java.v2.util.NullProvider;

/**
 * Every view of the class is answered from the wrapped ClassFile, and the element objects it
 * creates point back to this instance for their file, provider and owning class.
 */
public class ClClass extends AbstractClass
{
  /**
   * Shared immutable empty list, used as the default for type-parameter interface bounds and for
   * parameters without annotations.
   */
  private static final List kEmptyList = Collections.EMPTY_LIST;
  
  /**
   * Package-private so the inner element classes and nearby parser code can resolve names. It is
   * never null, because the constructor substitutes a NullProvider.
   */
  final JavaProvider provider;

  private final ClassFile classFile;

  private final JavaFile javaFile;
  /**
   * Null until getDeclaredAnnotations builds it. clearCompiledInfo sets it back to null.
   */
  protected Collection annotations;
  /**
   * Maps type-parameter name to its variable. It stays the shared empty map unless signature
   * parsing replaces it, so hasTypeParameters is false for classes without a generic signature.
   */
  protected Map<String, ClTypeParameter> typeParameters = Collections.EMPTY_MAP;
  /**
   * The parsed or raw superclass reference. It stays null when the class file names no base class.
   */
  protected SignatureHasType superclass= null;
  /**
   * Parsed interface signatures waiting for resolution. getInterfaces consumes them once and then
   * nulls this field, so a later rebuild reads the class file's raw base interfaces instead.
   */
  protected Collection interfaceTypes = null;
  /**
   * Cached resolved interfaces. Null means "not computed yet", and an empty result is always the
   * shared kEmptyCollection.
   */
  private Collection interfaces;
  /**
   * Unresolved forms of the interfaces, filled alongside interfaces. It can still be null when the
   * constructor fixed interfaces as empty.
   */
  private Collection<UnresolvedType> unresolvedInterfaces;
  /**
   * Declared methods grouped by name in declaration order, so each key holds all overloads. It
   * excludes access$ and synthetic methods as well as the class initializer.
   */
  private Map<String,List<ClMethod>> methods;
  /**
   * Cached constructor list, built only by getDeclaredConstructors.
   */
  private Collection constructors;
  /**
   * Class initializer, set by loadDeclaredMethods and left null when the class file has none.
   */
  private ClMethod clinitMethod;
  /**
   * Declared non-synthetic fields keyed by name in declaration order. Null until
   * loadDeclaredFields runs.
   */
  private Map<String, ClField> fields;
  /**
   * Directly declared inner classes keyed by simple name. Null until loadDeclaredClasses runs.
   */
  private Map<String, JavaClass> classes;
  /**
   * Holding this itself means the outer class has not been looked up yet. After the first lookup
   * it holds the outer class or null, so the provider is asked only once.
   */
  private JavaClass cachedOwningClass = this;
  /**
   * Source class supplied explicitly through setSourceElement. It takes precedence over the
   * provider lookup cached in sourceElement.
   */
  private SourceClass sourceClass = null;
  private SourceElement sourceElement;

  public ClClass(ClassFile classFile, JavaProvider provider)
  {
    this.classFile = classFile;
    // A missing provider does not fail construction: the NullProvider stands in, and the stack
    // trace is printed only so the caller can be traced.
    if (provider != null) {
      this.provider = provider;
    } else {
      this.provider = NullProvider.getInstance();
      
      new NullPointerException("Null provider").printStackTrace();
    }
    // ClFile is built before the signature is parsed, so parser callbacks and element objects can
    // already reach javaFile.
    this.javaFile = new ClFile(this, classFile.getURL());
    String signature = classFile.getSignature();
    // With a generic signature, the parser fills superclass, type parameters and interface types.
    // Without one, only the raw base class is recorded, and interfaces come later from the class
    // file's base-interface table.
    if (signature != null) {
      parseSignature(signature);
      // Interface lookups are delayed to avoid circular class loading;
      // they are resolved lazily in getInterfaces().
      if (this.interfaceTypes == null) {
        // No interface types collected from the signature means the class has no interfaces.
        // Fixing the empty collection here stops getInterfaces from reading the raw table, and
        // leaves unresolvedInterfaces null.
        this.interfaces= kEmptyCollection;
      }
    } else {
      NameType nameType = classFile.getBaseClass();
      // Wraps the raw base class name as an object reference, so resolution is deferred to
      // getSuperclass. For a class file with no base class, superclass stays null.
      if (nameType != null) 
            this.superclass = new SignatureHasType('L', nameType.toString(), provider);
      
    }
  }

  /**
   * Hands this class to the parser as the target of the class signature. The parser writes results
   * into the protected fields above.
   */
  private void parseSignature(String signature)
  {
    ClParser parser = new ClParser(signature, this);

    parser.parseClassSignature0(this);
  }

  /**
   * Returns the raw bytes as held by the ClassFile, for callers that need the original class file
   * contents.
   */
  public ByteArrayInputStream getClassFileBytes()
  {
    return classFile.getBytes();
  }

  final ClassFile getClassFile()
  {
    return classFile;
  }

  /**
   * Returns the file this class is declared in.
   */
  public JavaFile getFile()
  {
    return javaFile;
  }

  /**
   * Returns the provider that created this class.
   */
  public JavaProvider getProvider()
  {
    return provider;
  }

  /**
   * Returns the unqualified name of this element.
   */
  public String getName()
  {
    // Takes the text after the last dot of the qualified name, so "java.util.Map.Entry" gives
    // "Entry". Names in the unnamed package have no dot and are returned whole.
    String qualifiedName= getQualifiedName();
    int p= qualifiedName.lastIndexOf('.');
    if (p != -1)
      return qualifiedName.substring(p + 1);
    else
      return qualifiedName;
  }

  /**
   * Returns the generic signature from the class file, or the inherited
   * signature if the class file has none.
   */
  public String getSignature()
  {
    // The raw signature string is preferred. The superclass version is used only when the class
    // file carries no Signature attribute.
    String signature = classFile.getSignature();
    if (signature != null)
      return signature;

    return super.getSignature();
  }

  /**
   * Returns true if type erasure of this type is an interface
   */
  public boolean isInterface()
  {
    // Tests the interface bit of the class-file access flags, which is also set for annotation
    // types.
    return (classFile.getModifiers() & Modifier.INTERFACE) != 0;
  }

  /**
   * Returns the name of the class, qualified with the outer class name components
   * and the package.
   */
  public String getQualifiedName()
  {
    String vmName = getVMName();

    // A '$' marks a possible nested class. The outer part is replaced by the owning class's
    // qualified name, so the outer prefix and the inner suffix both come out dotted.
    int firstDollar= vmName.indexOf('$');
    if (firstDollar != -1) {
      JavaClass outerClass= getOwningClass();
      if (outerClass != null) {
        String prefix= outerClass.getQualifiedName();
        int prefixLength= prefix.length();
        // Assumes the VM name begins with as many characters as the outer qualified name. For
        // "p/Outer$Inner" with outer "p.Outer" (length 7), substring(8) is "Inner", giving
        // "p.Outer.Inner". The same applies recursively for deeper nesting.
        return prefix + '.' + vmName.substring(prefixLength+1);
      }
    }

    // Top-level classes, and '$' names without an outer class, only swap slashes for dots:
    // "p/Foo$Bar" becomes "p.Foo$Bar".
    return vmName.replace('/','.');
  }

  /**
   * Returns the fully qualified name, including the package, in the internal
   * VM format
   */
  public String getVMName()
  {
    return classFile.getFullClassName();
  }

  /**
   * Returns the package this class is declared in, as given by the provider.
   */
  public JavaPackage getPackage()
  {
    // The package object comes from the provider, which may share one instance across classes of
    // the same package.
    return provider.getPackage(this.getPackageName());
  }

  /**
   * Returns the package name this class is declared in or "" if the class is
   * in the unnamed package.
   */
  public String getPackageName()
  {
    // A nested class takes its package from its outermost class through recursion. This avoids
    // treating the outer class name inside the dotted qualified name as part of the package.
    JavaClass owningClass = getOwningClass();
    if (owningClass != null)
      return owningClass.getPackageName();

    String qualifiedName= getQualifiedName();
    int p= qualifiedName.lastIndexOf('.');
    if (p != -1)
      return qualifiedName.substring(0, p);
    else
      return "";
  }

  /**
   * Returns true if this class is generic
   */
  public boolean hasTypeParameters()
  {
    return !typeParameters.isEmpty();
  }

  /**
   * Returns the {@link JavaTypeVariable}s declared on this class.
   */
  public Collection getTypeParameters()
  {
    // Returns a copy, so callers cannot change the map's live value view.
    return copyCollection(typeParameters.values());
  }

  /**
   * Returns the type variable declared on this class with the given name or
   * null if there is no such type variable.
   */
  public JavaTypeVariable getTypeParameter(String name)
  {
    return typeParameters.get(name);
  }

  /**
   * Returns the superclass of this class or null if there is none.
   */
  public JavaType getSuperclass()
  {
    // The reference is resolved on every call. A base class the provider cannot find yields null,
    // just like a class with no base class.
    if (this.superclass != null)
    return this.superclass.getResolvedType();
    return null;
  }

  /**
   * Returns a Collection of JavaTypes representing the implemented interfaces.
   */
  public Collection getInterfaces()
  {
    // Double-checked lazy build. The outer test avoids locking once interfaces is set, and the
    // inner test stops two threads from both building it.
    if (interfaces == null) {
      synchronized (this) {
        if (interfaces == null) {
          // Generic path: every parsed interface reference is recorded as unresolved, but only
          // references that resolve go into interfaces. The unresolved list can therefore be
          // longer than the resolved one.
          if (interfaceTypes != null) {
            ArrayList list= new ArrayList();
            ArrayList<UnresolvedType> unresolvedList = new ArrayList<UnresolvedType>();
            for (Iterator iter= interfaceTypes.iterator(); iter.hasNext();) {
              SignatureHasType clType= (SignatureHasType)iter.next();
              JavaType type= clType.getResolvedType();
              if (type != null) 
                list.add(type);
              unresolvedList.add(clType.getUnresolvedType());
            }
            this.interfaces= list;
            this.unresolvedInterfaces = unresolvedList.isEmpty() ? kEmptyCollection : unresolvedList;
            // The parsed references are consumed here. Any rebuild after interfaces is cleared
            // falls through to the raw class-file branch.
            this.interfaceTypes= null;
          } else {
            // Raw path: each base interface is looked up by VM name through the provider, and null
            // table entries are skipped entirely.
            NameType[] baseInterfaces= this.classFile.getBaseInterfaces();
            int count= baseInterfaces.length;
            if (count == 0) {
              this.interfaces= kEmptyCollection;
              this.unresolvedInterfaces = kEmptyCollection;
            } else {
              ArrayList list= new ArrayList();
              ArrayList<UnresolvedType> unresolvedList = new ArrayList<UnresolvedType>();
              for (int i= 0; i < count; i++) {
                NameType baseInterface= baseInterfaces[i];
                if (baseInterface != null) {
                  JavaClass type= provider.getClassByVMName(baseInterface.toString());
                  if (type != null)
                    list.add(type);
                  unresolvedList.add(QuickUnresolvedType.createUnresolvedType(baseInterface.toString()));
                }
              }
              this.interfaces= list;
              this.unresolvedInterfaces = unresolvedList.isEmpty() ? kEmptyCollection : unresolvedList;
            }
          }
          // Normalizes an empty result, for example when no interface resolved, to the shared
          // empty collection.
          if (interfaces.isEmpty())
            interfaces= kEmptyCollection;
        }
      }
    }
    return interfaces;
  }

  /**
   * Returns the JavaField declared in this class with the given name, or null.
   */
  public JavaField getDeclaredField(String name)
  {
    // Returns null for unknown names. Synthetic fields are never found because loading skips them.
    loadDeclaredFields();
    return this.fields.get(name);
  }

  /**
   * Returns all JavaField objects declared in this class.
   */
  public Collection getDeclaredFields()
  {
    loadDeclaredFields();
    // Returns a copy in declaration order, so callers cannot disturb the cached map.
    return copyCollection(this.fields.values());
  }

  private void loadDeclaredFields()
  {
    if (this.fields == null) {
      synchronized (this) {
        if (this.fields == null) {
          ClassFile.ClassField[] classFields= classFile.getDeclaredFields();
          int count= classFields.length;
          if (count == 0) {
            this.fields= Collections.emptyMap();
          } else {
            // LinkedHashMap keeps class-file order. If two entries share a name, the later one
            // replaces the earlier.
            LinkedHashMap<String, ClField> fieldMap= new LinkedHashMap<String, ClField>();
            for (int i= 0; i < count; i++) {
              ClassFile.ClassField classField= classFields[i];
              // skip synthetic fields
              if ((classField.getModifiers() & 0x1000) == 0) {
                ClField field= new ClField(classField);
                fieldMap.put(field.getName(), field);
              }
            }
            this.fields= fieldMap;
          }
        }
      }
    }
  }

  /**
   * Returns all JavaMethod objects declared in this class.
   */
  public Collection getDeclaredMethods()
  {
    loadDeclaredMethods();
    // Flattens the per-name overload lists into a fresh list, keeping first-declared-name order
    // and then overload order within each name.
    List<ClMethod> copy= new ArrayList<ClMethod>();
    for (List<ClMethod> list : this.methods.values())
      copy.addAll(list);
    return copy;
  }

  private void loadDeclaredMethods()
  {
    if (this.methods == null) {
      synchronized (this) {
        if (this.methods == null) {
          ClassFile.ClassMethod[] classMethods= classFile.getDeclaredMethods();
          int count= classMethods.length;
          if (count == 0) {
            this.methods= Collections.emptyMap();
          } else {
            // Overloads of the same name share one list, so getDeclaredMethods(name) can return
            // them all in one lookup.
            Map<String, List<ClMethod>> methodMap=  new LinkedHashMap<String, List<ClMethod>>();
            for (int i= 0; i < count; i++) {
              ClassFile.ClassMethod classMethod= classMethods[i];
              // skip compiler-generated access$ and synthetic methods
              boolean isAccessor = classMethod.getMethodName().startsWith("access$");
              if (!isAccessor && (classMethod.getModifiers() & 0x1000) == 0) {
                ClMethod clMethod= new ClMethod(classMethod);
                List<ClMethod> clMethods= methodMap.get(clMethod.getName());
                if (clMethods == null) {
                  clMethods= new ArrayList<ClMethod>();
                  methodMap.put(clMethod.getName(), clMethods);
                }
                clMethods.add(clMethod);
              }
            }
            this.methods= methodMap;
          }
          // The class initializer is loaded outside the count test, so it is picked up even when
          // the class declares no other methods. It is never added to the methods map.
          ClassFile.ClassMethod clinit= classFile.getClinitMethod();
          if (clinit != null) {
            this.clinitMethod= new ClMethod(clinit);
          }
        }
      }
    }
  }

  /**
   * Returns a Collection of the JavaMethods declared in this class with the
   * given name. If there are none, an empty Collection is returned.
   */
  public Collection getDeclaredMethods(String name)
  {
    loadDeclaredMethods();
    // copyCollection turns a missing name, where get returns null, into an empty list.
    return copyCollection(this.methods.get(name));
  }

  /**
   * Finds the first declared method with the given name that matches the given types.
   * @param targetTypes the types of the variables for which the method is
   *        being looked up.
   * @return the matching method, or null if nothing was found.
   */
  public JavaMethod getDeclaredMethod(String name, JavaType[] targetTypes)
  {
    // Null target types are treated as a call with no arguments.
    if (targetTypes == null)
      targetTypes = JavaType.EMPTY_ARRAY;
    Collection methods = getDeclaredMethods(name);

    // Returns the first overload, in declaration order, that CommonUtilities.matchMethod accepts.
    // It is not necessarily the most specific overload.
    for (Iterator m = methods.iterator(); m.hasNext();) {
      JavaMethod method = (JavaMethod)m.next();
      if (CommonUtilities.matchMethod(method, targetTypes)) {
        return method;
      }
    }
    return null;
  }

  /**
   * Returns a Collection of JavaMethod objects representing all constructors declared in this
   * class. If no constructors are declared, an empty Collection is returned.
   */
  public Collection getDeclaredConstructors()
  {
    if (this.constructors == null) {
      synchronized (this) {
        if (this.constructors == null) {
          // Constructors come from a separate class-file list. Unlike methods, they are not
          // filtered for synthetic flags.
          ClassFile.ClassMethod[] classMethods= this.classFile.getDeclaredConstructors();
          int count= classMethods.length;
          if (count == 0) {
            this.constructors= kEmptyCollection;
          } else {
            ArrayList list= new ArrayList();
            for (int i= 0; i < count; i++) {
              list.add(new ClMethod(classMethods[i]));
            }
            this.constructors= list;
          }
        }
      }
    }
    // Returns the cached collection itself, not a copy like the other accessors.
    return this.constructors;
  }

  /**
   * Returns the class initializer for this class, or null if there is no
   * explicit class initializer.
   */
  public JavaMethod getClinitMethod()
  {
    // The clinit method is loaded with the non-constructor methods.
    getDeclaredMethods();
    // The initializer is set only as a side effect of loading the methods. This call is therefore
    // required before reading it, and the returned copy is discarded.
    return this.clinitMethod;
  }

  /**
   * Returns a Collection of JavaClass objects representing all directly declared classes,
   * interfaces and enums in this class. If no inner classes are declared, an empty Collection
   * is returned.
   */
  public Collection getDeclaredClasses()
  {
    loadDeclaredClasses();
    return copyCollection(this.classes.values());
  }

  private void loadDeclaredClasses()
  {
    if (this.classes == null) {
      synchronized (this) {
        if (this.classes == null) {
          NameType[] innerClasses= this.classFile.getDeclaredInnerClasses();
          int count= innerClasses.length;
          if (count == 0) {
            this.classes= Collections.emptyMap();
          } else {
            LinkedHashMap<String, JavaClass> classMap= new LinkedHashMap<String, JavaClass>();
            for (int i= 0; i < count; i++) {
              // Each inner class comes from the provider by its VM name and is keyed by the simple
              // name the resolved class reports. Inner classes the provider cannot find are left
              // out.
              JavaClass member= getInnerClassByVMName(innerClasses[i].toString());
              if (member != null)
                classMap.put(member.getName(), member);
            }
            // If no inner class resolved, the shared empty map replaces the unused LinkedHashMap.
            if (!classMap.isEmpty())
              this.classes= classMap;
            else
              this.classes= Collections.emptyMap();
          }
        }
      }
    }
  }

  /**
   * Returns the JavaClass with the given simple name that is directly declared
   * within this class, or null if no such inner class could be found.
   */
  public JavaClass getDeclaredClass(String name)
  {
    loadDeclaredClasses();
    return this.classes.get(name);
  }

  /**
   * Returns the owning class of this inner class, or null if this class is not
   * declared as an inner type within another class.
   */
  public JavaClass getOwningClass()
  {
    // The sentinel test makes this a one-time lookup. An outer class the provider cannot find is
    // cached as null, just like a top-level class. Unlike the other lazy fields, this lookup is
    // not synchronized.
    if (this.cachedOwningClass == this) {
      NameType nameType= classFile.getOuterClass();
      if (nameType != null)
        this.cachedOwningClass= provider.getClassByVMName(nameType.toString());
      else
        this.cachedOwningClass= null;
    }
    return this.cachedOwningClass;
  }

  /**
   * Returns the declarer for this element.
   */
  public JavaElement getOwner()
  {
    // Nested classes are owned by their outer class and top-level classes by their package.
    JavaClass type = getOwningClass();
    if (type != null)
      return type;
    return getPackage();
  }

  /**
   * Returns true if the class file marks this element as deprecated.
   */
  public boolean isDeprecated()
  {
    return classFile.isDeprecated();
  }

  /**
   * Returns true if this element is marked hidden.
   */
  public boolean isHidden()
  {
    return classFile.isHidden();
  }

  /**
   * The integer representing the access level, e.g. Modifier.PUBLIC, combined with Modifier.STATIC and Modifier.FINAL.
   */
  public int getModifiers()
  {
    return classFile.getModifiers();
  }

  /**
   * Sets the SourceClass to be returned by getSourceElement().
   */
  public void setSourceElement(SourceElement input)
  {
    // Accepts only SourceClass instances, since the cast throws for any other element.
    this.sourceClass = (SourceClass)input;
  }

  /**
   * Returns the SourceElement associated with this element, if applicable i.e. it has source and the runtime can find it.
   */
  public SourceElement getSourceElement()
  {
    // An explicitly set source class wins. Otherwise the provider lookup is cached, but only when
    // it found something, so a null result is retried on the next call.
    if (this.sourceClass != null)
      return this.sourceClass;
    if (this.sourceElement == null)
      this.sourceElement= getSourceClass(classFile.getSourceFilename());
    return this.sourceElement;
  }

  /**
   * Returns the URL to the class file.
   */
  public URL getURL()
  {
    return classFile.getURL();
  }

  /**
   * Returns a Collection of JavaAnnotations directly declared on this element. If no
   * annotations are present the collection is empty.
   */
  public Collection getDeclaredAnnotations()
  {
    if (this.annotations == null) {
      synchronized (this) {
        if (this.annotations == null) {
          ClassFile.ClassAnnotation[] classAnnotations= classFile.getDeclaredAnnotations();
          // The class annotations are built with this class as their owner. An empty annotation
          // table gives the shared empty collection.
          this.annotations=createAnnotations(this, classAnnotations);
        }
      }
    }
    return this.annotations;
  }

  /**
   * Clear compiled info.
   */
  public void clearCompiledInfo()
  {
    // Only resolved caches are reset here. The fields, methods and inner-class maps themselves are
    // kept, and so are the parsed signature data.
    super.clearCompiledInfo();
    this.interfaces= null;
    this.sourceClass = null;
    this.annotations= null;

    // These loops call the public getters, so they load any member lists not yet built in order to
    // clear them.
    for (Iterator p = getTypeParameters().iterator(); p.hasNext();) {
      ClTypeParameter typeParameter= (ClTypeParameter)p.next();
      typeParameter.clearCompiledInfo();
    }
    for (Iterator m = getDeclaredMethods().iterator(); m.hasNext();) {
      ClMethod method= (ClMethod)m.next();
      method.clearCompiledInfo();
    }
    for (Iterator c = getDeclaredConstructors().iterator(); c.hasNext();) {
      ClMethod constructor= (ClMethod)c.next();
      constructor.clearCompiledInfo();
    }
    for (Iterator<ClField> f = getDeclaredFields().iterator(); f.hasNext();) {
      ClField field= f.next();
      field.clearCompiledInfo();
    }
    // Do clear classes.
    for (Iterator<JavaClass> i = getDeclaredClasses().iterator(); i.hasNext();) {
      JavaClass innerClass= i.next();
      innerClass.clearCompiledInfo();
    }
  }

  /**
   * An annotation read from a class file.
   */
  protected class ClAnnotation extends AbstractAnnotation implements JavaAnnotation
  {
    /**
     * The element carrying the annotation. Its source element is used to find the annotation's
     * source.
     */
    private final JavaElement owner;

    private final ClassFile.ClassAnnotation classAnnotation;

    /**
     * The annotation's type, converted from the class-file type descriptor when the annotation is
     * created, and resolved on each getResolvedType call.
     */
    private final SignatureHasType annotationType;

    private AnnotationComponents components= null;
    private SourceElement sourceElement;

    protected ClAnnotation(JavaElement owner, ClassFile.ClassAnnotation classAnnotation)
    {
      this.owner= owner;
      this.classAnnotation= classAnnotation;
      this.annotationType= ClClass.this.nameType2signatureHasType(classAnnotation.getAnnotationType());
    }

    public JavaFile getFile()
    {
      return ClClass.this.javaFile;
    }

    public int getElementKind()
    {
      return 2;
    }

    public JavaElement getOwner()
    {
      return this.owner;
    }

    public SourceElement getSourceElement()
    {
      // When the owner has no source, null is returned without caching, so a later call can find
      // the source once it is available. The owner's source is expected to support modifiers.
      if (this.sourceElement == null) {
        SourceElement ownerSource = this.owner.getSourceElement();
        if (ownerSource == null) {
          return null;
        }
        SourceHasModifiers ownerElement= (SourceHasModifiers)ownerSource;
        this.sourceElement= CommonUtilities.getSourceElement(this, ownerElement);
      }
      return this.sourceElement;
    }

    public JavaType getResolvedType()
    {
      return this.annotationType.getResolvedType();
    }

    /**
     * Returns the component values in use in the annotation, similar to
     * the arguments in a JavaMethod call.
     */
    public Map getArguments()
    {
      // Argument mapping is done by InternalUtilities from this annotation's data.
      return InternalUtilities.getAnnotationArguments(this);
    }

    /**
     * Returns the values assigned to each component in the use of the annotation.
     * Returns null if component information cannot be extracted from the
     * annotation.
     */
    public Map getComponents()
    {
      if (this.components == null) {
        synchronized (this) {
          if (this.components == null) {
            try {
              // The component map is created from the resolved annotation type. Only names
              // actually stored in the class file are assigned, so components left out rely on
              // whatever AnnotationComponents provides for them.
              AnnotationComponents map= AnnotationComponents.createInstance(getResolvedType());
              if (map != null) {
                String[] names= classAnnotation.getComponentNames();
                int count= names.length;
                if (count > 0) {
                  ClassFile.ComponentValue[] values= classAnnotation.getComponentValues();
                  for (int i= 0; i < count; i++) {
                    // Names and values are parallel arrays indexed together. Values that read as
                    // null, such as an unresolvable enum or class, are not assigned.
                    Object value= ClClass.this.readComponentValue(values[i], this);
                    if (value != null)
                      map.assignValue(names[i], value);
                  }
                }
              }
              // A null map is cached like any other result. A RuntimeException, however, leaves
              // components null, so the build is retried on every call and null is returned each
              // time.
              this.components= map;
            } catch (RuntimeException e) {
              // ignored
            }
          }
        }
      }
      return this.components;
    }

    public UnresolvedType getUnresolvedType()
    {
      return annotationType.getUnresolvedType();
    }
  }

  /**
   * Returns the value of a component value (annotation entry).
   */
  private Object readComponentValue(ClassFile.ComponentValue value, JavaElement owner)
  {
    // The tags are the element_value tags of the class file format. The content object's type
    // depends on the tag.
    Object content= value.getComponentValue();
    char tag= value.getComponentTag();
    switch (tag) {
      case 'B':
      case 'C':
      case 'D':
      case 'F':
      case 'I':
      case 'J':
      case 'S':
      case 'Z':
        // Primitive constants are passed through as the boxed value read from the class file.
        return content;
      case 's':
        if (content != null)
          return content.toString();
        else
          return null;
      case 'e':
        // Enum constant: the enum class is resolved and the constant is returned as its declared
        // field, or as null when the class cannot be resolved.
        ClassFile.EnumReference enumRef= (ClassFile.EnumReference)content;
        JavaType type= nameType2signatureHasType(enumRef.enumClassname).getResolvedType();
        if (type != null)
          return type.getDeclaredField(enumRef.enumName.toString());
        else
          return null;
      case 'c':
        NameType cNameType= (NameType)content;
        // Class literal: returns the resolved type, which may be null.
        return nameType2signatureHasType(cNameType).getResolvedType();
      case '@':
        ClassFile.ClassAnnotation annotation= (ClassFile.ClassAnnotation)content;
        // Nested annotation: it shares the owner of the outer value, so source lookup goes through
        // the same element.
        return new ClAnnotation(owner, annotation);
      case '[':
        ClassFile.ComponentValue[] values= (ClassFile.ComponentValue[])content;
        int count= values.length;
        // Empty arrays share one constant instead of allocating a new array.
        if (count == 0)
          return EMPTY_OBJECT_ARRAY;
        Object[] elements= new Object[count];
        for (int i= 0; i < count; i++) {
          // Elements are read recursively, so nested arrays and annotations keep their structure.
          // An element that cannot be resolved becomes a null slot.
          elements[i]= readComponentValue(values[i], owner);
        }
        return elements;
      default:
        // Reports the bad tag through the common panic handler. Null is returned if that handler
        // does not throw.
        CommonUtilities.panic("Unknown component tag: " + tag);
        return null;
    }
  }

  protected SourceClass getSourceClass(String sourceFileNameHint)
  {
    // Source is looked up through the provider by the dotted qualified name.
    return provider.getSourceClass(getQualifiedName());
  }

  /**
   * Returns the inner class with the given name.
   *
   * @param fqInnerVMName
   *           the VM-style name of the inner class
   */
  protected JavaClass getInnerClassByVMName(String fqInnerVMName)
  {
    // Inner classes are obtained from the provider by their full VM name, like any other class.
    return provider.getClassByVMName(fqInnerVMName);
  }

  /**
   * Wraps each class-file annotation with the given owner. The result is a fixed-size list, or the
   * shared empty collection when there are none.
   */
  private Collection createAnnotations(JavaHasAnnotations owner, ClassFile.ClassAnnotation[] classAnnotations)
  {
    int count = classAnnotations.length;
    if (count == 0)
      return kEmptyCollection;
    JavaAnnotation[] array= new JavaAnnotation[count];
    for (int i = 0; i < count; i++) {
      array[i]= new ClAnnotation(owner, classAnnotations[i]);
    }
    return Arrays.asList(array);
  }

  private SignatureHasType nameType2signatureHasType(NameType nameType)
  {
    // The name is in descriptor form. One character is a primitive type code such as "I", and an
    // array such as "[I" is parsed as a descriptor. Otherwise the leading 'L' and trailing ';' are
    // stripped, so "Ljava/lang/Deprecated;" becomes the reference "java/lang/Deprecated".
    String descriptor= nameType.toString();
    int len= descriptor.length();
    if (len == 1) {
      return new SignatureHasType(descriptor.charAt(0), provider);
    } else if (descriptor.charAt(0) == '[') {
      return new ClParser(descriptor, this).parseTypeSignature0();
    } else {
      String name = descriptor.substring(1, len - 1);
      return new SignatureHasType('L', name, provider);
    }
  }

  private static void errorMalformed(String message)
  {
    // Malformed-data reports go through the same panic handler as unknown component tags.
    CommonUtilities.panic(message);
  }

  private class ClField extends AbstractField
  {
    private ClassFile.ClassField classField;

    protected Collection annotations;

    /**
     * Field type parsed from the generic signature when one exists, otherwise from the plain
     * descriptor.
     */
    private SignatureHasType type;

    private SourceElement sourceElement;

    /**
     * Creates a ClField from a class file class field.
     */
    private ClField(ClassFile.ClassField classField)
    {
      this.classField= classField;
      String signature= classField.getSignature();
      if (signature != null) {
        this.type= parseSignature(signature);
      } else {
        this.type= parseSignature(classField.getDescriptor());
      }
    }

    private SignatureHasType parseSignature(String signature)
    {
      // Parses one type signature in the context of the enclosing class, so its type variables
      // resolve against the class's type parameters.
      ClParser parser = new ClParser(signature, ClClass.this);
      return (parser.parseTypeSignature0());
    }

    public JavaFile getFile()
    {
      return ClClass.this.javaFile;
    }

    final ClassFile.ClassField getClassField()
    {
      return this.classField;
    }

    public JavaType getResolvedType()
    {
      return this.type.getResolvedType();
    }

    public UnresolvedType getUnresolvedType()
    {
      return this.type.getUnresolvedType();
    }

    public String getName()
    {
      return classField.getFieldName();
    }

    public JavaClass getOwningClass()
    {
      return ClClass.this;
    }

    public JavaElement getOwner()
    {
      return getOwningClass();
    }

    /**
     * Returns the encoded descriptor of this field.
     */
    public String getDescriptor()
    {
      return classField.getDescriptor();
    }

    /**
     * Returns the generic signature of the field, or the descriptor if the signature is not defined.
     */
    public String getSignature()
    {
      String signature= classField.getSignature();
      if (signature != null)
        return signature;
      return getDescriptor();
    }

    public boolean isDeprecated()
    {
      return classField.isDeprecated();
    }

    public boolean isHidden()
    {
      return classField.isHidden();
    }

    public int getModifiers()
    {
      return classField.getModifiers();
    }

    public SourceElement getSourceElement()
    {
      // The field's source is found inside the enclosing class's source. The result is cached only
      // once it is non-null.
      if (this.sourceElement == null) {
        SourceClass sourceClass= (SourceClass)ClClass.this.getSourceElement();
        this.sourceElement= CommonUtilities.getSourceElement(this, sourceClass);
      }
      return this.sourceElement;
    }

    public Collection getDeclaredAnnotations()
    {
      if (this.annotations == null) {
        synchronized (this) {
          if (this.annotations == null) {
            ClassFile.ClassAnnotation[] classAnnotations= classField.getDeclaredAnnotations();
            this.annotations=ClClass.this.createAnnotations(this, classAnnotations);
          }
        }
      }
      return this.annotations;
    }

    public Object getConstantValue()
    {
      // Enum constants report the field itself as their value. Other fields report a class-file
      // constant only when they are both static and final, and null otherwise.
      if (isEnumConstant()) {
        return this;
      } else if (isFinal() && isStatic()) {
        return classField.getConstantValue();
      } else {
        return null;
      }
    }

    public void clearCompiledInfo()
    {
      // Only the annotation cache is reset. The parsed type is kept.
      this.annotations= null;
    }
  }

  /**
   * A method from a class file.
   */
  protected class ClMethod extends AbstractMethod
  {
    private final ClassFile.ClassMethod classMethod;
    protected Collection annotations ;
    /**
     * Method type variables keyed by name. The shared empty map remains unless parsing replaces
     * it.
     */
    protected Map<String, ClTypeParameter> typeParameters = Collections.EMPTY_MAP;
    protected SignatureHasType returnType;
    /**
     * Starts empty and is replaced by each parseSignature call. The constructor relies on this to
     * compare the descriptor parse with the signature parse.
     */
    protected Collection formalParameters = ClMethod.kEmptyCollection;
    /**
     * Parsed throws-clause references from the generic signature. getExceptions consumes them once
     * and then nulls this field.
     */
    protected Collection exceptionTypes= null;
    private Collection exceptions;
    /**
     * Cached annotation default value. Null is also the "not read yet" state, so a missing default
     * is looked up on every call.
     */
    private Object value = null;
    private SourceElement sourceElement;

    /**
     * Creates a ClMethod from a class file class method.
     */
    private ClMethod(ClassFile.ClassMethod classMethod)
    {
      this.classMethod= classMethod;
      String signature= classMethod.getSignature();
      if (signature != null) {
        // Constructors of non-static member classes have leading parameters
        // in the descriptor that the signature lacks; take those from the
        // descriptor and the rest from the signature.
        if (classMethod.isConstructor() && getOwningClass().isMemberClass() && !getOwningClass().isStatic()) {
          // The descriptor is parsed first and its parameters are saved before the signature parse
          // overwrites formalParameters. Reversing the two parses would lose the leading
          // parameters.
          parseSignature(classMethod.getDescriptor());
          Collection paramsFromDescriptor= formalParameters;

          parseSignature(signature);
          // The count difference is the number of leading descriptor-only parameters. Example: for
          // a constructor taking (T t) in a non-static inner class Inner<T>, the descriptor gives
          // 2 parameters (outer instance, Object) and the signature gives 1. diff is 1, so the
          // outer-instance parameter comes first, followed by the generic T.
          int diff= paramsFromDescriptor.size() - formalParameters.size();
          List finalParams= new ArrayList();
          Iterator descriptorParamIter= paramsFromDescriptor.iterator();
          for (; diff > 0; --diff) {
            finalParams.add(descriptorParamIter.next());
          }
          for (Iterator signatureParamIter = formalParameters.iterator(); signatureParamIter.hasNext();) {
            // Renumbered, so that each index is the parameter's position in the merged list.
            finalParams.add(new ClVariable(((ClVariable)signatureParamIter.next()).type, finalParams.size()));
          }
          this.formalParameters= finalParams;
        } else {
          parseSignature(signature);
        }
      } else {
        String descriptor= classMethod.getDescriptor();
        parseSignature(descriptor);
      }
    }

    /**
     * Parses with both the class and this method as context, so the method's own type variables
     * are visible.
     */
    private void parseSignature(String signature)
    {
      ClParser parser = new ClParser(signature, ClClass.this, this);
      parser.parseMethodTypeSignature0(this);
    }

    public JavaFile getFile()
    {
      return ClClass.this.javaFile;
    }

    final ClassFile.ClassMethod getClassMethod()
    {
      return classMethod;
    }

    public boolean isConstructor()
    {
      return this.classMethod.isConstructor();
    }

    public JavaType getResolvedType()
    {
      return this.returnType.getResolvedType();
    }

    public UnresolvedType getUnresolvedType()
    {
      return this.returnType.getUnresolvedType();
    }

    public String getName()
    {
      return this.classMethod.getMethodName();
    }

    public JavaClass getOwningClass()
    {
      return ClClass.this;
    }

    public JavaElement getOwner()
    {
      return getOwningClass();
    }

    public boolean hasTypeParameters()
    {
      return !this.typeParameters.isEmpty();
    }

    public Collection getTypeParameters()
    {
      // Unlike the class-level accessor, this returns the live values view of the map rather than
      // a copy.
      return this.typeParameters.values();
    }

    public JavaTypeVariable getTypeParameter(String name)
    {
      return this.typeParameters.get(name);
    }

    public Collection getParameters()
    {
      // Returns the stored collection directly, without copying.
      return this.formalParameters;
    }

    public Collection getExceptions()
    {
      // Same two-path lazy build as the class's getInterfaces. Generic throws clauses are used
      // once, and after a reset the class file's thrown-exception table is read instead.
      if (this.exceptions == null) {
        synchronized (this) {
          if (this.exceptions == null) {
            if (exceptionTypes != null) {
              ArrayList list= new ArrayList();
              for (Iterator iter= this.exceptionTypes.iterator(); iter.hasNext();) {
                SignatureHasType clType= (SignatureHasType)iter.next();
                // Exception types that do not resolve are dropped, so the list can be shorter than
                // the throws clause.
                JavaType type= clType.getResolvedType();
                if (type != null)
                  list.add(type);
              }
              this.exceptions= list;
              this.exceptionTypes= null;
            } else {
              NameType[] thrownTypes= this.classMethod.getThrownExceptionTypes();
              int count= thrownTypes.length;
              if (count == 0) {
                this.exceptions= kEmptyCollection;
              } else {
                ArrayList list= new ArrayList();
                for (int i= 0; i < count; i++) {
                  // Raw exception names are looked up by VM name, and unknown classes are skipped.
                  JavaClass type= ClClass.this.provider.getClassByVMName(thrownTypes[i].toString());
                  if (type != null)
                    list.add(type);
                }
                this.exceptions= list;
              }
            }
            // Normalizes an empty list to the shared empty collection.
            if (this.exceptions.isEmpty())
              this.exceptions= kEmptyCollection;
          }
        }
      }
      return this.exceptions;
    }

    public boolean isDeprecated()
    {
      return this.classMethod.isDeprecated();
    }

    public boolean isHidden()
    {
      return this.classMethod.isHidden();
    }

    public int getModifiers()
    {
      return this.classMethod.getModifiers();
    }

    /**
     * Returns the descriptor, the encoded-representation of a method defined in the VM spec.
     */
    public String getDescriptor()
    {
      return this.classMethod.getDescriptor();
    }

    /**
     * Returns the signature of the method, which contains any
     * generic type information.
     */
    public String getSignature()
    {
      String signature= this.classMethod.getSignature();
      if (signature != null)
        return signature;
      return getDescriptor();
    }

    public SourceElement getSourceElement()
    {
      if (this.sourceElement == null) {
        // The method's source is found inside the enclosing class's source, and the result is
        // cached once it is non-null.
        SourceClass sourceClass= (SourceClass)ClClass.this.getSourceElement();
        this.sourceElement= CommonUtilities.getSourceElement(this, sourceClass);
      }
      return this.sourceElement;
    }

    public Object getDefaultValue()
    {
      // The default value of an annotation element is read with this method as owner, so nested
      // annotations in the default trace their source through the method.
      if (this.value == null) {
        ClassFile.ComponentValue cv= this.classMethod.getDefaultValue();
        if (cv != null)
          this.value= ClClass.this.readComponentValue(cv, this);
      }
      return this.value;
    }

    public void clearCompiledInfo()
    {
      // don't clear classMethod, or typeParameters, etc.
      this.exceptions= null;
      this.annotations= null;
      // Forces the default value to be read again, with fresh resolution, on the next
      // getDefaultValue call.
      this.value = null;
    }

    public Collection getDeclaredAnnotations()
    {
      if (this.annotations == null) {
        synchronized (this) {
          if (this.annotations == null) {
            ClassFile.ClassAnnotation[] classAnnotations= classMethod.getDeclaredAnnotations();
            // The annotations are owned by this method, so their source lookup goes through the
            // method's source.
            this.annotations=ClClass.this.createAnnotations(this, classAnnotations);
          }
        }
      }
      return this.annotations;
    }

    protected class ClVariable extends AbstractVariable implements JavaLocalVariable
    {
      private final SignatureHasType type;

      /**
       * Zero-based position in the method's formal parameter list. It indexes the source
       * parameters, and the parameter-annotation table counted from its last row.
       */
      private final int index;

      private Collection annotations;

      private SourceElement sourceElement;

      protected ClVariable(SignatureHasType type, int index)
      {
        this.type= type;
        this.index= index;
      }

      public JavaFile getFile()
      {
        return ClClass.this.javaFile;
      }

      public int getElementKind()
      {
        return 7;
      }

      public JavaType getResolvedType()
      {
        return this.type.getResolvedType();
      }

      public UnresolvedType getUnresolvedType()
      {
        return this.type.getUnresolvedType();
      }

      public String getName()
      {
        // Class files carry no parameter names here, so the name comes only from matching source.
        // It is "" when no source is available.
        SourceVariable var= (SourceVariable)getSourceElement();
        if (var != null)
          return var.getName();
        return "";
      }

      public JavaElement getOwner()
      {
        return ClMethod.this;
      }

      public int getModifiers()
      {
        // the last parameter of a varargs method carries the varargs flag
        if (ClMethod.this.isVarargs()) {
          // Only the last position qualifies, so with three parameters only index 2 reports the
          // flag.
          if (this.index == ClMethod.this.formalParameters.size() - 1)
            return 128;
        }
        return 0;
      }

      public Collection getDeclaredAnnotations()
      {
        // Returns without locking once the cache is set. Otherwise the list is built under this
        // variable's lock.
        if (this.annotations != null)
          return this.annotations;
        synchronized (this) {
          if (annotations == null) {
            ClassFile.ClassAnnotation[][] parameterAnnotations= ClMethod.this.classMethod.getParameterAnnotations();
            // The rows line up with the last parameters: the table has none for leading ones such
            // as the outer instance of an inner-class constructor, which get no annotations.
            int row= parameterAnnotations == null ? -1
                : index - (ClMethod.this.formalParameters.size() - parameterAnnotations.length);
            if (row >= 0) {
              try {
                ClassFile.ClassAnnotation[] classAnnotations= parameterAnnotations[row];
                this.annotations= ClClass.this.createAnnotations(this, classAnnotations);
              } catch (ArrayIndexOutOfBoundsException e) {
                // The overrun is reported with the class file URL as the message when one is
                // known, and the parameter then gets an empty annotation list.
                URL url= ClClass.this.classFile.getURL();
                if (url != null) {
                  new RuntimeException(url.toString(), e).printStackTrace();
                } else {
                  e.printStackTrace();
                }
              }
            }
            // A missing table, an empty table, or a failed lookup all end with the shared empty
            // list.
            if (this.annotations == null)
              this.annotations= ClClass.kEmptyList;
          }
        }
        return annotations;
      }

      public SourceElement getSourceElement()
      {
        if (this.sourceElement == null) {
          SourceMethod sourceMethod= (SourceMethod)ClMethod.this.getSourceElement();
          if (sourceMethod == null)
            return null;
          // Source parameters are matched by position. A source method with too few parameters
          // gives null, which is not cached.
          List parameters= sourceMethod.getSourceParameters();
          if (parameters.size() <= index)
            return null;
          this.sourceElement= (SourceElement)parameters.get(index);
        }
        return this.sourceElement;
      }
    }
  }

  /**
   * A type parameter declared on a class or method.
   */
  protected class ClTypeParameter extends AbstractType implements JavaTypeVariable
  {
    /**
     * The generic class or method that declares this variable.
     */
    private final JavaIsGeneric owner;

    private final String name;

    /**
     * Parsed class bound, if any. Null means the variable's only bounds are interfaces or none.
     */
    protected SignatureHasType superclassBound= null;

    /**
     * Parsed interface bounds, kept in declaration order. They are resolved lazily into
     * resolvedInterfaces.
     */
    protected List interfaceBounds= ClClass.kEmptyList;

    private JavaType[] resolvedInterfaces= null;

    private JavaType[] resolvedBounds= null;

    protected ClTypeParameter(JavaIsGeneric owner, String name)
    {
      this.owner= owner;
      this.name= name;
    }

    public JavaFile getFile()
    {
      return ClClass.this.javaFile;
    }

    public String getTypeSignature()
    {
      return CommonUtilities.getTypeSignature(this);
    }

    public String getDescriptor()
    {
      return CommonUtilities.getDescriptor(this);
    }

    public String getUniqueIdentifier()
    {
      return CommonUtilities.getUniqueIdentifier(this);
    }

    public String getQualifiedName()
    {
      return getName();
    }

    public String getVMName()
    {
      return getName();
    }

    public int getElementKind()
    {
      return 10;
    }

    public String getName()
    {
      return this.name;
    }

    public JavaElement getOwner()
    {
      return this.owner;
    }

    public JavaMember getOwningMember()
    {
      return this.owner;
    }

    public JavaClass getTypeErasure()
    {
      return CommonUtilities.getTypeErasure(this);
    }

    public JavaType getSuperclass()
    {
      // A missing or unresolvable class bound falls back to java.lang.Object, looked up through
      // the provider.
      if (this.superclassBound != null) {
        JavaType resolved= this.superclassBound.getResolvedType();
        if (resolved != null)
          return resolved;
      }
      return ClClass.this.provider.getClassByVMName("java/lang/Object");
    }

    public Collection getInterfaces()
    {
      JavaType[] resolvedInterfaces= getResolvedInterfaces();
      if (resolvedInterfaces.length > 0)
        return Arrays.asList(resolvedInterfaces);
      else
        return kEmptyCollection;
    }

    public Collection getBounds()
    {
      JavaType[] resolvedBounds= getResolvedBounds();
      if (resolvedBounds.length > 0)
        return Arrays.asList(resolvedBounds);
      else
        return kEmptyCollection;
    }

    public void clearCompiledInfo()
    {
      super.clearCompiledInfo();
      // don't clear owner, name, superclassBound, interfaceBounds.
      this.resolvedInterfaces= null;
      this.resolvedBounds= null;
    }

    public JavaType[] getResolvedInterfaces()
    {
      if (this.resolvedInterfaces == null) {
        synchronized (this) {
          if (this.resolvedInterfaces == null) {
            List list= ClClass.kEmptyList;
            // Interface bounds are resolved in order, and any that do not resolve are dropped.
            if ((this.interfaceBounds != null) && (!this.interfaceBounds.isEmpty())) {
              list= new ArrayList();
              for (Iterator iter= this.interfaceBounds.iterator(); iter.hasNext();) {
                SignatureHasType clType= (SignatureHasType)iter.next();
                JavaType type= clType.getResolvedType();
                if (type != null)
                  list.add(type);
              }
            }
            // An empty result becomes the shared EMPTY_ARRAY, so later calls see a non-null cache
            // and skip the build.
            if (list.isEmpty())
              this.resolvedInterfaces= JavaType.EMPTY_ARRAY;
            else
              this.resolvedInterfaces= (JavaType[])list.toArray(new JavaType[list.size()]);
          }
        }
      }
      return this.resolvedInterfaces;
    }

    public JavaType[] getResolvedBounds()
    {
      if (this.resolvedBounds == null) {
        synchronized (this) {
          if (this.resolvedBounds == null) {
            // The bounds array places the class bound first, followed by the interface bounds. For
            // <T extends Number & Comparable<T>> it becomes [Number, Comparable].
            JavaType[] resolvedInterfaces= getResolvedInterfaces();
            if (this.superclassBound != null) {
              JavaType type= this.superclassBound.getResolvedType();
              if (type != null) {
                int count = resolvedInterfaces.length;
                JavaType[] newArray= new JavaType[count+1];
                newArray[0]= type;

                System.arraycopy(resolvedInterfaces, 0, newArray, 1, count);
                this.resolvedBounds= newArray;
              }
            }
            // With no class bound, or one that does not resolve, the interface array itself is
            // reused as the bounds.
            if (this.resolvedBounds == null) {
              this.resolvedBounds= resolvedInterfaces;
            }
          }
        }
      }
      return this.resolvedBounds;
    }
  }

  private <T> List<T> copyCollection(Collection<T> original)
  {
    // A null source, such as a method name with no overloads, becomes an empty immutable list.
    if (original == null)
      return Collections.emptyList();
    // The copy is a new ArrayList, so callers can modify the result without touching the cached
    // maps.
    List<T> copy= new ArrayList<T>(original.size());
    for (T member : original) {
      copy.add(member);
    }
    return copy;
  }

  public Collection<UnresolvedType> getUnresolvedInterfaces() {
    // interfaces must be resolved before the unresolved ones are known
    if (this.interfaces == null)
      getInterfaces();
    // When the constructor fixed interfaces as empty, unresolvedInterfaces was never set.
    // Returning the shared empty collection covers that case.
    return this.unresolvedInterfaces != null ? this.unresolvedInterfaces : kEmptyCollection;
  }
}
