package com.bumptech.glide;

import android.content.Context;
import com.cylenor.utils.CyleNorGlideModule;
import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor generates for the app's @GlideModule (the build runs no
 * annotation processor): Glide looks this class up by name and hands it the app's module.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final CyleNorGlideModule appGlideModule;

  /**
   * The context is unused; one app module instance serves every delegated call below.
   */
  public GeneratedAppGlideModuleImpl(Context context) {
    appGlideModule = new CyleNorGlideModule();
  }

  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(Context context, Glide glide, Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @Override
  public Set<Class<?>> getExcludedModuleClasses() {
    // No library Glide modules are excluded.
    return Collections.emptySet();
  }
}
