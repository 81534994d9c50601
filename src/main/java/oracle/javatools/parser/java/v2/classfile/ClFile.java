package oracle.javatools.parser.java.v2.classfile;

import java.net.URL;

import oracle.javatools.parser.java.v2.model.JavaFile;

/**
 * The file of a class read from a class file: the URL the bytes came from.
 */
public class ClFile implements JavaFile
{
  private final URL url;

  public ClFile(ClClass clClass, URL url)
  {
    this.url= url;
  }

  public URL getURL()
  {
    return url;
  }
}
