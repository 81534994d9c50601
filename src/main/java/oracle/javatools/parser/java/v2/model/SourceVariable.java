package oracle.javatools.parser.java.v2.model;

/**
 * A field or parameter of the source model.
 */
public interface SourceVariable extends SourceHasModifiers
{
}
