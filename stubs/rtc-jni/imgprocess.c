/*
 * imgprocess.c - stand-in for libimgprocess.so.
 *
 * The real library belongs to the maker's native media/signalling engine, which cannot be had.
 * RtcEngineImpl's static initialiser loads it (System.loadLibrary("imgprocess")) before
 * libgardavex_rtc_jni.so, but no Java code declares a native method in it, so an empty shared
 * object is enough. It does no image processing and no media; the single-client echo relay that
 * stands in for the engine is in gardavex_rtc_jni.c.
 *
 * Build: gcc -shared -fPIC -O2 -Wall imgprocess.c -o libimgprocess.so
 */

/* ISO C wants at least one declaration in a translation unit; this one defines no symbol. */
typedef int imgprocess_stand_in;
