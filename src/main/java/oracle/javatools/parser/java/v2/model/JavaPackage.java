package oracle.javatools.parser.java.v2.model;

/**
 * A package, as the provider gives it.
 */
public interface JavaPackage extends JavaElement
{
}
