/*
 * gardavex_rtc_jni.c - stand-in for libgardavex_rtc_jni.so.
 *
 * The real library is the maker's native media and signalling engine, which cannot be had.
 * This file is written from the Java side only (gardavex/rtc/RtcEngineImpl.java,
 * RtcChannelImpl.java and RtcEngineListenerProxy.java) so that the app can run on a host JVM
 * (Robolectric) or a device without it. It carries no media at all: no camera, microphone,
 * playback, voice clips or network. It acts as the room's server for a single client, i.e. an
 * echo relay:
 *
 *   - nativeInitEngine keeps the listener (the RtcEngineListenerProxy); every callback goes to
 *     it, synchronously, on the thread that made the native call. No native threads are made.
 *   - nativeJoinChannel answers onJoinChannelSuccess(channel, uid) with the uid it was given,
 *     then onDocAddr(DOC_HOSTS, channel) as the room service names its document host (the
 *     whiteboard then fetches the room's files and their pages from it), onServerTime, the
 *     saved pubMsg messages (isHistory = true) and onHistoryDataReady.
 *     The local user is never announced through onUserJoined.
 *   - chat, pubMsg, delMsg and setProperty addressed to "__all" or to the own uid come back
 *     from the own uid, with the time in seconds and a rising seq. Other targets
 *     ("__allExceptSender", "__none", other peers, ...) do not come back, but a chat to
 *     another peer whose extra data sets "isToSender" comes back as the sender's copy.
 *   - pubMsg with save set is kept for the replay on the next join; delMsg drops it.
 *   - nativeLeaveChannel answers onLeaveChannel(RtcStats).
 *   - nativeDecompress really unpacks a zip file (stored and deflate entries, using zlib) and
 *     answers onDecompressFinished(inputPath, success).
 *   - a file played from the room's library (nativePlayAVFileFromLibrary) is kept by its url
 *     until unplayed or the channel is left. Having no decoder, the stand-in plays each one as
 *     silence LIBRARY_FILE_MS long: play answers onAVFileFromLibraryStatus(own uid, 0, url, 0,
 *     attributes with "duration" added unless given) and the start position 0, pause 9 or 10
 *     (resumed), unplay 4, all with those attributes; seek answers
 *     onAVFileFromLibraryPosition(own uid, 0, url, pos), pos held within the file. No position
 *     follows by itself (no threads). Calls for a url not playing answer nothing.
 *   - every other native method of RtcEngineImpl (120 in all) and RtcChannelImpl (54) answers
 *     success (0, 0L, or NULL for a String) and calls nothing back.
 *
 * Every jstring argument may be NULL. Build (the library must be on java.library.path):
 *   gcc -shared -fPIC -O2 -Wall -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       gardavex_rtc_jni.c -o libgardavex_rtc_jni.so -lz
 */
#define _POSIX_C_SOURCE 200809L  /* strdup, mkdir */

#include <jni.h>
#include <zlib.h>

#include <limits.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/types.h>
#include <time.h>

/* ------------------------------------------------------------------------------------------ */
/* Callback descriptors, as in RtcEngineListenerProxy.                                          */

#define STR "Ljava/lang/String;"
#define SIG_JOIN_SUCCESS "(" STR STR ")V"                          /* channelId, uid */
#define SIG_DOC_ADDR "(" STR STR ")V"                              /* hosts (JSON array), serial */
#define SIG_SERVER_TIME "(J)V"                                     /* seconds */
#define SIG_HISTORY_READY "()V"
#define SIG_CHAT "(" STR STR STR ")V"                              /* fromId, text, extraData */
#define SIG_SET_PROPERTY "(" STR STR STR ")V"                      /* uid, fromId, properties */
#define SIG_PUB_MSG "(" STR STR STR STR STR STR STR "JJ" STR "Z)V" /* see notify_pub_msg */
#define SIG_DEL_MSG "(" STR STR STR STR STR STR "JJ" STR ")V"      /* see nativeDelMsg */
#define SIG_LEAVE "(Lgardavex/rtc/Structs$RtcStats;)V"
#define SIG_DECOMPRESS "(" STR "Z)V"                               /* inputFileName, success */
#define SIG_AV_STATUS "(" STR "I" STR "I" STR ")V"               /* uid, type, url, status, attributes */
#define SIG_AV_POSITION "(" STR "I" STR "J)V"                      /* uid, type, url, position */

#define LIBRARY_FILE_MS 60000

/* The document host, a name of stubs/server/hosts, where the stand-in server serves page files. */
#define DOC_HOSTS "[\"doccdn-ws.example\"]"

#define RTC_STATS_CLASS "gardavex/rtc/Structs$RtcStats"
#define RTC_STATS_INIT "(JJJJJJJIIIIIIIIID)V"

/* ------------------------------------------------------------------------------------------ */
/* State. All of it is touched on the main thread only (the Java side hops there before calling
 * these natives), except g_listener, which nativeDecompress reads from a worker thread.       */

static jobject g_listener;       /* global ref to the RtcEngineListenerProxy, or NULL */
static int g_joined;
static jstring g_channel;        /* global refs, as passed to nativeJoinChannel (may be NULL) */
static jstring g_uid;
static char *g_uid_utf;          /* the same uid as a C string, for comparing targets */
static time_t g_join_time;
static jlong g_seq;              /* last seq handed out */

/* A pubMsg sent with save set, replayed as history on the next join. */
struct saved_msg {
    struct saved_msg *next;
    char *id_utf;                /* for delMsg lookup; NULL if the id was NULL */
    jstring id, name, from, to, data, assoc_uid, assoc_msg, ext; /* global refs or NULL */
    jlong ts, seq;
};
static struct saved_msg *g_saved;  /* oldest first */
static char *g_saved_channel;      /* the channel the saved messages belong to */

/* A file playing from the room's library. */
struct av_file {
    struct av_file *next;
    char *url_utf;
    jstring url, attributes;     /* global refs; attributes as reported, with the duration */
    jlong duration;
};
static struct av_file *g_av_files;

/* ------------------------------------------------------------------------------------------ */
/* Small helpers.                                                                                */

static jstring keep(JNIEnv *env, jstring s)
{
    return s ? (jstring)(*env)->NewGlobalRef(env, s) : NULL;
}

static void drop(JNIEnv *env, jstring *ref)
{
    if (*ref)
        (*env)->DeleteGlobalRef(env, *ref);
    *ref = NULL;
}

/* malloc'ed modified-UTF-8 copy of s, or NULL if s is NULL or memory runs out. */
static char *utf_dup(JNIEnv *env, jstring s)
{
    const char *chars;
    char *copy;

    if (!s || !(chars = (*env)->GetStringUTFChars(env, s, NULL)))
        return NULL;
    copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static int same(const char *a, const char *b)
{
    return a && b && strcmp(a, b) == 0;
}

/* Whether a message to `to` reaches this client: "__all" or its own uid. With history set,
 * "__allExceptSender" counts too, because by then the client is a newcomer to the room. */
static int reaches_me(JNIEnv *env, jstring to, int history)
{
    char *t = utf_dup(env, to);
    int yes = same(t, "__all") || same(t, g_uid_utf) || (history && same(t, "__allExceptSender"));

    free(t);
    return yes;
}

/* Calls listener.<method><sig>(...) (a void method). Returns 0 if there is no listener or a
 * Java exception is pending; the exception is left for the Java caller to see. */
static int notify(JNIEnv *env, const char *method, const char *sig, ...)
{
    jclass cls;
    jmethodID mid;
    va_list args;

    if (!g_listener || (*env)->ExceptionCheck(env))
        return 0;
    cls = (*env)->GetObjectClass(env, g_listener);
    mid = (*env)->GetMethodID(env, cls, method, sig);
    (*env)->DeleteLocalRef(env, cls);
    if (!mid)
        return 0;  /* NoSuchMethodError is pending */
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, g_listener, mid, args);
    va_end(args);
    return !(*env)->ExceptionCheck(env);
}

static void notify_pub_msg(JNIEnv *env, const struct saved_msg *m, jboolean history)
{
    notify(env, "onPubMsg", SIG_PUB_MSG, m->id, m->name, m->from, m->to, m->data, m->assoc_uid,
           m->assoc_msg, m->ts, m->seq, m->ext, history);
}

static void free_saved(JNIEnv *env, struct saved_msg *m)
{
    drop(env, &m->id);
    drop(env, &m->name);
    drop(env, &m->from);
    drop(env, &m->to);
    drop(env, &m->data);
    drop(env, &m->assoc_uid);
    drop(env, &m->assoc_msg);
    drop(env, &m->ext);
    free(m->id_utf);
    free(m);
}

/* Removes the saved message with this id, if any. */
static void forget_msg(JNIEnv *env, const char *id)
{
    struct saved_msg **p, *m;

    for (p = &g_saved; (m = *p) != NULL; p = &m->next) {
        if (same(m->id_utf, id)) {
            *p = m->next;
            free_saved(env, m);
            return;
        }
    }
}

static void forget_all(JNIEnv *env)
{
    while (g_saved) {
        struct saved_msg *m = g_saved;
        g_saved = m->next;
        free_saved(env, m);
    }
}

/* Appends a message; one with the same id replaces the older one. */
static void save_msg(JNIEnv *env, const struct saved_msg *src)
{
    struct saved_msg *m = calloc(1, sizeof *m), **tail;

    if (!m)
        return;
    m->id_utf = utf_dup(env, src->id);
    if (m->id_utf)
        forget_msg(env, m->id_utf);
    m->id = keep(env, src->id);
    m->name = keep(env, src->name);
    m->from = keep(env, src->from);
    m->to = keep(env, src->to);
    m->data = keep(env, src->data);
    m->assoc_uid = keep(env, src->assoc_uid);
    m->assoc_msg = keep(env, src->assoc_msg);
    m->ext = keep(env, src->ext);
    m->ts = src->ts;
    m->seq = src->seq;
    for (tail = &g_saved; *tail; tail = &(*tail)->next)
        ;
    *tail = m;
}

static struct av_file **find_av_file(JNIEnv *env, jstring url)
{
    char *u = utf_dup(env, url);
    struct av_file **p;

    for (p = &g_av_files; *p && !same((*p)->url_utf, u); p = &(*p)->next)
        ;
    free(u);
    return p;
}

static void forget_av_file(JNIEnv *env, struct av_file **p)
{
    struct av_file *f = *p;

    *p = f->next;
    drop(env, &f->url);
    drop(env, &f->attributes);
    free(f->url_utf);
    free(f);
}

static void notify_av_status(JNIEnv *env, const struct av_file *f, jint status)
{
    notify(env, "onAVFileFromLibraryStatus", SIG_AV_STATUS, g_uid, (jint)0, f->url, status,
           f->attributes);
}

static void forget_channel(JNIEnv *env)
{
    while (g_av_files)
        forget_av_file(env, &g_av_files);
    drop(env, &g_channel);
    drop(env, &g_uid);
    free(g_uid_utf);
    g_uid_utf = NULL;
    g_joined = 0;
}

/* A Structs.RtcStats with the time in the channel and zeros elsewhere, or NULL. */
static jobject make_rtc_stats(JNIEnv *env, jlong duration)
{
    jclass cls = (*env)->FindClass(env, RTC_STATS_CLASS);
    jmethodID init;
    jobject stats = NULL;

    if (!cls) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    init = (*env)->GetMethodID(env, cls, "<init>", RTC_STATS_INIT);
    if (init)
        stats = (*env)->NewObject(env, cls, init, duration, (jlong)0, (jlong)0, (jlong)0,
                                  (jlong)0, (jlong)0, (jlong)0, (jint)0, (jint)0, (jint)0, (jint)0,
                                  (jint)0, (jint)0, (jint)0, (jint)0, (jint)0, (jdouble)0);
    if (!stats)
        (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, cls);
    return stats;
}

/* ------------------------------------------------------------------------------------------ */
/* Zip extraction for nativeDecompress: central directory, then each entry's local header.
 * Stored (0) and deflate (8) entries; no encryption, no zip64. Returns 0 on success.          */

static unsigned rd16(const unsigned char *p)
{
    return p[0] | (unsigned)p[1] << 8;
}

static unsigned long rd32(const unsigned char *p)
{
    return p[0] | (unsigned long)p[1] << 8 | (unsigned long)p[2] << 16 | (unsigned long)p[3] << 24;
}

static int seek_to(FILE *f, unsigned long off)
{
    return off > LONG_MAX ? -1 : fseek(f, (long)off, SEEK_SET);
}

/* mkdir -p */
static int make_dirs(const char *path)
{
    char *p = strdup(path), *s;
    struct stat st;
    int rc;

    if (!p || !*p) {
        free(p);
        return -1;
    }
    for (s = p + 1; *s; s++) {
        if (*s == '/') {
            *s = '\0';
            mkdir(p, 0755);
            *s = '/';
        }
    }
    mkdir(p, 0755);
    rc = stat(p, &st) == 0 && S_ISDIR(st.st_mode) ? 0 : -1;
    free(p);
    return rc;
}

/* Turns '\' into '/' and refuses empty and absolute names and ".." components. */
static int safe_name(char *name)
{
    char *s, *part, *slash;

    for (s = name; *s; s++)
        if (*s == '\\')
            *s = '/';
    if (name[0] == '\0' || name[0] == '/')
        return 0;
    for (part = name;; part = slash + 1) {
        slash = strchr(part, '/');
        if (part[0] == '.' && part[1] == '.' && (part[2] == '/' || part[2] == '\0'))
            return 0;
        if (!slash)
            return 1;
    }
}

/* Copies or inflates csize bytes from f (positioned at the data) into the file `path`. */
static int extract_entry(FILE *f, unsigned method, unsigned long csize, unsigned long usize,
                         unsigned long crc, const char *path)
{
    unsigned char in[16384], out[16384];
    FILE *o = fopen(path, "wb");
    unsigned long left = csize, total = 0, sum = crc32(0L, Z_NULL, 0);
    int ok = 0;

    if (!o)
        return -1;
    if (method == 0) {
        while (left > 0) {
            size_t n = left < sizeof in ? left : sizeof in;
            if (fread(in, 1, n, f) != n || fwrite(in, 1, n, o) != n)
                break;
            sum = crc32(sum, in, (uInt)n);
            total += n;
            left -= n;
        }
        ok = left == 0;
    } else if (method == 8) {
        z_stream zs;
        int zr = Z_OK;

        memset(&zs, 0, sizeof zs);
        if (inflateInit2(&zs, -MAX_WBITS) == Z_OK) {  /* raw deflate */
            do {
                if (zs.avail_in == 0 && left > 0) {
                    size_t n = left < sizeof in ? left : sizeof in;
                    if (fread(in, 1, n, f) != n)
                        break;
                    left -= n;
                    zs.next_in = in;
                    zs.avail_in = (uInt)n;
                }
                zs.next_out = out;
                zs.avail_out = sizeof out;
                zr = inflate(&zs, Z_NO_FLUSH);
                if (zr != Z_OK && zr != Z_STREAM_END)
                    break;  /* corrupt or truncated data */
                if (fwrite(out, 1, sizeof out - zs.avail_out, o) != sizeof out - zs.avail_out)
                    break;
                sum = crc32(sum, out, (uInt)(sizeof out - zs.avail_out));
                total += sizeof out - zs.avail_out;
            } while (zr != Z_STREAM_END);
            ok = zr == Z_STREAM_END;
            inflateEnd(&zs);
        }
    }
    if (fclose(o) != 0)
        ok = 0;
    ok = ok && total == usize && sum == crc;
    if (!ok)
        remove(path);
    return ok ? 0 : -1;
}

#define TAIL_MAX (22 + 65535L)  /* end of central directory record + longest comment */

static int unzip_file(const char *zip, const char *dir)
{
    unsigned char *tail = malloc(TAIL_MAX), h[46];
    unsigned long cd_off, pos, entries, i;
    long size, n, k;
    int rc = -1;
    FILE *f = tail ? fopen(zip, "rb") : NULL;

    if (!f) {
        free(tail);
        return -1;
    }
    /* Find the end of central directory record, scanning back from the end of the file. */
    if (fseek(f, 0, SEEK_END) != 0 || (size = ftell(f)) < 22)
        goto out;
    n = size < TAIL_MAX ? size : TAIL_MAX;
    if (fseek(f, size - n, SEEK_SET) != 0 || fread(tail, 1, (size_t)n, f) != (size_t)n)
        goto out;
    for (k = n - 22; k >= 0 && rd32(tail + k) != 0x06054b50UL; k--)
        ;
    if (k < 0)
        goto out;
    entries = rd16(tail + k + 10);
    cd_off = rd32(tail + k + 16);
    if (entries == 0xFFFF || cd_off == 0xFFFFFFFFUL || make_dirs(dir) != 0)
        goto out;  /* zip64 */

    for (i = 0, pos = cd_off; i < entries; i++) {
        unsigned flags, method, name_len;
        unsigned long crc, csize, usize, local;
        char *name, *path;
        int ok;

        if (seek_to(f, pos) != 0 || fread(h, 1, 46, f) != 46 || rd32(h) != 0x02014b50UL)
            goto out;
        flags = rd16(h + 8);
        method = rd16(h + 10);
        crc = rd32(h + 16);
        csize = rd32(h + 20);
        usize = rd32(h + 24);
        name_len = rd16(h + 28);
        local = rd32(h + 42);
        pos += 46 + name_len + rd16(h + 30) + rd16(h + 32);

        if (!(name = malloc(name_len + 1)))
            goto out;
        ok = fread(name, 1, name_len, f) == name_len;
        name[name_len] = '\0';
        ok = ok && !(flags & 1) && safe_name(name);  /* bit 0: encrypted */
        path = ok ? malloc(strlen(dir) + strlen(name) + 2) : NULL;
        if (path) {
            char *slash;

            sprintf(path, "%s/%s", dir, name);
            slash = strrchr(path, '/');
            if (slash[1] == '\0') {                   /* a directory entry */
                ok = make_dirs(path) == 0;
            } else {
                *slash = '\0';
                ok = make_dirs(path) == 0;
                *slash = '/';
                /* The data follows the local header, whose name and extra field lengths can
                 * differ from the central directory's. */
                ok = ok && seek_to(f, local) == 0 && fread(h, 1, 30, f) == 30
                     && rd32(h) == 0x04034b50UL
                     && seek_to(f, local + 30 + rd16(h + 26) + rd16(h + 28)) == 0
                     && extract_entry(f, method, csize, usize, crc, path) == 0;
            }
        }
        free(path);
        free(name);
        if (!ok)
            goto out;
    }
    rc = 0;
out:
    fclose(f);
    free(tail);
    return rc;
}

/* ------------------------------------------------------------------------------------------ */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}

#define ENGINE(name) JNIEXPORT jint JNICALL Java_gardavex_rtc_RtcEngineImpl_native##name
#define ENGINE_LONG(name) JNIEXPORT jlong JNICALL Java_gardavex_rtc_RtcEngineImpl_native##name
#define CHANNEL(name) JNIEXPORT jint JNICALL Java_gardavex_rtc_RtcChannelImpl_native##name
#define CHANNEL_LONG(name) JNIEXPORT jlong JNICALL Java_gardavex_rtc_RtcChannelImpl_native##name
#define CHANNEL_STRING(name) JNIEXPORT jstring JNICALL Java_gardavex_rtc_RtcChannelImpl_native##name
#define ARGS JNIEnv *env, jobject self
#define CH_ARGS JNIEnv *env, jobject self, jlong handle
#define OK { return 0; }

/* ------------------------------------------------------------------------------------------ */
/* RtcEngineImpl: the natives with behaviour.                                                  */

ENGINE(InitEngine)(ARGS, jobject l, jobject yl, jstring configs, jstring appId, jint initFlags)
{
    if (g_listener)
        (*env)->DeleteGlobalRef(env, g_listener);
    g_listener = l ? (*env)->NewGlobalRef(env, l) : NULL;
    return 0;
}

ENGINE(ReleaseEngine)(ARGS)
{
    /* The saved messages belong to the room, which outlives the engine. */
    forget_channel(env);
    if (g_listener)
        (*env)->DeleteGlobalRef(env, g_listener);
    g_listener = NULL;
    return 0;
}

ENGINE(JoinChannel)(ARGS, jstring channelId, jstring uid, jstring token, jstring properties,
                    jboolean autoSubscribeAudio, jboolean autoSubscribeVideo,
                    jboolean publishLocalAudio, jboolean publishLocalVideo)
{
    char *channel = utf_dup(env, channelId);
    struct saved_msg *m;
    jstring hosts;

    forget_channel(env);
    if (same(channel, g_saved_channel)) {
        free(channel);
    } else {  /* another room: its history starts empty */
        forget_all(env);
        free(g_saved_channel);
        g_saved_channel = channel;
    }
    g_channel = keep(env, channelId);
    g_uid = keep(env, uid);
    g_uid_utf = utf_dup(env, uid);
    g_join_time = time(NULL);
    g_joined = 1;

    notify(env, "onJoinChannelSuccess", SIG_JOIN_SUCCESS, channelId, uid);
    if ((hosts = (*env)->NewStringUTF(env, DOC_HOSTS)) != NULL) {
        notify(env, "onDocAddr", SIG_DOC_ADDR, hosts, channelId);
        (*env)->DeleteLocalRef(env, hosts);
    }
    notify(env, "onServerTime", SIG_SERVER_TIME, (jlong)time(NULL));
    for (m = g_saved; m && !(*env)->ExceptionCheck(env); m = m->next)
        if (reaches_me(env, m->to, 1))
            notify_pub_msg(env, m, JNI_TRUE);
    notify(env, "onHistoryDataReady", SIG_HISTORY_READY);
    return 0;
}

ENGINE(LeaveChannel)(ARGS)
{
    jobject stats = make_rtc_stats(env, g_joined ? (jlong)(time(NULL) - g_join_time) : 0);

    forget_channel(env);
    notify(env, "onLeaveChannel", SIG_LEAVE, stats);
    if (stats)
        (*env)->DeleteLocalRef(env, stats);
    return 0;
}

/* A chat reaches this client as any message does, or, sent to another peer with "isToSender"
 * set in its extra data, as the sender's copy. */
ENGINE(SendChatMsg)(ARGS, jstring toId, jstring message, jstring extraData)
{
    char *extra = utf_dup(env, extraData);
    int to_sender = extra && strstr(extra, "\"isToSender\":true");

    free(extra);
    if (g_joined && (reaches_me(env, toId, 0) || to_sender))
        notify(env, "onChatMessageArrival", SIG_CHAT, g_uid, message, extraData);
    return 0;
}

ENGINE(PubMsg)(ARGS, jstring msgId, jstring msgName, jstring toId, jstring data,
               jstring associatedUserId, jstring associatedMsgId, jboolean save,
               jstring extendInfo)
{
    struct saved_msg m;

    if (!g_joined)
        return 0;
    memset(&m, 0, sizeof m);
    m.id = msgId;
    m.name = msgName;
    m.from = g_uid;
    m.to = toId;
    m.data = data;
    m.assoc_uid = associatedUserId;
    m.assoc_msg = associatedMsgId;
    m.ext = extendInfo;
    m.ts = (jlong)time(NULL);
    m.seq = ++g_seq;
    if (save)
        save_msg(env, &m);
    if (reaches_me(env, toId, 0))
        notify_pub_msg(env, &m, JNI_FALSE);
    return 0;
}

ENGINE(DelMsg)(ARGS, jstring msgId, jstring msgName, jstring toId, jstring data)
{
    char *id;
    jstring empty;

    if (!g_joined)
        return 0;
    id = utf_dup(env, msgId);
    if (id)
        forget_msg(env, id);
    free(id);
    if (reaches_me(env, toId, 0) && (empty = (*env)->NewStringUTF(env, "")) != NULL) {
        /* onDelMsg has no data parameter. The data goes into associatedUserId (the slot the
         * app's RoomSession calls "data") and into extraData (SharePadMgr.handleDelMsg reads the
         * board data from there); associatedMsgId is empty. */
        notify(env, "onDelMsg", SIG_DEL_MSG, msgId, msgName, g_uid, toId, data, empty,
               (jlong)time(NULL), ++g_seq, data);
        (*env)->DeleteLocalRef(env, empty);
    }
    return 0;
}

ENGINE(SetProperty)(ARGS, jstring uid, jstring tellWhom, jstring properties)
{
    if (g_joined && reaches_me(env, tellWhom, 0))
        notify(env, "onSetProperty", SIG_SET_PROPERTY, uid, g_uid, properties);
    return 0;
}

ENGINE(Decompress)(ARGS, jstring inputPath, jstring outputPath)
{
    char *in = utf_dup(env, inputPath), *out = utf_dup(env, outputPath);
    int ok = in && out && unzip_file(in, out) == 0;

    free(in);
    free(out);
    notify(env, "onDecompressFinished", SIG_DECOMPRESS, inputPath, ok ? JNI_TRUE : JNI_FALSE);
    return 0;
}

/* The attributes JSON object with "duration" added when it has none (the file's length). */
static jstring with_duration(JNIEnv *env, jstring attributes, jlong *duration)
{
    char *a = utf_dup(env, attributes), *key, *out, *end;
    jstring result;

    if (!a || !(end = strrchr(a, '}'))) {
        free(a);
        return NULL;
    }
    if ((key = strstr(a, "\"duration\":")) != NULL) {
        *duration = strtoll(key + 11, NULL, 10);
        free(a);
        return (jstring)(*env)->NewLocalRef(env, attributes);
    }
    *duration = LIBRARY_FILE_MS;
    out = malloc(strlen(a) + 32);
    if (!out) {
        free(a);
        return NULL;
    }
    *end = '\0';
    sprintf(out, "%s%s\"duration\":%d}", a, strchr(a, ':') ? "," : "", LIBRARY_FILE_MS);
    result = (*env)->NewStringUTF(env, out);
    free(out);
    free(a);
    return result;
}

ENGINE(PlayAVFileFromLibrary)(ARGS, jstring url, jstring attributes)
{
    struct av_file **p, *f;
    jstring attrs;
    jlong duration;

    if (!g_joined || !url || !(attrs = with_duration(env, attributes, &duration)))
        return 0;
    if (*(p = find_av_file(env, url)))
        forget_av_file(env, p);
    if ((f = calloc(1, sizeof *f)) != NULL) {
        f->url_utf = utf_dup(env, url);
        f->url = keep(env, url);
        f->attributes = keep(env, attrs);
        f->duration = duration;
        f->next = g_av_files;
        g_av_files = f;
        notify_av_status(env, f, 0);
        notify(env, "onAVFileFromLibraryPosition", SIG_AV_POSITION, g_uid, (jint)0, f->url, (jlong)0);
    }
    (*env)->DeleteLocalRef(env, attrs);
    return 0;
}

ENGINE(PauseAVFileFromLibrary)(ARGS, jstring url, jboolean pause)
{
    struct av_file *f = *find_av_file(env, url);

    if (f)
        notify_av_status(env, f, pause ? 9 : 10);
    return 0;
}

ENGINE(SeekAVFileFromLibrary)(ARGS, jstring url, jlong pos)
{
    struct av_file *f = *find_av_file(env, url);

    if (f)
        notify(env, "onAVFileFromLibraryPosition", SIG_AV_POSITION, g_uid, (jint)0, f->url,
               pos < 0 ? (jlong)0 : pos > f->duration ? f->duration : pos);
    return 0;
}

ENGINE(UnplayAVFileFromLibrary)(ARGS, jstring url)
{
    struct av_file **p = find_av_file(env, url);

    if (*p) {
        notify_av_status(env, *p, 4);
        forget_av_file(env, p);
    }
    return 0;
}

/* ------------------------------------------------------------------------------------------ */
/* RtcEngineImpl: everything else answers success and calls nothing back.                      */

ENGINE(AddPublishStreamUrl)(ARGS, jstring url) OK
ENGINE(AdjustPlaybackSignalVolume)(ARGS, jint volume) OK
ENGINE(AdjustRecordingSignalVolume)(ARGS, jint volume) OK
ENGINE(AdjustUserPlaybackSignalVolume)(ARGS, jstring userId, jint volume) OK
ENGINE(CorrectCameraKeystoning)(ARGS, jstring cameraId, jfloat fromX, jfloat fromY, jfloat toX, jfloat toY) OK
ENGINE(CreateChannel)(ARGS, jstring channelId, jobject channel, jobject proxy) OK
ENGINE(EnableAudio)(ARGS, jboolean enable) OK
ENGINE(EnableAudioVolumeIndication)(ARGS, jint interval) OK
ENGINE(EnableDeepLearningDenoise)(ARGS, jboolean enable) OK
ENGINE(EnableDualStreamMode)(ARGS, jboolean enabled) OK
ENGINE(EnableInEarMonitoring)(ARGS, jboolean enable) OK
ENGINE(EnableLocalAudio)(ARGS, jboolean enable) OK
ENGINE(EnableLocalVideo)(ARGS, jstring cameraId, jboolean enable) OK
ENGINE(EnableMultiCamera)(ARGS, jboolean enableMulticamera) OK
ENGINE(EnableSoundPositionIndication)(ARGS, jboolean enable) OK
ENGINE(EnableVideo)(ARGS, jboolean enable) OK
ENGINE(EventReport)(ARGS, jstring event) OK
ENGINE(EvictUser)(ARGS, jstring uid, jint reason) OK
ENGINE(GetConnectionState)(ARGS) OK
ENGINE(GetEffectsVolume)(ARGS) OK
ENGINE_LONG(GetMovieCurrentPosition)(ARGS, jstring mediaFile) OK
ENGINE(GetMovieInfo)(ARGS, jstring mediaFile, jobject info) OK
ENGINE_LONG(GetNativeHandle)(ARGS) OK
ENGINE(LogMessage)(ARGS, jint level, jstring message, jstring file, jint line) OK
ENGINE(MuteAllRemoteAudioStreams)(ARGS, jboolean muted) OK
ENGINE(MuteAllRemoteVideoStreams)(ARGS, jboolean muted) OK
ENGINE(MuteLocalAudioStream)(ARGS, jboolean muted) OK
ENGINE(MuteLocalVideoStream)(ARGS, jstring cameraId, jboolean muted) OK
ENGINE(MuteRemoteAudioStream)(ARGS, jstring uid, jboolean muted) OK
ENGINE(MuteRemoteVideoByStream)(ARGS, jstring streamId, jboolean muted) OK
ENGINE(MuteRemoteVideoStream)(ARGS, jstring uid, jboolean muted) OK
ENGINE(NotifyEarPhonePlugged)(ARGS, jboolean plugged) OK
ENGINE(PauseAllEffects)(ARGS) OK
ENGINE(PauseEffect)(ARGS, jint soundId) OK
ENGINE(PausePlayingMovie)(ARGS, jstring mediaFile, jboolean pause) OK
ENGINE(PauseServerRecord)(ARGS) OK
ENGINE(PlayEffect)(ARGS, jint soundId, jstring url, jint loopCount, jdouble pitch, jdouble pan, jint gain, jboolean toPublish, jlong startPos, jlong stopPos) OK
ENGINE(PreloadEffect)(ARGS, jint soundId, jstring url) OK
ENGINE(PublishStream)(ARGS, jstring cameraId) OK
ENGINE(PublishStreamTo)(ARGS, jstring cameraId, jstring to) OK
ENGINE(PullPlaybackAudioFrame)(ARGS, jbyteArray data) OK
ENGINE(PushSourceAudioFrame)(ARGS, jbyteArray data) OK
ENGINE(PushVideoFrame)(ARGS, jstring cameraId, jobject frame, jboolean publishing) OK
ENGINE(RemovePublishStreamUrl)(ARGS, jstring url) OK
ENGINE(RenewToken)(ARGS, jstring token) OK
ENGINE(ResetCameraKeystoning)(ARGS, jstring cameraId) OK
ENGINE(ResumeAllEffects)(ARGS) OK
ENGINE(ResumeEffect)(ARGS, jint soundId) OK
ENGINE(ResumeServerRecord)(ARGS) OK
ENGINE(SendStreamMessage)(ARGS, jbyteArray data) OK
ENGINE(SendTranslateMsg)(ARGS, jstring message, jstring fromTranslateLanguage) OK
ENGINE(SetAudioEffectPreset)(ARGS, jint preset) OK
ENGINE(SetAudioQuality)(ARGS, jint quality) OK
ENGINE(SetBeautyEffectOptions)(ARGS, jstring cameraId, jboolean enable, jobject options) OK
ENGINE(SetCameraFlipMode)(ARGS, jstring cameraId, jboolean horizontalFlip, jboolean verticalFlip) OK
ENGINE(SetChannelProfile)(ARGS, jint profile) OK
ENGINE(SetClientRole)(ARGS, jint role) OK
ENGINE(SetDeviceInfo)(ARGS, jstring sdk, jstring ver, jstring os_ver, jstring manufacturer, jstring model, jstring device, jstring cpu, jstring resPath, jstring workPath, jstring packName) OK
ENGINE(SetEffectsVolume)(ARGS, jint volume) OK
ENGINE(SetExternalAudioSinkParameters)(ARGS, jint sampleRate, jint samplesPerCall) OK
ENGINE(SetExternalAudioSourceParameters)(ARGS, jint sampleRate, jint samplesPerCall) OK
ENGINE(SetInEarMonitoringVolume)(ARGS, jint volume) OK
ENGINE(SetLiveTranscoding)(ARGS, jstring json) OK
ENGINE(SetLocalPublishFallbackOption)(ARGS, jint option) OK
ENGINE(SetLocalVoiceEqualization)(ARGS, jint bandFrequency, jint bandGain) OK
ENGINE(SetLocalVoicePitch)(ARGS, jdouble pitch) OK
ENGINE(SetLocalVoiceReverb)(ARGS, jint reverb, jdouble level) OK
ENGINE(SetMoviePosition)(ARGS, jstring mediaFile, jlong pos) OK
ENGINE(SetPlaybackAudioFrameParameters)(ARGS, jint sampleRate, jint channel, jint mode) OK
ENGINE(SetPlayoutVolumeRatio)(ARGS, jfloat ratio) OK
ENGINE(SetPublishStreamInfo)(ARGS, jstring streamInfo, jstring cameraId) OK
ENGINE(SetPublishedStreamTo)(ARGS, jstring cameraId, jstring to) OK
ENGINE(SetRecordingAudioFrameParameters)(ARGS, jint sampleRate, jint channel, jint mode) OK
ENGINE(SetRemoteDefaultVideoStreamType)(ARGS, jint type) OK
ENGINE(SetRemoteSubscribeFallbackOption)(ARGS, jint option) OK
ENGINE(SetRemoteVideoStreamType)(ARGS, jstring uid, jint streamType) OK
ENGINE(SetRemoteVoicePosition)(ARGS, jstring uid, jdouble pan, jdouble gain) OK
ENGINE(SetSdkLogFile)(ARGS, jstring file) OK
ENGINE(SetSdkLogLevel)(ARGS, jint level) OK
ENGINE(SetTranslatorLanguage)(ARGS, jstring uid, jstring language) OK
ENGINE(SetVideoEffectOptions)(ARGS, jboolean enable, jfloat sharpLevel, jfloat thinFaceLevel, jfloat bigEyesLevel, jint sticker, jstring sourceID) OK
ENGINE(SetVideoEncoderConfiguration)(ARGS, jstring cameraId, jint w, jint h, jint f, jint mode) OK
ENGINE(SetVolumeOfEffect)(ARGS, jint soundId, jint volume) OK
ENGINE(StartChannelMediaRelay)(ARGS, jstring configuration) OK
ENGINE(StartEchoTest)(ARGS, jint intervalInSeconds) OK
ENGINE(StartLastmileProbeTest)(ARGS, jobject config) OK
ENGINE(StartPlayingAllRemoteVideo)(ARGS) OK
ENGINE(StartPlayingMovie)(ARGS, jstring mediaFile, jboolean toPublish, jboolean cycle, jboolean paused) OK
ENGINE(StartPlayingRemoteVideo)(ARGS, jstring streamId) OK
ENGINE(StartRecordingVoiceClip)(ARGS, jstring file, jint length, jint type) OK
ENGINE(StartServerRecord)(ARGS) OK
ENGINE(StopAllEffects)(ARGS) OK
ENGINE(StopChannelMediaRelay)(ARGS) OK
ENGINE(StopEchoTest)(ARGS) OK
ENGINE(StopEffect)(ARGS, jint soundId) OK
ENGINE(StopLastmileProbeTest)(ARGS) OK
ENGINE(StopPlayingAllRemoteVideo)(ARGS) OK
ENGINE(StopPlayingMovie)(ARGS, jstring mediaFile) OK
ENGINE(StopPlayingRemoteVideo)(ARGS, jstring streamId) OK
ENGINE(StopRecordingVoiceClip)(ARGS, jstring file) OK
ENGINE(StopServerRecord)(ARGS) OK
ENGINE(SubscribeStream)(ARGS, jstring streamId) OK
ENGINE(TranslateWavFileToText)(ARGS, jstring file) OK
ENGINE(UnloadEffect)(ARGS, jint soundId) OK
ENGINE(UnpublishStream)(ARGS, jstring cameraId) OK
ENGINE(UnsubscribeStream)(ARGS, jstring streamId) OK
ENGINE(UpdateChannelMediaRelay)(ARGS, jstring configuration) OK

/* ------------------------------------------------------------------------------------------ */
/* RtcChannelImpl: nothing in the app creates a channel, so all of these just answer success.  */

CHANNEL(JoinChannel)(CH_ARGS, jstring token, jstring info, jstring uid, jboolean autoSubScribeAudio, jboolean autoSubScribeVideo, jboolean publishLocalAudio, jboolean publishLocalVideo) OK
CHANNEL(LeaveChannel)(CH_ARGS) OK
CHANNEL_STRING(GetChannelID)(CH_ARGS) { return NULL; }
CHANNEL(GetConnectionState)(CH_ARGS) OK
CHANNEL(RenewToken)(CH_ARGS, jstring token) OK
CHANNEL(Release)(CH_ARGS) OK
CHANNEL(SendChatMsg)(CH_ARGS, jstring peerId, jstring message, jstring extraStr) OK
CHANNEL(EnableMultiStream)(CH_ARGS, jboolean enabled) OK
CHANNEL(SetClientRole)(CH_ARGS, jint role) OK
CHANNEL(Publish)(CH_ARGS, jstring name) OK
CHANNEL(Unpublish)(CH_ARGS, jstring name) OK
CHANNEL(Subscribe)(CH_ARGS, jstring name) OK
CHANNEL(Unsubscribe)(CH_ARGS, jstring name) OK
CHANNEL(PubMsg)(CH_ARGS, jstring msgId, jstring msgName, jstring toId, jstring data, jstring associatedUserId, jstring associatedMsgId, jboolean save, jstring extendInfo) OK
CHANNEL(DelMsg)(CH_ARGS, jstring msgId, jstring msgName, jstring toId, jstring data) OK
CHANNEL(MuteRemoteAudioStream)(CH_ARGS, jstring recorderId, jboolean muted) OK
CHANNEL(MuteAllRemoteAudioStreams)(CH_ARGS, jboolean muted) OK
CHANNEL(MuteRemoteVideoStream)(CH_ARGS, jstring recorderId, jboolean muted) OK
CHANNEL(MuteRemoteVideoByStream)(CH_ARGS, jstring streamId, jboolean muted) OK
CHANNEL(MuteAllRemoteVideoStreams)(CH_ARGS, jboolean muted) OK
CHANNEL(SetPublishStreamInfo)(CH_ARGS, jstring streamInfo, jstring deviceID) OK
CHANNEL(SetLiveTranscoding)(CH_ARGS, jstring transcoding) OK
CHANNEL(StartChannelMediaRelay)(CH_ARGS, jstring config) OK
CHANNEL(UpdateChannelMediaRelay)(CH_ARGS, jstring config) OK
CHANNEL(StopChannelMediaRelay)(CH_ARGS) OK
CHANNEL(SetProperty)(CH_ARGS, jstring uid, jstring tellWhom, jstring properties) OK
CHANNEL(StartPlayingMovie)(CH_ARGS, jstring movieFilePath, jboolean loopback, jboolean cycle, jboolean paused) OK
CHANNEL(StopPlayingMovie)(CH_ARGS, jstring movieFilePath) OK
CHANNEL(SetMoviePosition)(CH_ARGS, jstring movieFilePath, jlong position) OK
CHANNEL(AddPublishStreamUrl)(CH_ARGS, jstring publishUrl) OK
CHANNEL(RemovePublishStreamUrl)(CH_ARGS, jstring publishUrl) OK
CHANNEL(PausePlayingMovie)(CH_ARGS, jstring movieFilePath, jboolean paused) OK
CHANNEL(AdjustUserPlaybackSignalVolume)(CH_ARGS, jstring recorderId, jint volume) OK
CHANNEL_LONG(GetMovieCurrentPosition)(CH_ARGS, jstring movieFilePath) OK
CHANNEL(GetMovieInfo)(CH_ARGS, jstring movieFilePath, jobject info) OK
CHANNEL(EvictUser)(CH_ARGS, jstring user, jint reason) OK
CHANNEL(SendTranslateMsg)(CH_ARGS, jstring message, jstring language) OK
CHANNEL(SetTranslatorLanguage)(CH_ARGS, jstring recorderId, jstring language) OK
CHANNEL(PlayAVFileFromLibrary)(CH_ARGS, jstring url, jstring attributes) OK
CHANNEL(PauseAVFileFromLibrary)(CH_ARGS, jstring fileID, jboolean paused) OK
CHANNEL(SeekAVFileFromLibrary)(CH_ARGS, jstring fileID, jlong pos) OK
CHANNEL(UnplayAVFileFromLibrary)(CH_ARGS, jstring fileID) OK
CHANNEL(PreloadEffect)(CH_ARGS, jint soundId, jstring filepath) OK
CHANNEL(PlayEffect)(CH_ARGS, jint soundId, jstring filepath, jint loopCount, jint pitch, jboolean publish, jlong startPos, jlong frames) OK
CHANNEL(SetEffectsVolume)(CH_ARGS, jint volume) OK
CHANNEL(SetVolumeOfEffect)(CH_ARGS, jint soundId, jint volume) OK
CHANNEL(GetEffectsVolume)(CH_ARGS) OK
CHANNEL(PauseEffect)(CH_ARGS, jint soundId) OK
CHANNEL(PauseAllEffects)(CH_ARGS) OK
CHANNEL(ResumeEffect)(CH_ARGS, jint soundId) OK
CHANNEL(ResumeAllEffects)(CH_ARGS) OK
CHANNEL(StopEffect)(CH_ARGS, jint soundId) OK
CHANNEL(StopAllEffects)(CH_ARGS) OK
CHANNEL(UnloadEffect)(CH_ARGS, jint soundId) OK
