package ai.welraro.android.sdk.util;

import g.a0;
import g.c0;

import java.io.IOException;

class RetryInterceptor implements g.u {

    private int maxRetries = 0;


    void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public c0 a(g.u.a_2 chain) throws IOException {
        int tryCount = 0;
        a0 request = chain.j();
        c0 result = chain.a(request);
        while (!result.o() && tryCount < maxRetries) {
            tryCount++;
            result = chain.a(request);
        }
        return result;
    }
}
