package unnamed;

public final class Coordinate {
    public int row;
    public int col;
    public int level;
    /**
     * The bounds that stand for +INF and -INF.
     */
    public static int infinity = Integer.MAX_VALUE;
    public static int minusInfinity = Integer.MIN_VALUE;

    public Coordinate(int i, int j, int k) {
        row = i;
        col = j;
        level = k;
    }

    /**
     * Strict on both sides. Every level except the two infinities is in range.
     */
    public final boolean isInRange() {
        return level < infinity && level > minusInfinity;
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
