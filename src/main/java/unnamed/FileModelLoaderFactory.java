/*
 * Acts as a Glide model loader whose behaviour is chosen by the type byte, and keys each result by
 * an ObjectKey of the model. Type 0 accepts any model and reuses the fetcher that UnitModelLoader
 * builds for it. Type 1 treats the model as a File and reuses the ByteBufferFileLoader fetcher.
 */
package unnamed;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ByteBufferFileLoader;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.UnitModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;

public final class FileModelLoaderFactory implements ModelLoader {
    /**
     * Shared instance of type 0.
     */
    public static final FileModelLoaderFactory DEFAULT = new FileModelLoaderFactory((byte) 0);
    public final byte type;

    public FileModelLoaderFactory(byte type) {
        this.type = type;
    }

    @Override
    public final boolean handles(Object model) {
        // Only types 0 and 1 claim a model; any other type declines every model, matching the null
        // that buildLoadData returns for it.
        switch (this.type) {
            case 0:
            case 1:
                return true;
            default:
                return false;
        }
    }

    @Override
    public final ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
        switch (this.type) {
            case 0:
                // Type 0 takes the fetcher of Glide's UnitModelLoader, and type 1 that of ByteBufferFileLoader.
                return new ModelLoader.LoadData(new ObjectKey(model), UnitModelLoader.getInstance().buildLoadData(model, width, height, options).fetcher);
            case 1:
                // A model that is not a File throws ClassCastException here.
                File file = (File) model;
                return new ModelLoader.LoadData(new ObjectKey(file), new ByteBufferFileLoader().buildLoadData(file, width, height, options).fetcher);
            default:
                return null;
        }
    }
}
