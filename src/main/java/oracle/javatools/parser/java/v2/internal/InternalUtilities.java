package oracle.javatools.parser.java.v2.internal;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.javatools.parser.java.v2.common.AnnotationComponents;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;

/**
 * Helpers that the model's implementations share.
 */
public class InternalUtilities
{
  /**
   * Returns the values that the use of the annotation gives explicitly, in class-file order. It
   * is empty when the annotation's components are unknown.
   */
  public static Map getAnnotationArguments(JavaAnnotation annotation)
  {
    AnnotationComponents components= (AnnotationComponents)annotation.getComponents();
    Map arguments= new LinkedHashMap();
    if (components != null) {
      for (String name : components.getAssignedNames())
        arguments.put(name, components.get(name));
    }
    return arguments;
  }
}
