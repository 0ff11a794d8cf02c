package co.welraro;

import android.content.Context;

public final class WelraroGlideModule extends d.b.a.s.a_2 {

    @Override
    public void a(Context context, d.b.a.f_2 builder) {
        // The size passed is 50 * 1024 * 1024 = 52,428,800 bytes.
        builder.a(new d.b.a.q.p.a0.f_2(context, 50 * 1024 * 1024));
    }
}
