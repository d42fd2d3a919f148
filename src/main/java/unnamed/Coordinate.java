package unnamed;

public final class Coordinate {
    public int row;
    public int col;
    public int level;
    /**
     * These start at Integer.MAX_VALUE and Integer.MIN_VALUE.
     */
    public static int cachedMin =  0x7fffffff;
    public static int cachedMax = 0x80000000;

    public Coordinate(int i, int j, int k) {
        row = i;
        col = j;
        level = k;
    }

    /**
     * Strict on both sides. With the starting values, every level except the two extremes is in
     * range.
     */
    public final boolean isInRange() {
        return level < cachedMin && level > cachedMax;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else {
            Coordinate coordinate = (Coordinate) obj;
            return row == coordinate.row && col == coordinate.col && level == coordinate.level;
        }
    }
}
