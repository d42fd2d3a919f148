/*
 * Stores clock-difference constraints as a list of coordinates (row, col, level) and turns them
 * into readable text. computeCanonical builds a fresh matrix: row 0 starts at "<= 0", the other
 * rows start unbounded, each stored constraint then overwrites its cell, and a shortest-path pass
 * tightens every bound. collectConstraints and collectReducedConstraints both build that matrix
 * and hand cell pairs to appendConstraint, which picks a wording and calls appendBound for
 * one-clock ranges. serialize writes the stored list as it is, not the tightened matrix.
 */
package unnamed;

import java.util.Iterator;
import java.util.Vector;

// Difference-bound matrices

// A DBM as a 2D array of integers
//   res[i][j] = 2*b|0x00 means v_i - v_j < b
//   res[i][j] = 2*b|0x01 means v_i - v_j <= b
// with special case Coordinate.infinity for +INF

public final class Dbm {
	// Bound representation operations.
    private static boolean isStrict(int a) {
        // A low bit of 0 marks a strict bound, so 2*b|0 reads "< b" and 2*b|1 reads "<= b".
        return (a & 1) == 0;
    }
    private static int boundValue(int a) {
        // The arithmetic shift keeps the sign: level -5, which is 2*-3|1, gives -3.
        return a >> 1;
    }
    private String varName(int i) {
      return system.getClockName(i);
    }

	public Dbm(SystemModel s) {
		system = s;
		// equals compares this list with Vector.equals, which checks elements in order, so the
		// order of addConstraint calls matters.
		constraints = new Vector();
	}

	/**
	 * res must be at least getClockCount() square; every cell is written before it is read, so a
	 * fresh array is enough.
	 */
	private void computeCanonical(int res[][]) {
		int len = system.getClockCount();

	    // make first row of initial dbm all zeros, i.e. bound is <= 0
		for(int i=0; i<len; i++) {
	    	// The value 1 encodes "<= 0", so v_0 - v_i <= 0: no clock is below clock 0.
	    	res[0][i] = (0 << 1) | 1;
	    }
	    // make rest of initial dbm to infinity
	    for(int i=1; i<len; i++) {
    		for (int j=0; j<len; j++) {
      			res[i][j] = Coordinate.infinity;
	      	}
	    }

		// Stored constraints replace the defaults, including row 0. If two constraints name the
		// same cell, the later one in the list wins.
		for (Iterator it = constraints.iterator(); it.hasNext(); ) {
			Coordinate c = (Coordinate)(it.next());
			assert c.isInRange() : "Polyhedron::computeCanonicalDBM(): illegal value for bound";
			res[c.row][c.col]= c.level;
		}

	    // Tightens every bound through i. Cells at Coordinate.infinity are skipped so infinity is
	    // never added.
	    for(int i=0; i<len; i++) {
      		for (int j=0; j<len; j++) {
	        if (res[i][j] < Coordinate.infinity) {
	          for(int k=0; k<len; k++) {
	            if (res[k][i] < Coordinate.infinity) {
	              // add the bounds; the sum is strict if either bound is strict
	              int sum = (res[k][i]&~1) + (res[i][j]&~1) | (res[k][i]&res[i][j]&1);
	              // A smaller encoding is tighter: "< 5" is 10 and beats "<= 5", which is 11.
	              if (sum < res[k][j]) {
	                res[k][j] = sum;
	              }
	            }
	          }
	        }
	      }
	    }
	}

	// ACCESS
	public final String serialize() {
		// Each constraint becomes four lines: row, col, level with its low bit flipped (7 is
		// written as 6), then ".". A final "." ends the list, so an empty list gives ".\n".
		StringBuilder res= new StringBuilder();
		for(Iterator it = constraints.iterator(); it.hasNext(); ) {
			Coordinate c = (Coordinate)(it.next());
			res.append(String.valueOf(c.row));
			res.append("\n");
			res.append(String.valueOf(c.col));
			res.append("\n");
			res.append(String.valueOf(c.level ^ 1));
			res.append("\n");
			res.append(".\n");
		}
		res.append(".\n");
		return new String(res);
	}

	private static String lessOperator(int a) {
		if (isStrict(a))
			return " < ";
		else
			return " <= ";
	}

	private static String greaterOperator(int a) {
		if (isStrict(a))
			return " > ";
		else
			return " >= ";
	}

  	/**
  	 * boundGtZero is the cell whose value is the negated lower bound, and boundLtZero is the upper
  	 * bound. Example: "<= -2" and "< 5" print " in [2,5)".
  	 */
  	private void appendBound(int boundGtZero, int boundLtZero, StringBuilder result) {
		// The lower value negated equals the upper value: -2 and 2 print " = 2", whatever the
		// strictness.
		if (boundValue(boundGtZero) == -(boundValue(boundLtZero)))
		{
 		  // equality constraint
		result.append(" = ");
		result.append(String.valueOf(boundValue(boundLtZero)));
	    }
	    else if (boundGtZero == Coordinate.infinity)
	    {
		// upper bound only
		      result.append(lessOperator(boundLtZero));
		      result.append(String.valueOf(boundValue(boundLtZero)));
	    }
	    else if (boundLtZero == Coordinate.infinity)
	    {
		// lower bound only
		      result.append(greaterOperator(boundGtZero));
		      // The lower bound is printed negated: a stored "< -4" prints " > 4".
		      result.append(String.valueOf(-boundValue(boundGtZero)));
	    }
	    else
	    {
      		result.append(" in ");
	    	result.append(isStrict(boundGtZero)?"(":"[");
		    result.append(String.valueOf(-boundValue(boundGtZero)));
		    result.append(",");
	    	result.append(String.valueOf(boundValue(boundLtZero)));
	    	result.append(isStrict(boundLtZero)?")":"]");
    	}
	}

 	/**
 	 * boundFrom bounds v_i - v_j and boundTo bounds v_j - v_i. A pair unbounded in both directions
 	 * prints nothing.
 	 */
 	private void appendConstraint(int i, int j, int dbm[][], Vector result) {
    	assert i != j;

    	StringBuilder ss = new StringBuilder();

	    int boundTo = dbm[j][i];
	    int boundFrom = dbm[i][j];
		
	    if (boundTo == Coordinate.infinity && boundFrom == Coordinate.infinity) return;

	    String left = varName(i);
	    String right = varName(j);

	    // With clock 0 on one side, only the other clock is printed, and appendBound gets the
	    // clock-0 row cell as the lower side.
	    if (i == 0) {
			ss.append(right);
	      	appendBound(boundFrom, boundTo, ss);
	    } else if (j == 0) {
	      	ss.append(left);
	      	appendBound(boundTo, boundFrom, ss);
	    } else if (boundValue(boundTo) == 0 &&
	    		  boundValue(boundFrom) == 0) {
	      	ss.append(left).append(" = ").append(right);
	    } else if (boundValue(boundFrom) == 0 && (boundTo == Coordinate.infinity)) {
	      	ss.append(left).append(lessOperator(boundFrom)).append(right);
	    } else if (boundValue(boundTo) == 0 && (boundFrom == Coordinate.infinity)) {
	      	ss.append(left).append(greaterOperator(boundTo)).append(right);
	    } else if (boundTo == Coordinate.infinity) {
      		ss.append(left).append(" - ").append(right).
        			append(lessOperator(boundFrom)).
          	 		append(boundValue(boundFrom));
	    } else if (boundFrom == Coordinate.infinity) {
			ss.append(right).append(" - ").append(left).
        			append(lessOperator(boundTo)).
        			append(boundValue(boundTo));
	    } else if (boundValue(boundFrom) < 0) {
	      	ss.append(right).append(" - ").append(left);
			appendBound(boundFrom, boundTo, ss);
		} else {
	      	ss.append(left).append(" - ").append(right);
			appendBound(boundTo, boundFrom, ss);
	    }

    	result.add(ss.toString());
	}

  	/**
  	 * Each unordered pair is visited once, including pairs with clock 0. Strings are appended to
  	 * out, which keeps what it already held.
  	 */
  	public final void collectConstraints(Vector out) {
    	int dim = system.getClockCount();
    	int[][] dbm = new int[dim][dim];
    	computeCanonical(dbm);
    	// to avoid duplicates => i<j
    	for(int i=0; i<dim; i++) {
			for(int j=i+1; j<dim; j++) {
				appendConstraint(i, j, dbm, out);
			}
		}
  	}

	/**
	 * This prints every clock-0 pair from the tightened matrix. Between two real clocks, it prints
	 * only pairs named in the stored list that are still bounded.
	 */
	public final void collectReducedConstraints(Vector out) {
    	int dim = system.getClockCount();
    	int[][] dbm = new int[dim][dim];
    	computeCanonical(dbm);

		// to avoid duplicates => i>0 and j>0
		{
			for(int i=1; i<dim; i++) {
				appendConstraint(0, i, dbm, out);
			}

			for (Iterator it = constraints.iterator(); it.hasNext();) {
				Coordinate c = (Coordinate)(it.next());
				if (dbm[c.row][c.col] < Coordinate.infinity &&
					c.row > 0 && c.col > 0) {
					appendConstraint(c.row, c.col, dbm, out);
					// Clearing both cells makes any later stored constraint on the same pair, in
					// either direction, fail the check above, so each pair prints once.
					dbm[c.row][c.col] = Coordinate.infinity;
					dbm[c.col][c.row] = Coordinate.infinity;
          		}
	        }
		}
	}

	// MANIPULATION

	public final void addConstraint(int i, int j, int lvl) {
		// lvl must already be in the encoded form 2*b|bit. Its range is only asserted later, in
		// computeCanonical.
		constraints.add(new Coordinate(i, j, lvl));
	}

	public final void trim() {
		constraints.trimToSize();
	}

	@Override
	public final boolean equals(Object o) {
		if (o == null) return false;
		Dbm other= (Dbm)o;
		// system is compared by reference, so equal lists over different SystemModel objects are
		// unequal.
		return system == other.system &&
			   constraints.equals(other.constraints);
	}

	private SystemModel system;
    private Vector constraints;
}
