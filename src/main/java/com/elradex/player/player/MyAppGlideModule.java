package com.elradex.player.player;

import unnamed.k51;

/**
 * Application Glide module; uses the default configuration.
 */
public final class MyAppGlideModule extends k51 {
}
