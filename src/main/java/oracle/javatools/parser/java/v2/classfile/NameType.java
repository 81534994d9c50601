package oracle.javatools.parser.java.v2.classfile;

/**
 * A name read from a class file: a class name in VM form or a descriptor.
 */
public class NameType
{
  private final String name;

  NameType(String name)
  {
    this.name= name;
  }

  public String toString()
  {
    return name;
  }
}
