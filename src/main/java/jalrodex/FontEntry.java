package jalrodex;

import com.flagstone.transform.font.DefineFont2;

/**
 * Pairs a font definition with an integer index.
 */
public final class FontEntry {
	public DefineFont2 font;
	public int index;
	
	public FontEntry(final DefineFont2 fo, final int i) {
		this.font = fo;
		this.index = i;
	}
}
