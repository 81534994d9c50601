package oracle.javatools.parser.java.v2.model;

import java.net.URL;

/**
 * The file a class is declared in.
 */
public interface JavaFile
{
  public URL getURL();
}
