package com.sellavo.seqvence;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.ShadowPicker;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Robolectric's AssetManager.list names every file below the folder ("Drums/Basic/kick.wav");
 * a device names the folder's own entries ("Drums"). Set for every test in robolectric.properties,
 * so the asset browsers see folders as on a device.
 */
@Implements(value = AssetManager.class, minSdk = 34, shadowPicker = ShadowAssetDirs.Picker.class)
public class ShadowAssetDirs extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] names = ShadowArscAssetManager14.nativeList(ptr, path);
        if (names == null) {
            return null;
        }
        Set<String> entries = new LinkedHashSet<>();
        for (String name : names) {
            entries.add(name.contains("/") ? name.substring(0, name.indexOf('/')) : name);
        }
        return entries.toArray(new String[0]);
    }

    public static class Picker implements ShadowPicker<ShadowArscAssetManager14> {
        @Override
        public Class<? extends ShadowArscAssetManager14> pickShadowClass() {
            return ShadowAssetDirs.class;
        }
    }
}
