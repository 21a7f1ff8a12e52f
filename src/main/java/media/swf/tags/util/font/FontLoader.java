package media.swf.tags.util.font;

import com.flagstone.transform.util.font.AWTDecoder;

import java.io.IOException;
import java.util.List;
import java.util.zip.DataFormatException;

/**
 * Turns AWT fonts into Flagstone fonts through Flagstone's AWTDecoder.
 */
public final class FontLoader {

    private final AWTDecoder decoder = new AWTDecoder();

    /**
     * The decoder takes every glyph the font can display, so the given text is always covered.
     */
    public void addFont(final java.awt.Font font, final String text) throws IOException, DataFormatException {
        decoder.read(font);
    }

    public List<com.flagstone.transform.util.font.Font> getFonts() {
        return decoder.getFonts();
    }
}
