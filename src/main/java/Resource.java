import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Resource and text helpers.
 */
public class Resource
{
	/**
	 * Opens a resource at the jar's root, or gives null when there is none.
	 */
	public static InputStream open(String name)
	{
		return Resource.class.getResourceAsStream(name);
	}
	
	public static void close(InputStream r) throws Exception
	{
		if(r != null)
		r.close();
	}
	
	/**
	 * Reads the next line as UTF-8 text without its "\n" or "\r\n". At the end of the stream the
	 * line is "".
	 */
	public static String readline(InputStream r) throws Exception
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c = r.read();
		while(c != -1 && c != '\n')
		{
			line.write(c);
			c = r.read();
		}
		String str = new String(line.toByteArray(), "UTF-8");
		if(str.endsWith("\r"))
		str = str.substring(0, str.length() - 1);
		return str;
	}
}
