package com.elradex.player.player;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Application Glide module; uses the default configuration.
 */
public final class MyAppGlideModule extends AppGlideModule {
}
