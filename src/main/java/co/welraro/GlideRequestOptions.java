package co.welraro;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * These overrides only narrow the return type to GlideRequestOptions and delegate to super, so
 * chained calls keep this type.
 */
public final class GlideRequestOptions extends d.b.a.u.g_2 implements Cloneable {

    @Override
    public final GlideRequestOptions L() {
        super.L();
        return this;
    }

    @Override
    public final GlideRequestOptions M() {
        return (GlideRequestOptions) super.M();
    }

    @Override
    public final GlideRequestOptions N() {
        return (GlideRequestOptions) super.N();
    }

    @Override
    public final GlideRequestOptions O() {
        return (GlideRequestOptions) super.O();
    }

    @Override
    public final GlideRequestOptions c(boolean flag) {
        return (GlideRequestOptions) super.c(flag);
    }

    @Override
    public final GlideRequestOptions b(Drawable drawable) {
        return (GlideRequestOptions) super.b(drawable);
    }

    @Override
    public final GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public final GlideRequestOptions b(boolean flag) {
        return (GlideRequestOptions) super.b(flag);
    }

    /**
     * This is not an override. It delegates to the no-argument super.b(), which is kept apart from
     * b(boolean).
     */
    public final GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.b();
    }

    @Override
    public final GlideRequestOptions a(float flag) {
        return (GlideRequestOptions) super.a(flag);
    }

    @Override
    public final GlideRequestOptions a(boolean flag) {
        return (GlideRequestOptions) super.a(flag);
    }

    @Override
    public final GlideRequestOptions a(d.b.a.q.p.i_2 flag) {
        return (GlideRequestOptions) super.a(flag);
    }

    @Override
    public final GlideRequestOptions a(d.b.a.j flag) {
        return (GlideRequestOptions) super.a(flag);
    }

    @Override
    public final GlideRequestOptions a(Drawable drawable) {
        return (GlideRequestOptions) super.a(drawable);
    }

    @Override
    public final GlideRequestOptions a(int flag, int flag2) {
        return (GlideRequestOptions) super.a(flag, flag2);
    }

    @Override
    public final GlideRequestOptions a(d.b.a.q.h_2 flag) {
        return (GlideRequestOptions) super.a(flag);
    }

    @Override
    public final <T> GlideRequestOptions a(d.b.a.q.j<T> flag, T flag2) {
        return (GlideRequestOptions) super.a(flag, flag2);
    }

    @Override
    public final GlideRequestOptions a(Class<?> flag) {
        return (GlideRequestOptions) super.a(flag);
    }

    @Override
    public final GlideRequestOptions a(d.b.a.q.r.c.k flag) {
        return (GlideRequestOptions) super.a(flag);
    }

    @Override
    public final GlideRequestOptions a(d.b.a.q.n<Bitmap> flag) {
        return (GlideRequestOptions) super.a(flag);
    }

    @SafeVarargs
    @Override
    public final GlideRequestOptions a(d.b.a.q.n<Bitmap> ... flag) {
        return (GlideRequestOptions) super.a(flag);
    }

    @Override
    public final GlideRequestOptions a(d.b.a.u.g_2 flag) {
        return (GlideRequestOptions) super.a(flag);
    }

    @Override
    public final GlideRequestOptions a() {
        return (GlideRequestOptions) super.a();
    }
}
