package oracle.javatools.parser.java.v2.common;

import oracle.javatools.parser.java.v2.model.UnresolvedType;

/**
 * An unresolved type that holds only its text.
 */
public class QuickUnresolvedType implements UnresolvedType
{
  private final String name;

  private QuickUnresolvedType(String name)
  {
    this.name= name;
  }

  /**
   * Creates the unresolved type of a name in VM form: "java/util/Map$Entry" reads
   * "java.util.Map.Entry".
   */
  public static UnresolvedType createUnresolvedType(String vmName)
  {
    return new QuickUnresolvedType(vmName.replace('/', '.').replace('$', '.'));
  }

  public String getName()
  {
    return name;
  }
}
