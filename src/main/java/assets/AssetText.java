/*
 * Opens the named asset, reads all of its bytes and decodes them as UTF-8. Try-with-resources
 * closes the stream, and any IOException becomes an unchecked error that names the asset.
 */
package assets;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import kotlin.io.ByteStreamsKt;

/**
 * Reads a whole asset as UTF-8 text.
 */
public final class AssetText {

    public static String read(AssetManager assets, String name) {
        try (InputStream input = assets.open(name)) {
            return new String(ByteStreamsKt.readBytes(input), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read asset " + name, e);
        }
    }
}
