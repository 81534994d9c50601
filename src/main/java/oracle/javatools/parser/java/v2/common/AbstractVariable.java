package oracle.javatools.parser.java.v2.common;

/**
 * Base of the variables of the model. A variable defines all that it answers itself.
 */
public abstract class AbstractVariable
{
}
