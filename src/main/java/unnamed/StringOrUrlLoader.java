/*
 * Adapts Glide model types for a delegate loader. In variant 0 a string is turned into a Uri;
 * otherwise a URL is wrapped as a GlideUrl. In both cases the delegate builds the load data.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoader.LoadData;

import java.io.File;
import java.net.URL;

public final class StringOrUrlLoader implements ModelLoader {
    public final byte variant; // 0=String, non-0=URL
    public final ModelLoader delegate;

    public StringOrUrlLoader(ModelLoader delegate, byte variant) {
        this.variant = variant;
        this.delegate = delegate;
    }

    @Override
    public final boolean handles(Object input) {
        // The casts reject a model of the wrong type with ClassCastException; any model of the
        // right type is accepted.
        switch (variant) {
            case 0:
                String s = (String) input;
                return true;

            default:
                URL u = (URL) input;
                return true;
        }
    }

    @Override
    public final LoadData buildLoadData(Object model, int width, int height, Options options) {
        switch (variant) {
            case 0: {
                String uriString = (String) model;
                Uri uri = null;

                if (!TextUtils.isEmpty(uriString)) {
                    // A leading slash is read as an absolute file path.
                    if (uriString.charAt(0) == '/') {
                        uri = Uri.fromFile(new File(uriString));
                    } else {
                        uri = Uri.parse(uriString);
                        // A string with no scheme, such as a relative path, is also treated as a
                        // file.
                        if (uri.getScheme() == null) {
                            uri = Uri.fromFile(new File(uriString));
                        }
                    }
                }

                // A null or empty string, or a Uri the delegate does not handle, yields null.
                return (uri != null && delegate.handles(uri))
                        ? delegate.buildLoadData(uri, width, height, options)
                        : null;
            }

            default: {
                URL url = (URL) model;
                return delegate.buildLoadData(new GlideUrl(url), width, height, options);
            }
        }
    }
}
