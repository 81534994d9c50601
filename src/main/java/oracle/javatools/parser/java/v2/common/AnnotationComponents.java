package oracle.javatools.parser.java.v2.common;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;

/**
 * The values of an annotation's components by name: the default of each element of the
 * annotation type, replaced by each value that the use of the annotation gives.
 */
public class AnnotationComponents extends LinkedHashMap<String, Object>
{
  /**
   * The names that the use of the annotation gives, in the order given.
   */
  private final Set<String> assigned= new LinkedHashSet<String>();

  /**
   * Returns null unless the annotation type resolves to a class.
   */
  public static AnnotationComponents createInstance(JavaType type)
  {
    if (!(type instanceof JavaClass))
      return null;
    AnnotationComponents components= new AnnotationComponents();
    for (Iterator i= ((JavaClass)type).getDeclaredMethods().iterator(); i.hasNext();) {
      JavaMethod element= (JavaMethod)i.next();
      components.put(element.getName(), element.getDefaultValue());
    }
    return components;
  }

  public void assignValue(String name, Object value)
  {
    put(name, value);
    assigned.add(name);
  }

  public Collection<String> getAssignedNames()
  {
    return assigned;
  }
}
