package unnamed;

/**
 * Equality and hash include count, so increment() while a key sits in a hash collection makes it
 * unfindable.
 */
public final class TokenKey{
	private String first, second;
	private int count;
	
	public TokenKey (String first, String second, int count){
		this.first = first;
		this.second = second;
		this.count = count;
	}
	
	public final void increment(){
		count++;
	}
	
	/// Make an object equals based on internal values
	@Override
	public final boolean equals(Object other){
		TokenKey that = (TokenKey) other;
		
		if (this.first.equals(that.first) && this.second.equals(that.second) 
			&& this.count == that.count)
			{ 
				return true; 
			}
		
		return false;
	}
	
	@Override
	public final String toString(){
		return first + " " + second + " " + count;
	}

	/// Make an object hashable based on internal values
	@Override
	public final int hashCode(){
	     // Hashes the concatenation, so ("ab","c",1) and ("a","bc",1) get the same hash ("abc1")
	     // but are not equal.
	     return (this.first + this.second + this.count).hashCode();
	}
}
