package unnamed;

import androidx.media3.common.Format;
import androidx.media3.extractor.text.SubtitleParser;

public interface TypeResolver {
    /**
     * Shared resolver that supports no format. Interface fields are implicitly static and final.
     */
    SubtitleParser.Factory DEFAULT = SubtitleParser.Factory.UNSUPPORTED;

    boolean matches(Format format);

    int score(Format format);

    SubtitleParser create(Format format);
}
