package jalrodex;

import com.flagstone.transform.font.DefineFont2;

/**
 * Pairs a font definition with the pixel height of its glyphs.
 */
public final class FontEntry {
	public DefineFont2 font;
	public int height;
	
	public FontEntry(final DefineFont2 font, final int height) {
		this.font = font;
		this.height = height;
	}
}
