package swf.tags;

import com.flagstone.transform.MovieTag;
import com.flagstone.transform.coder.Context;
import com.flagstone.transform.coder.SWFEncoder;
import com.flagstone.transform.exception.IllegalArgumentRangeException;

import java.io.IOException;
import java.util.Arrays;

/**
 * A single video frame tag holding raw frame data for the video definition with the same
 * identifier.
 */
public final class VideoFrame2 implements MovieTag {

	// Identifier of the video definition.
	private int identifier;
	private int frameNumber;

	private byte[] data;

	/** Length of the VideoFrame object when encoded. */
	private transient int encodedLength;

	/**
	 * Creates a VideoFrame object.
	 *
	 * @param identifier
	 *            an integer in the range 1..65535, specifying the object
	 *            identifier associated with the video.
	 *
	 * @param frameNumber
	 *            an integer in the range 0..65535, specifying the frame number.
	 *
	 * @param data
	 *             a byte array containing the binary data for the video frame.
	 */
	public VideoFrame2(final int identifier, final int frameNumber,
			final byte[] data) {
		if (identifier > 0 && identifier <= 65535) {
			this.identifier = identifier;
		} else {
			throw new IllegalArgumentRangeException(1, 65535, identifier);
		}
		if (frameNumber >= 0 && frameNumber <= 65535) {
			this.frameNumber = frameNumber;
		} else {
			throw new IllegalArgumentRangeException(0, 65535, frameNumber);
		}
		if (data != null) {
			// Takes a copy so that later changes to the caller's array do not alter the frame.
			this.data = Arrays.copyOf(data, data.length);
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * The copy shares the data array with the source rather than copying it.
	 */
	private VideoFrame2(final VideoFrame2 object) {
		identifier = object.identifier;
		frameNumber = object.frameNumber;
		data = object.data;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return String.format("VideoFrame: { identifier=%d;"
				+ " frameNumber=%d; data=%d}", identifier, frameNumber,
				data.length);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int prepareToEncode(final Context context) {
		// Body is identifier and frame number (2 bytes each) followed by the frame bytes; e.g. 100
		// data bytes give 104.
		encodedLength = 2 + 2 + data.length;
		// The header takes 2 bytes when the length fits in the low 6 bits, or 6 bytes when a
		// 32-bit length has to follow.
		return (encodedLength > 0x3e ? 6 : 2) + encodedLength;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encode(final SWFEncoder encoder, final Context context) throws IOException {
		// Uses the length from prepareToEncode, so that method must be called first.
		if (encodedLength > 0x3e) {
			encoder.writeShort(0xf7f);
			encoder.writeInt(encodedLength);
		} else {
			encoder.writeShort(0xf40 | encodedLength);
		}

		encoder.writeShort(identifier);
		encoder.writeShort(frameNumber);
		encoder.writeBytes(data);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public MovieTag copy() {
		return new VideoFrame2(this);
	}
}
