public class Cell
{
public int num = 0;
public String word = new String();
public Cell(){}
	/**
	 * Fills this cell from c and returns it, so it can follow new Cell().
	 */
	public Cell Copy(Cell c){
		num = c.num;
		word = new String(c.word);
		return this;
	}
}
