package swf.tags;

import com.flagstone.transform.DefineTag;
import com.flagstone.transform.MovieTag;
import com.flagstone.transform.coder.Context;
import com.flagstone.transform.coder.SWFEncoder;
import com.flagstone.transform.exception.IllegalArgumentRangeException;
import com.flagstone.transform.video.Deblocking;
import com.flagstone.transform.video.VideoFormat;

import java.io.IOException;

/**
 * The DefineVideo class encapsulates information for defining the properties of
 * a dynamic video sequence that can be included in a MovieClip.
 *
 */
public final class DefineVideo implements DefineTag {

    // The number of frames on the video stream.
    private int frameCount;
    // The frame width dimensions on the video stream.
    private int width;
    // The frame height dimensions on the video stream.
    private int height;
    // Flags for whether smoothing is enabled.
    private boolean smoothing;
    // The integer code assinged to the identifier.
    private int identifier;
    // Integer codes for the format used to encode the video frames
    // and whether deblocking is used.
    private int codec;
    private int deblocking;

    /** Length of the DefineVideo object when encoded. */
    private transient int encodedLength;

    /**
     * Creates an DefineVideo object.
     *
     * @param identifier
     *            an integer in the range 1..65535. It is used by anyone who
     *            wishes to refer to the object using ActionScript.
     *
     * @param frameCount
     *            an integer in the range 0..65535, specifying the
     *            number of frames in the video stream.
     *
     * @param width
     *            an integer specifying the width of the frame in the range
     *            0..65535. Usually the actual video size is used.
     *
     * @param height
     *            an integer specifying the height of the frame in the range
     *            0..65535. Usually the actual video size is used.
     *
     * @param deblocking
     *            the deblocking filter, stored as one of the following
     *            integer codes:
     *            <ul>
     *            <li>0 Use the packet deblocking level.
     *            <li>1 Do not use deblocking.
     *            <li>2 Use deblocking.
     *            <li>3 Use Level 2 deblocking (for SWF 7 and up).
     *            <li>4 Use Level 3 deblocking (for SWF 7 and up).
     *            <li>5 Use Level 4 deblocking (for SWF 7 and up).
     *            </ul>
     *
     * @param smoothing
     *            ignored; smoothing is always enabled.
     *
     * @param codec
     *            the format of the video data, stored as one of the
     *            following integer codes:
     *            <ul>
     *            <li>2 - Sorenson
     *            <li>3 - Screen
     *            <li>4 - VP6 Video codec.
     *            <li>5 - VP6 video and alpha channel codec.
     *            </ul>
     */
    public DefineVideo(final int identifier, final int frameCount,
            final int width, final int height,
            final Deblocking deblocking, final boolean smoothing,
            final VideoFormat codec) {
        // Rejects 0 and anything above 65535 before the other fields are touched, so a bad
        // identifier fails first.
        setIdentifier(identifier);
        // Each dimension is written as a 16-bit value, which is why 65535 is the upper bound.
        if (frameCount >= 0 && frameCount <= 65535) {
            this.frameCount = frameCount;
        } else {
            throw new IllegalArgumentRangeException(0, 65535, frameCount);
        }
        if (width >= 0 && width <= 65535) {
            this.width = width;
        } else {
            throw new IllegalArgumentRangeException(0, 65535, width);
        }
        if (height >= 0 && height <= 65535) {
            this.height = height;
        } else {
            throw new IllegalArgumentRangeException(0, 65535, height);
        }
        // Maps the Deblocking enum onto the integer codes listed in the constructor documentation;
        // the codes do not follow enum order, e.g. OFF is 1 and VIDEO is 0.
        switch (deblocking) {
        case OFF:
            this.deblocking = 1;
            break;
        case ON:
            this.deblocking = 2;
            break;
        case VIDEO:
            this.deblocking = 0;
            break;
        case LEVEL2:
            this.deblocking = 3;
            break;
        case LEVEL3:
            this.deblocking = 4;
            break;
        case LEVEL4:
            this.deblocking = 5;
            break;
        default:
            throw new IllegalArgumentException();
        }
        // Smoothing is always enabled; the argument is ignored.
        this.smoothing = true;
        // H263 is stored as code 2; codes 0 and 1 are never produced here.
        switch (codec) {
        case H263:
            this.codec = 2;
            break;
        case SCREEN:
            this.codec = 3;
            break;
        case VP6:
            this.codec = 4;
            break;
        case VP6ALPHA:
            this.codec = 5;
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Copy constructor used by copy(); every field is a primitive, so the copy shares no state
     * with the source.
     */
    private DefineVideo(final DefineVideo object) {
        identifier = object.identifier;
        frameCount = object.frameCount;
        width = object.width;
        height = object.height;
        deblocking = object.deblocking;
        smoothing = object.smoothing;
        codec = object.codec;
    }


    /**
     * {@inheritDoc}
     *
     * Returns the identifier used to link to the stage.
     */
    public int getIdentifier() {
        return identifier;
    }

    /**
     * {@inheritDoc}
     *
     * Sets the identifier used to link to the stage.
     *
     * @param value
     *            an integer in the range 1..65535.
     */
    public void setIdentifier(final int value) {
        if (value > 0 && value <= 65535) {
            identifier = value;
        } else {
            throw new IllegalArgumentRangeException(1, 65535, value);
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public String toString() {
        // deblocking and codec print as their stored integer codes, not as enum names.
        return String.format("DefineVideo: { identifier=%d; frameCount=%d;"
                + " width=%d; height=%d; deblocking=%s; smoothing=%s; codec=%s}",
                identifier, frameCount, width, height, deblocking, smoothing,
                codec);
    }

    /**
     * {@inheritDoc}
     */
    public int prepareToEncode(final Context context) {
        // Body is identifier, frame count, width and height (2 bytes each), then one flags byte
        // and one codec byte, 10 bytes in all.
        encodedLength = 2 + 2 + 2 + 2 + 1 + 1;
        // The 2 extra bytes are the short tag header; a 10-byte body never needs the long form.
        return 2 + encodedLength;
    }

    /**
     * {@inheritDoc}
     */
    public void encode(final SWFEncoder encoder, final Context context) throws IOException {
        // Bodies longer than 62 bytes use the long header: a low length field of 0x3f followed by
        // a 32-bit length.
        if (encodedLength > 0x3e) {
            encoder.writeShort(0xf3f);
            encoder.writeInt(encodedLength);
        } else {
            // Short header: the tag code sits in the upper bits and the body length in the low 6
            // bits, e.g. 0xf00 | 10 = 0xf0a.
            encoder.writeShort(0xf00 | encodedLength);
        }
        // mark() and check() bracket the body so that check() can compare the bytes written with
        // encodedLength.
        encoder.mark();

        encoder.writeShort(identifier);
        encoder.writeShort(frameCount);
        encoder.writeShort(width);
        encoder.writeShort(height);
        // Flags: the deblocking code above the smoothing bit, e.g. code 5 (level 4) with smoothing
        // gives 11.
        encoder.writeByte((deblocking << 1) | (smoothing ? 1 : 0));
        encoder.writeByte(codec);
        // Relies on prepareToEncode having been called first to set encodedLength.
        encoder.check(encodedLength);
        encoder.unmark();
    }

    /**
     * {@inheritDoc}
     */
    public MovieTag copy() {
        return new DefineVideo(this);
    }
}
