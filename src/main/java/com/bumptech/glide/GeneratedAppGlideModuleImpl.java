/*
 * Passes Glide's startup calls on to one WelraroGlideModule instance, which decides the options,
 * the component registration and whether the manifest is parsed. No modules are excluded. The
 * request manager factory builds each RequestManager as a GlideRequestManager, so code that casts
 * Glide's managers to that type depends on this factory.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

import co.welraro.GlideRequestManager;
import co.welraro.WelraroGlideModule;

/**
 * The glue Glide's annotation processor writes for an app module, for WelraroGlideModule. Glide
 * loads it by this name; its factory makes every manager a GlideRequestManager, which
 * GlideProvider's casts rely on.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    private final WelraroGlideModule appGlideModule;

    /**
     * The context is not used; the module is made once here and kept for all three calls that are
     * passed on.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new WelraroGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // Empty: no discovered module is skipped.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull com.bumptech.glide.manager.Lifecycle lifecycle,
                                        @NonNull com.bumptech.glide.manager.RequestManagerTreeNode treeNode, @NonNull Context context) {
                // Glide asks this factory for every request manager it makes, whatever lifecycle
                // the manager is bound to.
                return new GlideRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
