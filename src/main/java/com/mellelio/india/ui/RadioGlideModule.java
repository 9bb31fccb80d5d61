package com.mellelio.india.ui;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Lets Glide's annotation processor generate GlideApp in this package for the screens and adapters.
 */
@GlideModule
public final class RadioGlideModule extends AppGlideModule {
}
