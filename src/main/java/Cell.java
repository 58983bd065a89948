/**
 * A card's pair number and word; Copy overwrites both from another.
 */
public class Cell
{
public int num = 0;
public String word = "";
public Cell(){}
	public Cell Copy(Cell c){
		num = c.num;
		word = c.word;
		return this;
	}
}
