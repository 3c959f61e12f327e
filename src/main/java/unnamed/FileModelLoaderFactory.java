package unnamed;

import java.io.File;

/**
 * Type 0 accepts any model. Type 1 also accepts any model but casts it to File when building, so a
 * non-File model throws there. Other types accept nothing and build null.
 */
public final class FileModelLoaderFactory implements DataLoader {
    public static final FileModelLoaderFactory DEFAULT = new FileModelLoaderFactory((byte) 0);
    public final byte type;

    public FileModelLoaderFactory(byte b) {
        this.type = b;
    }

    @Override
    public final boolean handles(Object obj) {
        switch (this.type) {
            case 0:
            case 1:
                return true;
            default:
                return false;
        }
    }

    @Override
    public final LoadRequest buildLoadData(Object obj, int i, int i2, LoadOptions options) {
        switch (this.type) {
            case 0:
                // Type 0 builds a fetcher with flag 1, and type 1 builds one with flag 0.
                return new LoadRequest(new SourceKey(obj), new ModelFetcher(obj, (byte) 1));
            case 1:
                File file = (File) obj;
                return new LoadRequest(new SourceKey(file), new ModelFetcher(file, (byte) 0));
            default:
                return null;
        }
    }
}
