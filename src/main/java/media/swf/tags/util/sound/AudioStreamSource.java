package media.swf.tags.util.sound;

import com.flagstone.transform.MovieTag;
import com.flagstone.transform.util.sound.SoundFactory;

import java.io.File;
import java.io.IOException;
import java.util.zip.DataFormatException;

/**
 * Streams a sound file into a movie, one sound block per frame, through Flagstone's SoundFactory.
 */
public final class AudioStreamSource {

    private SoundFactory factory;

    public void open(final File file) throws IOException, DataFormatException {
        factory = new SoundFactory();
        factory.read(file);
    }

    /**
     * Returns the SoundStreamHead2 for a movie played at frameRate.
     */
    public MovieTag streamHead(final float frameRate) {
        return factory.streamHeader(frameRate);
    }

    /**
     * Returns the block for the next frame, or null once the audio has run out.
     */
    public MovieTag nextTag() throws IOException, DataFormatException {
        return factory.streamSound();
    }

    public void close() {
        factory = null;
    }
}
