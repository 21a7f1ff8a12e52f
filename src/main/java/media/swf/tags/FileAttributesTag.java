package media.swf.tags;

import com.flagstone.transform.MovieTag;
import com.flagstone.transform.coder.Context;
import com.flagstone.transform.coder.SWFEncoder;

import java.io.IOException;

/**
 * The FileAttributes tag (code 69): a 4-byte body of flags that says whether the movie may use
 * the network, runs ActionScript 3 and carries metadata.
 */
public final class FileAttributesTag implements MovieTag {

    private boolean useNetwork;
    private boolean actionScript3;
    private boolean hasMetadata;

    public void setUseNetwork(final boolean value) {
        useNetwork = value;
    }

    public void setActionScript3(final boolean value) {
        actionScript3 = value;
    }

    public void setHasMetadata(final boolean value) {
        hasMetadata = value;
    }

    /**
     * {@inheritDoc}
     */
    public int prepareToEncode(final Context context) {
        // Short header (2 bytes) and the 4-byte body.
        return 2 + 4;
    }

    /**
     * {@inheritDoc}
     */
    public void encode(final SWFEncoder encoder, final Context context) throws IOException {
        // The short header holds the tag code in the upper 10 bits and the body length in the
        // lower 6: (69 << 6) | 4 = 4420.
        encoder.writeShort((69 << 6) | 4);
        // The flags sit in the first byte: metadata 0x10, ActionScript 3 0x08, network 0x01.
        encoder.writeByte((hasMetadata ? 0x10 : 0) | (actionScript3 ? 0x08 : 0) | (useNetwork ? 0x01 : 0));
        // The other three body bytes are always zero.
        encoder.writeByte(0);
        encoder.writeShort(0);
    }

    /**
     * {@inheritDoc}
     */
    public MovieTag copy() {
        // Every flag must be copied here, or the copy silently resets it to false.
        final FileAttributesTag tag = new FileAttributesTag();
        tag.useNetwork = useNetwork;
        tag.actionScript3 = actionScript3;
        tag.hasMetadata = hasMetadata;
        return tag;
    }
}
