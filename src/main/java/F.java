/**
 * Fixed-point numbers held in an int, with 16 bits after the point.
 */
public class F
{
	public static int fI(int i)
	{
		return i << 16;
	}
	
	public static int tI(int f)
	{
		return f >> 16;
	}
}
