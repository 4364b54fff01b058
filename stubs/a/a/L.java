// Stand-in for the maker's obfuscated EglBase factory (a.a.L.b() = EglBase.create()), which isn't served: creates no EGL context.
package a.a;

import org.chwebrtc.EglBase;

public class L {

    /** Returns an EglBase whose context is an empty handle; touches no GL. */
    public static EglBase b() {
        final EglBase.Context context = new EglBase.Context() {
        };
        return new EglBase() {
            @Override
            public EglBase.Context getEglBaseContext() {
                return context;
            }
        };
    }
}
