import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Resource and text helpers.
 */
public class S
{
	/**
	 * Opens a resource at the jar's root, or gives null when there is none.
	 */
	public static InputStream r(String name)
	{
		return S.class.getResourceAsStream(name);
	}
	
	public static void r(InputStream r) throws Exception
	{
		if(r != null)
		r.close();
	}
	
	/**
	 * Reads the next line as UTF-8 text without its "\n" or "\r\n". At the end of the stream the
	 * line is "".
	 */
	public static String nl(InputStream r) throws Exception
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
