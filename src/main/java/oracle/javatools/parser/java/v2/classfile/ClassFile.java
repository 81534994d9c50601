package oracle.javatools.parser.java.v2.classfile;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A class file read from its bytes (JVMS chapter 4): the constant pool, the class, its fields and
 * methods, and the attributes that the model asks for. Other attributes are skipped.
 */
public class ClassFile
{
  private static final NameType[] NO_NAMES= new NameType[0];

  private static final ClassAnnotation[] NO_ANNOTATIONS= new ClassAnnotation[0];

  private final byte[] bytes;

  private final URL url;

  /**
   * Utf8 strings and numeric constants by pool index.
   */
  private Object[] pool;

  /**
   * The Utf8 index that each Class and String entry of the pool names.
   */
  private int[] refs;

  /**
   * The class's own flags and attributes.
   */
  private final Member self= new Member();

  private String className;

  private NameType baseClass;

  private NameType[] baseInterfaces;

  private ClassField[] fields;

  private final List<ClassMethod> methods= new ArrayList<ClassMethod>();

  private final List<ClassMethod> constructors= new ArrayList<ClassMethod>();

  private ClassMethod clinitMethod;

  private String sourceFilename;

  private NameType outerClass;

  private final List<NameType> innerClasses= new ArrayList<NameType>();

  /**
   * Reads the class file. Bytes that do not start with the class-file magic number are refused.
   */
  public ClassFile(byte[] bytes, URL url) throws IOException
  {
    this.bytes= bytes;
    this.url= url;
    DataInputStream in= new DataInputStream(new ByteArrayInputStream(bytes));
    if (bytes.length < 4 || in.readInt() != 0xCAFEBABE)
      throw new IOException("Not a class file: " + url);
    in.skipBytes(4);
    readConstantPool(in);
    self.modifiers= in.readUnsignedShort();
    className= utf(refs[in.readUnsignedShort()]);
    baseClass= name(in.readUnsignedShort());
    baseInterfaces= new NameType[in.readUnsignedShort()];
    for (int i= 0; i < baseInterfaces.length; i++)
      baseInterfaces[i]= name(in.readUnsignedShort());
    fields= new ClassField[in.readUnsignedShort()];
    for (int i= 0; i < fields.length; i++)
      fields[i]= readMember(in, new ClassField());
    for (int i= in.readUnsignedShort(); i > 0; i--) {
      ClassMethod method= readMember(in, new ClassMethod());
      if (method.isConstructor())
        constructors.add(method);
      else if (method.name.equals("<clinit>"))
        clinitMethod= method;
      else
        methods.add(method);
    }
    readAttributes(in, self);
  }

  private void readConstantPool(DataInputStream in) throws IOException
  {
    int count= in.readUnsignedShort();
    pool= new Object[count];
    refs= new int[count];
    for (int i= 1; i < count; i++) {
      int tag= in.readUnsignedByte();
      switch (tag) {
        case 1:
          pool[i]= in.readUTF();
          break;
        case 3:
          pool[i]= in.readInt();
          break;
        case 4:
          pool[i]= in.readFloat();
          break;
        case 5:
          // Long and Double take two entries.
          pool[i++]= in.readLong();
          break;
        case 6:
          pool[i++]= in.readDouble();
          break;
        case 7:
        case 8:
        case 16:
        case 19:
        case 20:
          refs[i]= in.readUnsignedShort();
          break;
        case 15:
          in.skipBytes(3);
          break;
        case 9:
        case 10:
        case 11:
        case 12:
        case 17:
        case 18:
          in.skipBytes(4);
          break;
        default:
          throw new IOException("Unknown constant pool tag " + tag + " in " + url);
      }
    }
  }

  private String utf(int index)
  {
    return (String)pool[index];
  }

  /**
   * The name of a Class entry, or null for index 0.
   */
  private NameType name(int index)
  {
    return index == 0 ? null : new NameType(utf(refs[index]));
  }

  /**
   * A numeric constant, or the text of a String entry.
   */
  private Object constant(int index)
  {
    return pool[index] != null ? pool[index] : utf(refs[index]);
  }

  /**
   * Boxes an int constant as the type its descriptor code names; other constants stay as they are.
   */
  private static Object box(char type, Object value)
  {
    switch (type) {
      case 'Z':
        return (Integer)value != 0;
      case 'C':
        return (char)(int)(Integer)value;
      case 'B':
        return (byte)(int)(Integer)value;
      case 'S':
        return (short)(int)(Integer)value;
      default:
        return value;
    }
  }

  private <T extends Member> T readMember(DataInputStream in, T member) throws IOException
  {
    member.modifiers= in.readUnsignedShort();
    member.name= utf(in.readUnsignedShort());
    member.descriptor= utf(in.readUnsignedShort());
    readAttributes(in, member);
    return member;
  }

  private void readAttributes(DataInputStream in, Member member) throws IOException
  {
    for (int n= in.readUnsignedShort(); n > 0; n--) {
      String attribute= utf(in.readUnsignedShort());
      int length= in.readInt();
      switch (attribute) {
        case "Signature":
          member.signature= utf(in.readUnsignedShort());
          break;
        case "Deprecated":
          member.deprecated= true;
          break;
        case "Synthetic":
          member.synthetic= true;
          break;
        case "RuntimeVisibleAnnotations":
        case "RuntimeInvisibleAnnotations":
          member.annotations= concat(member.annotations, readAnnotations(in));
          break;
        case "RuntimeVisibleParameterAnnotations":
        case "RuntimeInvisibleParameterAnnotations":
          ClassAnnotation[][] rows= new ClassAnnotation[in.readUnsignedByte()][];
          ClassAnnotation[][] earlier= member.parameterAnnotations;
          for (int i= 0; i < rows.length; i++) {
            rows[i]= readAnnotations(in);
            if (earlier != null && i < earlier.length)
              rows[i]= concat(earlier[i], rows[i]);
          }
          member.parameterAnnotations= rows;
          break;
        case "ConstantValue":
          member.constantValue= box(member.descriptor.charAt(0), constant(in.readUnsignedShort()));
          break;
        case "Exceptions":
          member.exceptions= new NameType[in.readUnsignedShort()];
          for (int i= 0; i < member.exceptions.length; i++)
            member.exceptions[i]= name(in.readUnsignedShort());
          break;
        case "AnnotationDefault":
          member.defaultValue= readComponentValue(in);
          break;
        case "SourceFile":
          sourceFilename= utf(in.readUnsignedShort());
          break;
        case "InnerClasses":
          for (int i= in.readUnsignedShort(); i > 0; i--) {
            NameType inner= name(in.readUnsignedShort());
            NameType outer= name(in.readUnsignedShort());
            in.skipBytes(2);
            int flags= in.readUnsignedShort();
            // This class's own entry gives its Java modifiers and outer class; the entries whose
            // outer class is this one are its declared inner classes.
            if (inner.toString().equals(className)) {
              member.modifiers= flags;
              outerClass= outer;
            } else if (outer != null && outer.toString().equals(className)) {
              innerClasses.add(inner);
            }
          }
          break;
        default:
          in.skipBytes(length);
      }
    }
  }

  private ClassAnnotation[] readAnnotations(DataInputStream in) throws IOException
  {
    ClassAnnotation[] annotations= new ClassAnnotation[in.readUnsignedShort()];
    for (int i= 0; i < annotations.length; i++)
      annotations[i]= readAnnotation(in);
    return annotations;
  }

  private ClassAnnotation readAnnotation(DataInputStream in) throws IOException
  {
    NameType type= new NameType(utf(in.readUnsignedShort()));
    int count= in.readUnsignedShort();
    String[] names= new String[count];
    ComponentValue[] values= new ComponentValue[count];
    for (int i= 0; i < count; i++) {
      names[i]= utf(in.readUnsignedShort());
      values[i]= readComponentValue(in);
    }
    return new ClassAnnotation(type, names, values);
  }

  /**
   * Reads an element_value (JVMS 4.7.16.1).
   */
  private ComponentValue readComponentValue(DataInputStream in) throws IOException
  {
    char tag= (char)in.readUnsignedByte();
    switch (tag) {
      case 'B':
      case 'C':
      case 'D':
      case 'F':
      case 'I':
      case 'J':
      case 'S':
      case 'Z':
        return new ComponentValue(tag, box(tag, constant(in.readUnsignedShort())));
      case 's':
        return new ComponentValue(tag, utf(in.readUnsignedShort()));
      case 'e':
        NameType enumClassname= new NameType(utf(in.readUnsignedShort()));
        return new ComponentValue(tag, new EnumReference(enumClassname, new NameType(utf(in.readUnsignedShort()))));
      case 'c':
        return new ComponentValue(tag, new NameType(utf(in.readUnsignedShort())));
      case '@':
        return new ComponentValue(tag, readAnnotation(in));
      case '[':
        ComponentValue[] values= new ComponentValue[in.readUnsignedShort()];
        for (int i= 0; i < values.length; i++)
          values[i]= readComponentValue(in);
        return new ComponentValue(tag, values);
      default:
        throw new IOException("Unknown element value tag " + tag + " in " + url);
    }
  }

  private static ClassAnnotation[] concat(ClassAnnotation[] first, ClassAnnotation[] second)
  {
    ClassAnnotation[] all= new ClassAnnotation[first.length + second.length];
    System.arraycopy(first, 0, all, 0, first.length);
    System.arraycopy(second, 0, all, first.length, second.length);
    return all;
  }

  /**
   * Returns the bytes as a new stream.
   */
  public ByteArrayInputStream getBytes()
  {
    return new ByteArrayInputStream(bytes);
  }

  public URL getURL()
  {
    return url;
  }

  /**
   * Returns the VM name, such as "java/util/Map$Entry".
   */
  public String getFullClassName()
  {
    return className;
  }

  /**
   * Returns the superclass, or null for java.lang.Object.
   */
  public NameType getBaseClass()
  {
    return baseClass;
  }

  public NameType[] getBaseInterfaces()
  {
    return baseInterfaces;
  }

  /**
   * Returns the Java modifiers: a nested class's come from its InnerClasses entry. The ACC_SUPER
   * flag is left out.
   */
  public int getModifiers()
  {
    return self.modifiers & ~0x20;
  }

  public String getSignature()
  {
    return self.signature;
  }

  public boolean isDeprecated()
  {
    return self.deprecated;
  }

  public boolean isHidden()
  {
    return self.isHidden();
  }

  public ClassAnnotation[] getDeclaredAnnotations()
  {
    return self.annotations;
  }

  public String getSourceFilename()
  {
    return sourceFilename;
  }

  public ClassField[] getDeclaredFields()
  {
    return fields;
  }

  /**
   * Returns the methods, constructors and the class initializer apart.
   */
  public ClassMethod[] getDeclaredMethods()
  {
    return methods.toArray(new ClassMethod[methods.size()]);
  }

  public ClassMethod[] getDeclaredConstructors()
  {
    return constructors.toArray(new ClassMethod[constructors.size()]);
  }

  /**
   * Returns the class initializer, or null if there is none.
   */
  public ClassMethod getClinitMethod()
  {
    return clinitMethod;
  }

  /**
   * Returns the inner classes whose outer class is this one.
   */
  public NameType[] getDeclaredInnerClasses()
  {
    return innerClasses.toArray(NO_NAMES);
  }

  /**
   * Returns the class this one is a member of, or null.
   */
  public NameType getOuterClass()
  {
    return outerClass;
  }

  /**
   * What the class, a field or a method reads from its access flags and attributes.
   */
  static class Member
  {
    int modifiers;
    String name;
    String descriptor;
    String signature;
    boolean deprecated;
    boolean synthetic;
    ClassAnnotation[] annotations= NO_ANNOTATIONS;
    ClassAnnotation[][] parameterAnnotations;
    Object constantValue;
    NameType[] exceptions= NO_NAMES;
    ComponentValue defaultValue;

    public int getModifiers()
    {
      return modifiers;
    }

    public String getDescriptor()
    {
      return descriptor;
    }

    /**
     * Returns the generic signature, or null if there is none.
     */
    public String getSignature()
    {
      return signature;
    }

    public boolean isDeprecated()
    {
      return deprecated;
    }

    /**
     * Returns true if the compiler made this: the synthetic flag or attribute.
     */
    public boolean isHidden()
    {
      return synthetic || (modifiers & 0x1000) != 0;
    }

    public ClassAnnotation[] getDeclaredAnnotations()
    {
      return annotations;
    }
  }

  public static class ClassField extends Member
  {
    public String getFieldName()
    {
      return name;
    }

    /**
     * Returns the ConstantValue, boxed as the field's type, or null.
     */
    public Object getConstantValue()
    {
      return constantValue;
    }
  }

  public static class ClassMethod extends Member
  {
    public String getMethodName()
    {
      return name;
    }

    public boolean isConstructor()
    {
      return name.equals("<init>");
    }

    public NameType[] getThrownExceptionTypes()
    {
      return exceptions;
    }

    /**
     * Returns the default of an annotation element, or null.
     */
    public ComponentValue getDefaultValue()
    {
      return defaultValue;
    }

    /**
     * Returns one row of annotations for each parameter, or null if there are none.
     */
    public ClassAnnotation[][] getParameterAnnotations()
    {
      return parameterAnnotations;
    }
  }

  public static class ClassAnnotation
  {
    private final NameType annotationType;

    private final String[] componentNames;

    private final ComponentValue[] componentValues;

    ClassAnnotation(NameType annotationType, String[] componentNames, ComponentValue[] componentValues)
    {
      this.annotationType= annotationType;
      this.componentNames= componentNames;
      this.componentValues= componentValues;
    }

    /**
     * Returns the type in descriptor form, such as "Ljava/lang/Deprecated;".
     */
    public NameType getAnnotationType()
    {
      return annotationType;
    }

    public String[] getComponentNames()
    {
      return componentNames;
    }

    /**
     * Returns the values, parallel to the names.
     */
    public ComponentValue[] getComponentValues()
    {
      return componentValues;
    }
  }

  /**
   * A value of an annotation. By tag: a boxed constant for B C D F I J S Z, a String for s, an
   * EnumReference for e, a descriptor NameType for c, a ClassAnnotation for @ and a
   * ComponentValue[] for [.
   */
  public static class ComponentValue
  {
    private final char tag;

    private final Object value;

    ComponentValue(char tag, Object value)
    {
      this.tag= tag;
      this.value= value;
    }

    public char getComponentTag()
    {
      return tag;
    }

    public Object getComponentValue()
    {
      return value;
    }
  }

  /**
   * An enum constant in an annotation: the enum's descriptor and the constant's name.
   */
  public static class EnumReference
  {
    public final NameType enumClassname;

    public final NameType enumName;

    EnumReference(NameType enumClassname, NameType enumName)
    {
      this.enumClassname= enumClassname;
      this.enumName= enumName;
    }
  }
}
