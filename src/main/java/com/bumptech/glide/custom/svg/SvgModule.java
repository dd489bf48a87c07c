package com.bumptech.glide.custom.svg;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;

/**
 * The app's Glide module: Glide's annotation processor generates GlideApp (with GlideRequests and
 * GlideRequest) in this package from it. It teaches Glide to load SVG files as PictureDrawable.
 */
@GlideModule
public final class SvgModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.register(SVG.class, PictureDrawable.class, new SvgDrawableTranscoder())
                .append(InputStream.class, SVG.class, new SvgDecoder());
    }

    /**
     * Modules are all declared here, none in the manifest.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
