package jalrodex;

/**
 * Result of laying out one text row: the next free identifier, the row height, the x of each
 * field (-1 for a missing second field) and the depths of the two fields.
 */
public final class RowLayout {
	public int nextId;
	public int height;
	public int firstX;
	public int secondX;
	public int firstDepth;
	public int secondDepth;

	public RowLayout(final int id, final int h, final int x1, final int x2, final int depth) {
		this.nextId = id;
		this.height = h;
		this.firstX = x1;
		this.secondX = x2;
		this.firstDepth = depth;
		// The second field's depth is always one more than the first's: depth 3 gives 3 and 4.
		this.secondDepth = depth + 1;
	}
}
