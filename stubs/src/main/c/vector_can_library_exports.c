/*
 * Stand-in for the Vector CAN driver library (vector_can_library_exports) that VectorCANJNI
 * loads. No CAN hardware is here: every channel is one virtual bus inside this process. A frame
 * sent on a master port is kept in the send log and delivered to the read ports of the other
 * master ports on the same channel whose identifier lists hold its identifier, as a listening
 * node would see it. Nothing else is on the bus, so a board never answers.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_##name
#define CONST_INT(name, value) FN(jint, name)(JNIEnv *env, jclass cls) { return value; }
#define CONST_STR(name, value) FN(jstring, name)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, value); }
#define PTR(type, p) ((type *)(intptr_t)(p))

enum { STANDARD = 0, EXTENDED = 1, LEN = 8, CHANNELS = 11, QUEUE = 1024, MAX_PORTS = 64 };

static const char *channel_names[CHANNELS] = {
    "Virtual 1", "Virtual 2", "CANAC2PCI 1", "CANAC2PCI 2", "CANAC2 1", "CANAC2 2",
    "CANcardX 1", "CANcardX 2", "CANpari", "CANcardXL 1", "CANcardXL 2"
};

typedef struct { jint length, rtr, type; jlong id; jshort data[LEN]; } Frame;
typedef struct { jint param; } Channel;
typedef struct { Channel *channel; jint access; char id[64]; jint valid; } MasterPort;
typedef struct {
    MasterPort *host; jlong *ids11; jint n11; jlong *ids29; jint n29;
    Frame queue[QUEUE]; int head, count; char id[64]; jint valid;
} ReadPort;

static ReadPort *ports[MAX_PORTS];
static pthread_mutex_t bus = PTHREAD_MUTEX_INITIALIZER;
static int verbose = 0;
static jlong stamp = 0;

static void throw_vector(JNIEnv *env, jshort code, const char *call, const char *name)
{
    jclass cls = (*env)->FindClass(env, "com/mathworks/toolbox/ecoder/canlib/vector/VectorException");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(SSLjava/lang/String;Ljava/lang/String;)V");
    jobject e = (*env)->NewObject(env, cls, init, code, (jshort)0,
                                  (*env)->NewStringUTF(env, call), (*env)->NewStringUTF(env, name));
    (*env)->Throw(env, (jthrowable)e);
}

static void copy_id(JNIEnv *env, char *dst, jstring s)
{
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : "";
    snprintf(dst, 64, "%s", c);
    if (s) (*env)->ReleaseStringUTFChars(env, s, c);
}

static jlong *copy_ids(JNIEnv *env, jlongArray a, jint n)
{
    jlong *ids = calloc(n > 0 ? n : 1, sizeof(jlong));
    if (a && n > 0) (*env)->GetLongArrayRegion(env, a, 0, n, ids);
    return ids;
}

static int listens(ReadPort *r, Frame *f)
{
    jlong *ids = f->type == EXTENDED ? r->ids29 : r->ids11;
    jint n = f->type == EXTENDED ? r->n29 : r->n11;
    for (int i = 0; i < n; i++)
        if (ids[i] == f->id) return 1;
    return 0;
}

static jlong new_read_port(JNIEnv *env, MasterPort *host, jlong *ids11, jint n11, jlong *ids29, jint n29, jstring id)
{
    pthread_mutex_lock(&bus);
    for (int i = 0; i < MAX_PORTS; i++) {
        if (ports[i] == NULL) {
            ReadPort *r = calloc(1, sizeof(ReadPort));
            r->host = host; r->ids11 = ids11; r->n11 = n11; r->ids29 = ids29; r->n29 = n29;
            r->valid = 1;
            copy_id(env, r->id, id);
            ports[i] = r;
            pthread_mutex_unlock(&bus);
            return (jlong)(intptr_t)r;
        }
    }
    pthread_mutex_unlock(&bus);
    free(ids11); free(ids29);
    throw_vector(env, 1, "createReadPort", "VERR_NO_RESOURCES");
    return 0;
}

static void remove_read_port(ReadPort *r)
{
    pthread_mutex_lock(&bus);
    for (int i = 0; i < MAX_PORTS; i++)
        if (ports[i] == r) ports[i] = NULL;
    pthread_mutex_unlock(&bus);
}

CONST_INT(get_1CAN_1MESSAGE_1STANDARD, STANDARD)
CONST_INT(get_1CAN_1MESSAGE_1EXTENDED, EXTENDED)
CONST_INT(get_1LEN, LEN)

FN(void, set_1CAN_1FRAME_1LENGTH)(JNIEnv *env, jclass c, jlong f, jint v) { PTR(Frame, f)->length = v < 0 ? 0 : v > LEN ? LEN : v; }
FN(jint, get_1CAN_1FRAME_1LENGTH)(JNIEnv *env, jclass c, jlong f) { return PTR(Frame, f)->length; }
FN(void, set_1CAN_1FRAME_1RTR)(JNIEnv *env, jclass c, jlong f, jint v) { PTR(Frame, f)->rtr = v; }
FN(jint, get_1CAN_1FRAME_1RTR)(JNIEnv *env, jclass c, jlong f) { return PTR(Frame, f)->rtr; }
FN(void, set_1CAN_1FRAME_1type)(JNIEnv *env, jclass c, jlong f, jint v) { PTR(Frame, f)->type = v; }
FN(jint, get_1CAN_1FRAME_1type)(JNIEnv *env, jclass c, jlong f) { return PTR(Frame, f)->type; }
FN(void, set_1CAN_1FRAME_1ID)(JNIEnv *env, jclass c, jlong f, jlong v) { PTR(Frame, f)->id = v; }
FN(jlong, get_1CAN_1FRAME_1ID)(JNIEnv *env, jclass c, jlong f) { return PTR(Frame, f)->id; }

FN(void, set_1CAN_1FRAME_1DATA)(JNIEnv *env, jclass c, jlong f, jshortArray a)
{
    jint n = (*env)->GetArrayLength(env, a);
    memset(PTR(Frame, f)->data, 0, sizeof(PTR(Frame, f)->data));
    (*env)->GetShortArrayRegion(env, a, 0, n > LEN ? LEN : n, PTR(Frame, f)->data);
}

FN(jshortArray, get_1CAN_1FRAME_1DATA)(JNIEnv *env, jclass c, jlong f)
{
    Frame *fr = PTR(Frame, f);
    jshortArray a = (*env)->NewShortArray(env, fr->length);
    (*env)->SetShortArrayRegion(env, a, 0, fr->length, fr->data);
    return a;
}

FN(jlong, new_1CAN_1FRAME)(JNIEnv *env, jclass c) { return (jlong)(intptr_t)calloc(1, sizeof(Frame)); }
FN(void, delete_1CAN_1FRAME)(JNIEnv *env, jclass c, jlong f) { free(PTR(Frame, f)); }

static jlong new_master(JNIEnv *env, Channel *ch, jint access, jstring id)
{
    MasterPort *m = calloc(1, sizeof(MasterPort));
    m->channel = ch; m->access = access; m->valid = 1;
    copy_id(env, m->id, id);
    return (jlong)(intptr_t)m;
}

FN(jlong, new_1MasterPort)(JNIEnv *env, jclass c, jint access, jstring id) { return new_master(env, NULL, access, id); }
FN(jlong, new_1LegacyMasterPort)(JNIEnv *env, jclass c, jint access, jstring id) { return new_master(env, NULL, access, id); }
FN(jint, LegacyMasterPort_1getInitAccess)(JNIEnv *env, jclass c, jlong m) { return PTR(MasterPort, m)->access; }
FN(void, delete_1MasterPort)(JNIEnv *env, jclass c, jlong m) { free(PTR(MasterPort, m)); }
FN(void, delete_1LegacyMasterPort)(JNIEnv *env, jclass c, jlong m) { free(PTR(MasterPort, m)); }
FN(jint, MasterPort_1isValid)(JNIEnv *env, jclass c, jlong m) { return PTR(MasterPort, m)->valid; }
FN(void, MasterPort_1ShutdownPort)(JNIEnv *env, jclass c, jlong m) { PTR(MasterPort, m)->valid = 0; }
FN(jstring, MasterPort_1getID)(JNIEnv *env, jclass c, jlong m) { return (*env)->NewStringUTF(env, PTR(MasterPort, m)->id); }

/* Puts the frame on the bus: every listening read port of another master port on the channel gets a copy. */
FN(void, MasterPort_1sendData)(JNIEnv *env, jclass c, jlong m, jlong f)
{
    MasterPort *mp = PTR(MasterPort, m);
    Frame *fr = PTR(Frame, f);
    if (!mp->valid) { throw_vector(env, 1, "sendData", "VERR_PORT_IS_OFFLINE"); return; }
    if (verbose > 0)
        fprintf(stderr, "CAN send on %s: id 0x%llx, %d bytes\n", mp->id, (long long)fr->id, fr->length);
    int full = 0;
    pthread_mutex_lock(&bus);
    for (int i = 0; i < MAX_PORTS; i++) {
        ReadPort *r = ports[i];
        if (r == NULL || !r->valid || r->host == mp || !listens(r, fr)) continue;
        if (r->host && mp->channel && r->host->channel && r->host->channel->param != mp->channel->param) continue;
        if (r->count == QUEUE) full = 1;
        else r->queue[(r->head + r->count++) % QUEUE] = *fr;
    }
    pthread_mutex_unlock(&bus);
    if (full) throw_vector(env, 1, "sendData", "VERR_QUEUE_IS_FULL");
}

FN(jlong, new_1ReadPort)(JNIEnv *env, jclass c, jlong m, jlong p11, jint n11, jlong p29, jint n29, jstring id)
{
    jlong *ids11 = calloc(n11 > 0 ? n11 : 1, sizeof(jlong)), *ids29 = calloc(n29 > 0 ? n29 : 1, sizeof(jlong));
    for (int i = 0; p11 && i < n11; i++) ids11[i] = PTR(unsigned int, p11)[i];
    for (int i = 0; p29 && i < n29; i++) ids29[i] = PTR(unsigned int, p29)[i];
    return new_read_port(env, PTR(MasterPort, m), ids11, n11, ids29, n29, id);
}

FN(void, delete_1ReadPort)(JNIEnv *env, jclass c, jlong r)
{
    remove_read_port(PTR(ReadPort, r));
    free(PTR(ReadPort, r)->ids11); free(PTR(ReadPort, r)->ids29); free(PTR(ReadPort, r));
}

FN(jint, ReadPort_1isValid)(JNIEnv *env, jclass c, jlong r) { return PTR(ReadPort, r)->valid; }
FN(void, ReadPort_1ShutdownPort)(JNIEnv *env, jclass c, jlong r) { PTR(ReadPort, r)->valid = 0; remove_read_port(PTR(ReadPort, r)); }
FN(jstring, ReadPort_1getID)(JNIEnv *env, jclass c, jlong r) { return (*env)->NewStringUTF(env, PTR(ReadPort, r)->id); }

/* Takes the oldest received frame: 0 and the frame, or -1 when none is waiting. */
FN(jint, ReadPort_1readData)(JNIEnv *env, jclass c, jlong rp, jlong f, jlongArray ts)
{
    ReadPort *r = PTR(ReadPort, rp);
    pthread_mutex_lock(&bus);
    if (r->count == 0) { pthread_mutex_unlock(&bus); return -1; }
    *PTR(Frame, f) = r->queue[r->head];
    r->head = (r->head + 1) % QUEUE;
    r->count--;
    jlong t = ++stamp;
    pthread_mutex_unlock(&bus);
    if (ts && (*env)->GetArrayLength(env, ts) > 0) (*env)->SetLongArrayRegion(env, ts, 0, 1, &t);
    return 0;
}

static jlong new_channel(JNIEnv *env, jint param)
{
    if (param < 0 || param >= CHANNELS) {
        throw_vector(env, 5, "new_VectorChannel", "CHANNEL_PARAM_OUT_OF_RANGE");
        return 0;
    }
    Channel *ch = calloc(1, sizeof(Channel));
    ch->param = param;
    return (jlong)(intptr_t)ch;
}

FN(jlong, new_1VectorChannel)(JNIEnv *env, jclass c, jint param) { return new_channel(env, param); }
FN(jlong, new_1LegacyVectorChannel)(JNIEnv *env, jclass c, jint id) { return new_channel(env, id); }
FN(void, delete_1VectorChannel)(JNIEnv *env, jclass c, jlong ch) { free(PTR(Channel, ch)); }
FN(void, delete_1LegacyVectorChannel)(JNIEnv *env, jclass c, jlong ch) { free(PTR(Channel, ch)); }
FN(jint, VectorChannel_1getChannelParam)(JNIEnv *env, jclass c, jlong ch) { return PTR(Channel, ch)->param; }

FN(jlong, VectorChannel_1createMasterPort)(JNIEnv *env, jclass c, jlong ch, jstring id)
{
    return new_master(env, PTR(Channel, ch), 0, id);
}

FN(jlong, LegacyVectorChannel_1createMasterPort)(JNIEnv *env, jclass c, jlong ch, jstring id)
{
    return new_master(env, PTR(Channel, ch), 0, id);
}

FN(jlong, VectorChannel_1_1createReadPort)(JNIEnv *env, jclass c, jlong ch, jlong m, jlongArray a11, jint n11,
                                           jlongArray a29, jint n29, jstring id)
{
    return new_read_port(env, PTR(MasterPort, m), copy_ids(env, a11, n11), n11, copy_ids(env, a29, n29), n29, id);
}

/* Frames are delivered as they are sent, so no transmit queue ever holds any. */
FN(void, VectorChannel_1flushTransmitQueues)(JNIEnv *env, jclass c) { }

FN(void, VectorChannel_1displayPorts)(JNIEnv *env, jclass c)
{
    for (int i = 0; i < MAX_PORTS; i++)
        if (ports[i]) printf("ReadPort %s on MasterPort %s : %d frames waiting\n",
                             ports[i]->id, ports[i]->host ? ports[i]->host->id : "-", ports[i]->count);
    fflush(stdout);
}

FN(void, VectorChannel_1setVerbose)(JNIEnv *env, jclass c, jint level) { verbose = level; }

FN(void, LegacyVectorChannel_1setBitTiming)(JNIEnv *env, jclass c, jlong ch, jint presc, jint sjw, jint tseg1,
                                            jint tseg2, jint sam) { }

FN(jstring, LegacyVectorChannel_1getChannelName)(JNIEnv *env, jclass c, jlong ch)
{
    return (*env)->NewStringUTF(env, channel_names[PTR(Channel, ch)->param]);
}

FN(jstring, LegacyVectorChannel_1getChannelNameFromID)(JNIEnv *env, jclass c, jint id)
{
    return (*env)->NewStringUTF(env, id >= 0 && id < CHANNELS ? channel_names[id] : "");
}

FN(jlong, SWIGLegacyMasterPortToMasterPort)(JNIEnv *env, jclass c, jlong p) { return p; }
FN(jlong, SWIGLegacyVectorChannelToVectorChannel)(JNIEnv *env, jclass c, jlong p) { return p; }

CONST_INT(get_1VIRTUAL_11, 0)
CONST_INT(get_1VIRTUAL_12, 1)
CONST_INT(get_1CANAC2PCI_11, 2)
CONST_INT(get_1CANAC2PCI_12, 3)
CONST_INT(get_1CANAC2_11, 4)
CONST_INT(get_1CANAC2_12, 5)
CONST_INT(get_1CANCARDX_11, 6)
CONST_INT(get_1CANCARDX_12, 7)
CONST_INT(get_1CANPARI, 8)
CONST_INT(get_1CANCARDXL_11, 9)
CONST_INT(get_1CANCARDXL_12, 10)
CONST_INT(get_1END_1OF_1CHANNELS, CHANNELS)

CONST_STR(get_1VIRTUAL_11_1NAME, "Virtual 1")
CONST_STR(get_1VIRTUAL_12_1NAME, "Virtual 2")
CONST_STR(get_1CANAC2PCI_11_1NAME, "CANAC2PCI 1")
CONST_STR(get_1CANAC2PCI_12_1NAME, "CANAC2PCI 2")
CONST_STR(get_1CANAC2_11_1NAME, "CANAC2 1")
CONST_STR(get_1CANAC2_12_1NAME, "CANAC2 2")
CONST_STR(get_1CANCARDX_11_1NAME, "CANcardX 1")
CONST_STR(get_1CANCARDX_12_1NAME, "CANcardX 2")
CONST_STR(get_1CANPARI_1NAME, "CANpari")
CONST_STR(get_1CANCARDXL_11_1NAME, "CANcardXL 1")
CONST_STR(get_1CANCARDXL_12_1NAME, "CANcardXL 2")

CONST_INT(get_1LIBRARY_1SUCCESS, 0)
CONST_INT(get_1VECTOR_1API_1ERROR, 1)
CONST_INT(get_1ID_1STRING_1NOT_1IN_1MAP, 2)
CONST_INT(get_1VPORTHANDLE_1NOT_1IN_1MAP, 3)
CONST_INT(get_1SHUTDOWN_1PORT_1FAILURE, 4)
CONST_INT(get_1CHANNEL_1PARAM_1OUT_1OF_1RANGE, 5)
CONST_INT(get_1ID_1STRING_1ALREADY_1IN_1MAP, 6)
CONST_INT(get_1BIT_1TIMING_1NOT_1SET, 7)
CONST_INT(get_1VPORTHANDLE_1ALREADY_1IN_1MAP, 8)
CONST_INT(get_1GDRIVERCONFIG_1NOT_1NULL, 9)
CONST_INT(get_1GDRIVERCONFIG_1IS_1NULL, 10)
CONST_INT(get_1DESIRED_1BIT_1TIMING_1NOT_1SET, 11)
CONST_INT(get_1VCAND32_1NOT_1LOADED, 12)
CONST_INT(get_1VCAND32_1NOT_1UNLOADED, 13)
CONST_INT(get_1CHANNEL_1NOT_1AVAILABLE, 14)
CONST_INT(get_1APPLICATION_1CHANNEL_1NOT_1AVAILABLE, 15)
CONST_INT(get_1BAD_1GET_1CHANNEL_1INDEX, 16)
