/*
 * Holds items in parallel arrays indexed by slot: the item, four bound doubles, a flags int, a
 * sort key and an order permutation. In the flags int, the low bits hold marked, related, selected
 * and visible, and the high 16 bits hold a group. put finds an existing (item, group) pair through
 * a fixed bucket cache with a linear-scan fallback, otherwise it appends. removeAt shifts the
 * later slots down one and rewrites order and buckets. sortIfNeeded arranges order by descending
 * key only after put has flagged it.
 */
package unnamed;

import java.awt.geom.Rectangle2D;

// Table of items with bounding boxes, flags and sort keys
public final class PointTable {

    /**
     * The number of live slots; array entries at size and beyond are unused.
     */
    public int size;
    public Object[] items;
    /**
     * Slot i uses entries 4i to 4i+3, holding minX, minY, maxX and maxY.
     */
    public double[] bounds;
    public int[] flags;
    /**
     * Each bucket caches a single slot index or -1. A collision overwrites the cached index, and
     * the lookup then falls back to a scan.
     */
    public int[] buckets;
    public int[] keys;
    /**
     * Slot indices, in descending key order once sortIfNeeded has run.
     */
    public int[] order;

    /**
     * Set by the constructor and by removeAt when the table empties; this class never clears it.
     */
    public boolean dirty;
    private boolean needsSort;

    public PointTable(){
        dirty = true;
        needsSort = false;
        size = 0;
        items = new Object[8];
        bounds = new double[4* items.length];
        flags = new int[items.length];
        // The bucket count stays at 1024 and is not grown with the table.
        buckets = new int[1024];
        keys = new int[items.length];
        order = new int[items.length];

        for (int i = 0; i < buckets.length; i++) {
            buckets[i] = -1;
        }
    }
    //Hash
    private static int pairHash(final int x, final int y){
        // Pairs x and y into one int; for example, x=2 and y=3 gives (5*6>>1)+2 = 17.
        return Math.abs(((x + y) * (x + y + 1) >> 1) + x);
    }

    //Grow dynamic array
    private void grow(){
        final Object[] oldNodes = items;
        final double[] oldBounds = bounds;
        final int[] oldFlags = flags;
        final int[] oldKeys = keys;
        final int[] oldOrder = order;

        items = new Object[items.length << 1];
        // Every array doubles, and bounds gets eight times the old capacity, which is four doubles
        // per new slot: 8 slots become 16 slots with 64 doubles.
        bounds = new double[oldNodes.length << 3];
        flags = new int[oldNodes.length << 1];
        keys = new int[oldFlags.length << 1];
        order = new int[oldKeys.length << 1];

        // Only the first size entries are copied into the new arrays.
        System.arraycopy(oldNodes, 0, this.items, 0, this.size);
        System.arraycopy(oldBounds, 0, this.bounds, 0, (this.size << 2));
        System.arraycopy(oldFlags, 0, this.flags, 0, this.size );
        System.arraycopy(oldKeys, 0, this.keys, 0, this.size);
        System.arraycopy(oldOrder, 0, this.order, 0, this.size);
    }

    // Adds the node to the table, or gives the one already there the new key.
    public final int put(final Object node, final int group, final int key){
        final int hash = pairHash(node.hashCode(), group);
        final int bucket = hash % buckets.length;

        int index;
        // Items match by identity and group; a match only replaces its key, and a new key
        // sorts the table again.
        if ((index = findInBuckets(node, group, bucket)) > -1) {
            needsSort |= keys[index] != key;
            keys[index] = key;
            return index;
        }
        else  {
            //grow datastructs.
            if (size == items.length){
                grow();
            }

            //Add datasets
            index = size;
            items[index] = node;
            bounds[4*index] = 0;//minX
            bounds[4*index+1] = 0;//minY
            bounds[4*index+2] = 0;//maxX
            bounds[4*index+3] = 0;//maxY
            flags[index] = 0;
            keys[index] = key;
            // The new index replaces any earlier occupant of the bucket, and that earlier entry is
            // still found by the scan.
            buckets[bucket] = index;
            order[index] = index;
            // The group is shifted into the high bits; getGroup shifts back with sign, so
            // -32768..32767 read back unchanged.
            setGroup(index, group);

            // Order is descending, so a key larger than that of the last ordered entry breaks it:
            // with order keys [9,5], adding 7 sets the flag.
            needsSort |= index > 0 && (keys[order[index - 1]] < key);
            size++;
            return index;
        }

    }

    public final int indexOf(final Object node, final int group) {
        final int hash = pairHash(node.hashCode(), group);
        final int bucket = hash % buckets.length;

        return findInBuckets(node, group, bucket);
    }

    private int findInBuckets(final Object node, final int group, final int bucket) {
        // Fast path: the cached index matches when both the item identity and the group are equal.
        if (buckets[bucket] > -1
                && getItem(buckets[bucket]) == node
                && getGroup(buckets[bucket]) == group) {
            return buckets[bucket];
        }
        else {
            // On a miss, the slots are scanned by identity (==, not equals), and any hit is cached
            // in the bucket.
            for (int j=0; j < size; j++) {
                if (items[j] == node && getGroup(j) == group) {
                    buckets[bucket] = j;
                    return j;
                }
            }
            return -1;
        }
    }

    /**
     * Moves slots from..size-1 so they start at slot to; removeAt calls it with to = from-1.
     */
    private void shiftRange(final int from, final int to) {
        //Shift nodes
        final int span = size - from;

        System.arraycopy(items, from, items, to, span);
        System.arraycopy(bounds, (from<<2), bounds, (to<< 2), (span<<2));

        System.arraycopy(flags, from, flags, to, span);
        System.arraycopy(keys, from, keys, to, span);

        int o = 0;
        // Indices at from or above move down by from-to, indices below to stay, and indices in
        // [to, from) are dropped. For from=3 and to=2, [4,2,0,3,1] becomes [3,0,2,1].
        for (int i=0; i < size; i++) { // keeps the sort order valid
            if (order[i] >= from) {
                order[o++] = order[i] + to - from;
            }else if (order[i] < to) {
                order[o++] = order[i];
            }
        }

        //Fix buckets
        for (int  i=0; i < buckets.length; i++){
            // For from=3 and to=2, bucket value 5 becomes 4, value 2 becomes -1, and value 1
            // stays.
            if (buckets[i] >= Math.min(from, to)) {
                buckets[i] = buckets[i] >= from ? buckets[i] + to - from : -1;
            }
        }

        size += to - from;
    }

    /**
     * Every slot after index moves down by one, so indices held from before the call may now point
     * at different items.
     */
    public final void removeAt(final int index){
        shiftRange(index+1, index);
        dirty = dirty | size == 0;
    }

    private int getLowBits(final int index){
        // Only the low 16 bits are read, so the group bits never count as flags.
        return flags[index]&0xFFFF;
    }

    private void setFlagBits(final int index, final boolean set, final int mask){
        if (set) {
            flags[index] = flags[index] | mask;
        }
        else  {
            flags[index] = flags[index] & (~mask);
        }
    }

    private boolean hasAllBits(final int index, final int mask){
        return (getLowBits(index) & mask) == (mask);
    }

    private boolean hasAnyBits(final int index, final int mask){
        return (getLowBits(index) & mask) > 0;
    }

    public final void setVisible(int index, boolean set) {
        setFlagBits(index, set, 8);
    }

    public final void setMarked(int index, boolean set) {
        setFlagBits(index, set, 1);
    }

    public final void setRelated(int index, boolean set) {
        setFlagBits(index, set, 2);
    }

    public final void setSelected(int index, boolean set) {
        setFlagBits(index, set, 4);
    }

    public final boolean isMarked(final int index) {
        return hasAllBits(index, 1);
    }

    public final boolean isRelated(final int index){
        return hasAllBits(index, 2);
    }

    public final boolean isSelected(final int index){
        return hasAllBits(index, 4);
    }

    public final boolean hasAnyFlag(final int index){
        // Mask 0xF covers the marked, related, selected and visible flags.
        return hasAnyBits(index, 0xF);
    }

    private void setGroup(final int index, final int group){
        // The low flag bits are kept, and the group replaces the high 16 bits.
        flags[index] = ((flags[index] & 0xFFFF) | (group << 16));
    }

    //Get the item stored with the given index
    public final Object getItem(final int index) {
        return items[index];
    }

	public final int getGroup(int index) {
		return flags[index] >> 16;
	}

    /**
     * Returns the union of all slot bounds as x, y, width and height, or a 1x1 rectangle at the
     * origin when empty. Bounds (1,2,5,6) and (3,0,4,8) give (1,0,4,8), and slots never given
     * bounds count as (0,0,0,0).
     */
    public final Rectangle2D getBounds(){
        if (size == 0) {
            return new Rectangle2D.Double(0,0,1,1);
        }
        else {
            double minX = bounds[0], minY = bounds[1], maxX = bounds[2], maxY = bounds[3];
            for (int i = 1;i < size; i++){
                minX = Math.min(minX, bounds[i<<2]);
                minY = Math.min(minY, bounds[(i<<2)+1]);
                maxX = Math.max(maxX, bounds[(i<<2)+2]);
                maxY = Math.max(maxY, bounds[(i<<2)+3]);
            }
            return new Rectangle2D.Double(minX, minY, (maxX-minX), (maxY-minY));
        }
    }

    public final void setBounds(int index, double minX, double minY, double maxX, double maxY) {
        // Converts the slot index to the offset of its first bound.
        index <<= 2;

        bounds[index++] = minX;
        bounds[index++] = minY;
        bounds[index++] = maxX;
        bounds[index] = maxY;
    }

    /**
     * Sorts only the order array by descending key; the keys array and the slots are not moved.
     */
    private void quickSort(int left, int right) {
        if (right > left) {
            int pivot = partition(left,right);
            quickSort(left, pivot-1);
            quickSort(pivot+1, right);
        }
    }

    private int partition(int left, int right){
        // Uses the key of the last entry in the range as the pivot; larger keys end up left of it.
        final int pivot = keys[order[right]];
        int i = left-1;
        int j = right;

        while (true) {
            while (pivot < keys[order[++i]] && i != right);
            while (pivot > keys[order[--j]] && j != left);
            if (i < j) {
                swap(i, j);
            }else  {
                swap(i, right);
                return i;
            }
        }
    }

    private void swap(int a, int b) {
        int tmp = order[a];
        order[a] = order[b];
        order[b] = tmp;
    }

    /**
     * Call this before reading order; the flag is cleared only after sorting.
     */
    public final void sortIfNeeded(){
        if (needsSort) {
            quickSort(0, size-1);
            needsSort = false;
        }
    }
}
