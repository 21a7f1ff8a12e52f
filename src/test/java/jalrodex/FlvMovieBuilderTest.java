package jalrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.flagstone.transform.Movie;
import com.flagstone.transform.MovieAttributes;
import com.flagstone.transform.MovieHeader;
import com.flagstone.transform.MovieMetaData;
import com.flagstone.transform.MovieTag;
import com.flagstone.transform.ShowFrame;
import com.flagstone.transform.sound.SoundStreamBlock;
import com.flagstone.transform.sound.SoundStreamHead2;
import com.flagstone.transform.text.DefineTextField;
import com.flagstone.transform.video.DefineVideo;
import com.flagstone.transform.video.VideoFrame;

import org.junit.jupiter.api.Test;

class FlvMovieBuilderTest {

    private static ArrayList<byte[]> frames(int count) {
        ArrayList<byte[]> frames = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Short and long frames, so both tag header forms are written.
            frames.add(new byte[i % 2 == 0 ? 10 : 300]);
        }
        return frames;
    }

    private static <T> List<T> tags(Movie movie, Class<T> type) {
        return movie.getObjects().stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    private static List<String> texts(Movie movie) {
        return tags(movie, DefineTextField.class).stream().map(DefineTextField::getInitialText)
                .collect(Collectors.toList());
    }

    private static Movie write(File out, String title, String source, String bonus, File audio, boolean compress)
            throws Exception {
        FlvMovieBuilder.writeMovie(320, 240, 25f, 2f, out, title, source, bonus, audio, frames(50), "#999999",
                "1jan2026", compress);
        Movie movie = new Movie();
        movie.decodeFromFile(out);
        return movie;
    }

    @Test
    void writesVideoSoundAndRowsThatFlagstoneReadsBack() throws Exception {
        File mp3 = Gui.movie("tone.mp3", "16x16", 3, "-vn", "-c:a", "libmp3lame", "-b:a", "128k");
        Movie movie = write(new File("builder.swf"), "My Title", "Source: Foo", "", mp3, false);

        MovieHeader header = tags(movie, MovieHeader.class).get(0);
        assertEquals(25f, header.getFrameRate());
        assertEquals(320 * 20 * 2, header.getFrameSize().getWidth());
        assertFalse(header.isCompressed());
        MovieAttributes attributes = tags(movie, MovieAttributes.class).get(0);
        assertFalse(attributes.useNetwork() || attributes.hasAS3());
        assertTrue(attributes.hasMetaData());

        assertEquals(50, tags(movie, DefineVideo.class).get(0).getFrameCount());
        assertEquals(50, tags(movie, VideoFrame.class).size());
        assertEquals(300, tags(movie, VideoFrame.class).get(1).getData().length);
        assertEquals(50, tags(movie, ShowFrame.class).size());
        assertEquals(1, tags(movie, SoundStreamHead2.class).size());
        assertTrue(tags(movie, SoundStreamBlock.class).size() >= 45, "a block for nearly every frame");

        // A "Label: value" row is two fields, a plain row one, and a blank row none.
        assertEquals(List.of("My Title", "Source: ", "Foo"), texts(movie));
        String meta = tags(movie, MovieMetaData.class).get(0).getMetaData();
        assertTrue(meta.contains("<dc:title>My Title</dc:title><dc:description>Source: Foo\r\n\r\n1jan2026<"), meta);

        // DefineVideo, after its id, 50 frames and 320x240: deblocking code 5 (level 4) and smoothing.
        Matcher video = Pattern.compile("\n\u000f..2\u0000@\u0001\u00f0\u0000(.)", Pattern.DOTALL)
                .matcher(Files.readString(new File("builder.swf").toPath(), StandardCharsets.ISO_8859_1));
        assertTrue(video.find());
        assertEquals(5 << 1 | 1, video.group(1).charAt(0));
    }

    @Test
    void longRowsGetSmallerFontsAndTextIsCleanedForTheMetadata() throws Exception {
        String longRow = "A very long bonus row that cannot fit beside a small video at the largest size";
        Movie movie = write(new File("rules.swf"), "", "Artist:   Foo  <b>", longRow, new File("none.mp3"), true);

        assertTrue(tags(movie, MovieHeader.class).get(0).isCompressed());
        assertTrue(tags(movie, SoundStreamHead2.class).isEmpty());
        assertEquals(List.of("Artist:   ", "Foo  <b>", longRow), texts(movie));
        List<DefineTextField> fields = tags(movie, DefineTextField.class);
        assertEquals(19 * 20, fields.get(0).getFontHeight());
        assertTrue(fields.get(2).getFontHeight() < 19 * 20);

        String meta = tags(movie, MovieMetaData.class).get(0).getMetaData();
        assertTrue(meta.contains("<dc:title>FLVSWF</dc:title><dc:description>Artist: Foo &lt;b&gt;\r\n\r\n"), meta);
        assertTrue(Files.readString(new File("rules.swf").toPath(), java.nio.charset.StandardCharsets.ISO_8859_1)
                .startsWith("CWS"));

        // A label with no value after its colon.
        movie = write(new File("label.swf"), "Notes:", "", "", new File("none.mp3"), false);
        assertEquals(List.of("Notes:", ""), texts(movie));
        meta = tags(movie, MovieMetaData.class).get(0).getMetaData();
        assertTrue(meta.contains("<dc:title>Notes:</dc:title>"), meta);
    }
}
