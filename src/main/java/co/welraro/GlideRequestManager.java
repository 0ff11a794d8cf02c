package co.welraro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * The casts in e() to h() and a(String) hold only if the superclass builds through a(Class) below.
 */
public class GlideRequestManager extends d.b.a.m {

    public GlideRequestManager(d.b.a.e_2 glide, d.b.a.r.h_2 lifecycle,
                               d.b.a.r.m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public GlideRequestBuilder<Bitmap> e() {
        return (GlideRequestBuilder<Bitmap>) super.e();
    }

    @Override
    public GlideRequestBuilder<Drawable> f() {
        return (GlideRequestBuilder<Drawable>) super.f();
    }

    @Override
    public GlideRequestBuilder<d.b.a.q.r.g.c_2> g() {
        return (GlideRequestBuilder<d.b.a.q.r.g.c_2>) super.g();
    }

    @Override
    public GlideRequestBuilder<File> h() {
        return (GlideRequestBuilder<File>) super.h();
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> a(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(this.c, this, resourceClass, this.d_4);
    }

    @Override
    public GlideRequestBuilder<Drawable> a(String string) {
        return (GlideRequestBuilder<Drawable>) super.a(string);
    }

    @Override
    protected void a(d.b.a.u.g_2 requestOptions) {
        // Other option types are wrapped in a new GlideRequestOptions, so the stored options keep
        // that type for the builders' instanceof checks.
        if (requestOptions instanceof GlideRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a((new GlideRequestOptions()).a(requestOptions));
        }

    }
}
