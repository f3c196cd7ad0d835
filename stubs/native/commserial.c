/*
 * Stand-in for the device's native serial library libcommserial.so, the JNI side of
 * com.symbol.commserial.commserial. Instead of the UART ("/dev/ttyHS0") it connects the port to
 * the reader stand-in (stubs/java/com/zebra/rfid/standin/ReaderStandIn.java) over a Unix domain
 * socket. Setting: the socket path is the Java system property "commserial.socket", else the
 * environment variable COMMSERIAL_SOCKET, else /tmp/commserial.sock.
 *
 * The FileDescriptor handed to Java is a dup of the socket. On the desktop JVM closing it does not
 * wake a thread blocked in read() (Android does), so a watcher thread shuts the socket down once
 * Java has closed that descriptor, and native_close shuts it down before closing it.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <poll.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <fcntl.h>
#include <unistd.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/un.h>

static int sock = -1;                  /* the "port" */
static volatile int javaFd = -1;       /* the dup given to Java */
static struct stat sockStat;
static int suspended = 0;              /* driver power state: asleep after enableAutoSuspend until written */
static struct { jlong baud; jint dataBits, parity, stopBits, rts, dma; jboolean cts; } params =
    { 921600, 1, 0, 0, 1, 4, JNI_TRUE };

#define FN(name) Java_com_symbol_commserial_commserial_native_1##name

/* Shuts the socket down when Java's descriptor is closed, so a blocked read returns. */
static void *watch(void *arg) {
    int s = (int) (long) arg;
    struct stat st;
    while (javaFd >= 0 && sock == s) {
        if (fstat(javaFd, &st) != 0 || st.st_ino != sockStat.st_ino || st.st_dev != sockStat.st_dev) {
            shutdown(s, SHUT_RDWR);
            break;
        }
        usleep(20000);
    }
    return NULL;
}

static void closeSock(void) {
    if (sock >= 0) {
        shutdown(sock, SHUT_RDWR);
        close(sock);
    }
    sock = -1;
    javaFd = -1;
}

static const char *socketPath(JNIEnv *env, char *buf, size_t len) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring v = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "commserial.socket"));
    const char *p = getenv("COMMSERIAL_SOCKET");
    if (v != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, v, NULL);
        strncpy(buf, s, len - 1);
        (*env)->ReleaseStringUTFChars(env, v, s);
        return buf;
    }
    return p != NULL ? p : "/tmp/commserial.sock";
}

JNIEXPORT jboolean JNICALL FN(open)(JNIEnv *env, jobject thiz, jstring portName) {
    char buf[sizeof(((struct sockaddr_un *) 0)->sun_path)] = { 0 };
    struct sockaddr_un addr = { .sun_family = AF_UNIX };
    strncpy(addr.sun_path, socketPath(env, buf, sizeof buf), sizeof addr.sun_path - 1);
    closeSock();
    int s = socket(AF_UNIX, SOCK_STREAM | SOCK_CLOEXEC, 0);
    if (s < 0) return JNI_FALSE;
    if (connect(s, (struct sockaddr *) &addr, sizeof addr) != 0) {
        close(s);
        return JNI_FALSE;
    }
    fstat(s, &sockStat);
    sock = s;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(close)(JNIEnv *env, jobject thiz) {
    if (sock < 0) return JNI_FALSE;
    closeSock();
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL FN(write)(JNIEnv *env, jobject thiz, jbyteArray bytes, jint offset, jint length) {
    jsize size = (*env)->GetArrayLength(env, bytes);
    if (sock < 0 || offset < 0 || length < 0) return -1;
    if (offset > size) offset = size;
    if (length > size - offset) length = size - offset;
    jbyte *b = (*env)->GetByteArrayElements(env, bytes, NULL);
    ssize_t n = length == 0 ? 0 : send(sock, b + offset, length, MSG_NOSIGNAL);
    (*env)->ReleaseByteArrayElements(env, bytes, b, JNI_ABORT);
    if (n >= 0) suspended = 0;
    return (jint) n;
}

JNIEXPORT jbyteArray JNICALL FN(read)(JNIEnv *env, jobject thiz, jint bufsize) {
    if (sock < 0 || bufsize <= 0) return NULL;
    char *b = malloc(bufsize);
    ssize_t n = read(sock, b, bufsize);
    jbyteArray out = NULL;
    if (n > 0) {
        out = (*env)->NewByteArray(env, n);
        (*env)->SetByteArrayRegion(env, out, 0, n, (jbyte *) b);
    }
    free(b);
    return out;
}

/* A reader is attached while the socket is open and its peer has not hung up. */
JNIEXPORT jboolean JNICALL FN(isConnected)(JNIEnv *env, jobject thiz) {
    struct pollfd p = { .fd = sock, .events = POLLRDHUP };
    if (sock < 0) return JNI_FALSE;
    return poll(&p, 1, 0) == 0 || !(p.revents & (POLLRDHUP | POLLHUP | POLLERR | POLLNVAL));
}

JNIEXPORT jobject JNICALL FN(get_1fd)(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->FindClass(env, "java/io/FileDescriptor");
    jobject fdObj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    int d = sock >= 0 ? fcntl(sock, F_DUPFD_CLOEXEC, 0) : -1;
    if (d >= 0) {
        pthread_t t;
        javaFd = d;
        pthread_create(&t, NULL, watch, (void *) (long) sock);
        pthread_detach(t);
    }
    (*env)->SetIntField(env, fdObj, (*env)->GetFieldID(env, cls, "fd", "I"), d);
    return fdObj;
}

static jfieldID field(JNIEnv *env, jobject cfg, const char *name, const char *sig) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, cfg), name, sig);
}

JNIEXPORT jint JNICALL FN(set_1params)(JNIEnv *env, jobject thiz, jobject cfg) {
    if (sock < 0) return -1;
    params.baud = (*env)->GetLongField(env, cfg, field(env, cfg, "baudRates", "J"));
    params.dataBits = (*env)->GetIntField(env, cfg, field(env, cfg, "dataBits", "I"));
    params.parity = (*env)->GetIntField(env, cfg, field(env, cfg, "parity", "I"));
    params.stopBits = (*env)->GetIntField(env, cfg, field(env, cfg, "stopBits", "I"));
    params.rts = (*env)->GetIntField(env, cfg, field(env, cfg, "hwRtsControls", "I"));
    params.cts = (*env)->GetBooleanField(env, cfg, field(env, cfg, "hwOutXCtsFlow", "Z"));
    params.dma = (*env)->GetIntField(env, cfg, field(env, cfg, "recvDMABuff", "I"));
    return 0;
}

JNIEXPORT jint JNICALL FN(get_1params)(JNIEnv *env, jobject thiz, jobject cfg) {
    if (sock < 0) return -1;
    (*env)->SetLongField(env, cfg, field(env, cfg, "baudRates", "J"), params.baud);
    (*env)->SetIntField(env, cfg, field(env, cfg, "dataBits", "I"), params.dataBits);
    (*env)->SetIntField(env, cfg, field(env, cfg, "parity", "I"), params.parity);
    (*env)->SetIntField(env, cfg, field(env, cfg, "stopBits", "I"), params.stopBits);
    (*env)->SetIntField(env, cfg, field(env, cfg, "hwRtsControls", "I"), params.rts);
    (*env)->SetBooleanField(env, cfg, field(env, cfg, "hwOutXCtsFlow", "Z"), params.cts);
    (*env)->SetIntField(env, cfg, field(env, cfg, "recvDMABuff", "I"), params.dma);
    return 0;
}

JNIEXPORT jstring JNICALL FN(getJniVer)(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "1.0-standin");
}

JNIEXPORT jboolean JNICALL FN(enableAutoSuspend)(JNIEnv *env, jobject thiz) {
    suspended = 1;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(disableAutoSuspend)(JNIEnv *env, jobject thiz) {
    suspended = 0;
    return JNI_TRUE;
}

/* Awake unless auto-suspend put the driver to sleep and nothing has been written since. */
JNIEXPORT jboolean JNICALL FN(isDriverWakeUp)(JNIEnv *env, jobject thiz) {
    return !suspended;
}
