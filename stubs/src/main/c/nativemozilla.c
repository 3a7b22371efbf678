/*
 * Stand-in for the native browser library that 038's com.melralix.linux.NativeMozillaLibrary
 * loads (System.loadLibrary with its own library name) and calls through its native methods.
 * The browser engine is not here: no page is fetched or drawn. Each browser is a record of what
 * the calls gave it: its address, the page title (from the page's own <title> when the page is
 * HTML text or a local file, or as the document's title is set), its history of addresses with
 * the current place in it, and its size, which is also the page size. Loading, going back or
 * forward, reloading and stopping send the events the engine would send back (address change,
 * title change, document load, progress, document stop). A browser's document has the browser's
 * number; elements made by a document keep their tag, id, value and attributes. The licence
 * registration accepts no key: each one is refused and the registration dialog is shown, as the
 * engine does for an unregistered copy. All other calls do nothing and answer empty.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_BROWSERS 64
#define MAX_HISTORY 64
#define MAX_ELEMENTS 256
#define MAX_ATTRIBUTES 8
#define TEXT 1024
#define ELEMENT_BASE 100000

typedef struct {
    int used;
    char url[TEXT];
    char title[TEXT];
    char history[MAX_HISTORY][TEXT];
    int historyCount;
    int historyIndex;
    int width, height;
    int scrollX, scrollY;
    int transaction;
} Browser;

typedef struct {
    int used;
    char tag[64];
    char id[TEXT];
    char value[TEXT];
    char names[MAX_ATTRIBUTES][64];
    char values[MAX_ATTRIBUTES][TEXT];
} Element;

static Browser browsers[MAX_BROWSERS];
static Element elements[MAX_ELEMENTS];
static int cookieMode;
static char cookieUrl[TEXT], cookieValue[TEXT];
/* the Java side's class loader, through which the registration dialog is found from a thread of the library */
static JavaVM *vm;
static jobject loader;
static jmethodID loadClass;

#define FN(name) JNICALL Java_com_melralix_linux_NativeMozillaLibrary_##name

static Browser *browser(jint id)
{
    return id > 0 && id <= MAX_BROWSERS && browsers[id - 1].used ? &browsers[id - 1] : NULL;
}

static Element *element(jint pointer)
{
    int i = pointer - ELEMENT_BASE;
    return i >= 0 && i < MAX_ELEMENTS && elements[i].used ? &elements[i] : NULL;
}

static void copy(JNIEnv *env, jstring from, char *to, size_t size)
{
    const char *chars;
    to[0] = 0;
    if (from == NULL) {
        return;
    }
    chars = (*env)->GetStringUTFChars(env, from, NULL);
    snprintf(to, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, from, chars);
}

static jstring text(JNIEnv *env, const char *chars)
{
    return (*env)->NewStringUTF(env, chars);
}

/* Calls a static method of NativeMozillaLibrary, as the engine calls back its Java side. */
static void callback(JNIEnv *env, jclass cls, const char *name, const char *signature, jint id, const char *value, jint a, jint b)
{
    jmethodID method = (*env)->GetStaticMethodID(env, cls, name, signature);
    if (method == NULL) {
        return;
    }
    if (value != NULL) {
        (*env)->CallStaticVoidMethod(env, cls, method, id, text(env, value));
    } else if (strcmp(signature, "(III)V") == 0) {
        (*env)->CallStaticVoidMethod(env, cls, method, id, a, b);
    } else {
        (*env)->CallStaticVoidMethod(env, cls, method, id);
    }
}

/* The text between <title> and </title> of an HTML page, or nothing. */
static void titleOf(const char *html, char *title, size_t size)
{
    const char *start = strstr(html, "<title>");
    const char *end;
    title[0] = 0;
    if (start == NULL) {
        start = strstr(html, "<TITLE>");
    }
    if (start == NULL) {
        return;
    }
    start += 7;
    end = strchr(start, '<');
    if (end == NULL) {
        return;
    }
    snprintf(title, size, "%.*s", (int) (end - start), start);
}

/* The title of a local file that an address names (file:...), or nothing. */
static void titleOfFile(const char *url, char *title, size_t size)
{
    char page[8 * TEXT];
    const char *path = url + 5;
    size_t length;
    FILE *file;
    title[0] = 0;
    if (strncmp(url, "file:", 5) != 0) {
        return;
    }
    while (path[0] == '/' && path[1] == '/') {
        path++;
    }
    file = fopen(path, "r");
    if (file == NULL) {
        return;
    }
    length = fread(page, 1, sizeof(page) - 1, file);
    fclose(file);
    page[length] = 0;
    titleOf(page, title, size);
}

/* The browser shows an address: the engine's events of a page that loads, then stops. */
static void show(JNIEnv *env, jclass cls, jint id, Browser *b, const char *title)
{
    b->transaction++;
    snprintf(b->title, TEXT, "%s", title);
    callback(env, cls, "onDocumentLoad", "(I)V", id, NULL, 0, 0);
    callback(env, cls, "onURLChange", "(ILjava/lang/String;)V", id, b->url, 0, 0);
    callback(env, cls, "onTitleChange", "(ILjava/lang/String;)V", id, b->title, 0, 0);
    callback(env, cls, "onProgressChange", "(III)V", id, NULL, 100, 100);
    callback(env, cls, "onDocumentStop", "(I)V", id, NULL, 0, 0);
}

/* Goes to an address: it becomes the last one of the history, after the current place. */
static void go(JNIEnv *env, jclass cls, jint id, const char *url, const char *title)
{
    Browser *b = browser(id);
    if (b == NULL) {
        return;
    }
    if (b->historyCount > 0 && b->historyIndex == MAX_HISTORY - 1) {
        memmove(b->history[0], b->history[1], (MAX_HISTORY - 1) * TEXT);
        b->historyIndex--;
    }
    b->historyIndex = b->historyCount == 0 ? 0 : b->historyIndex + 1;
    b->historyCount = b->historyIndex + 1;
    snprintf(b->history[b->historyIndex], TEXT, "%s", url);
    snprintf(b->url, TEXT, "%s", url);
    show(env, cls, id, b, title);
}

static void move(JNIEnv *env, jclass cls, jint id, int step)
{
    Browser *b = browser(id);
    char title[TEXT];
    if (b == NULL || b->historyIndex + step < 0 || b->historyIndex + step >= b->historyCount) {
        return;
    }
    b->historyIndex += step;
    snprintf(b->url, TEXT, "%s", b->history[b->historyIndex]);
    titleOfFile(b->url, title, TEXT);
    show(env, cls, id, b, title);
}

JNIEXPORT jint FN(spawnTheBeast)(JNIEnv *env, jclass cls, jobject canvas, jboolean option1, jboolean option2, jstring settings)
{
    int i;
    for (i = 0; i < MAX_BROWSERS; i++) {
        if (!browsers[i].used) {
            memset(&browsers[i], 0, sizeof(Browser));
            browsers[i].used = 1;
            return i + 1;
        }
    }
    return 0;
}

JNIEXPORT jint FN(spawnOffscreen)(JNIEnv *env, jclass cls)
{
    return Java_com_melralix_linux_NativeMozillaLibrary_spawnTheBeast(env, cls, NULL, JNI_FALSE, JNI_FALSE, NULL);
}

JNIEXPORT void FN(killGtkWidget)(JNIEnv *env, jclass cls, jint id)
{
    Browser *b = browser(id);
    if (b != NULL) {
        b->used = 0;
    }
}

JNIEXPORT jint FN(getCanvasID)(JNIEnv *env, jclass cls, jobject canvas, jint handle) { return handle; }

JNIEXPORT jint FN(getMozillaID)(JNIEnv *env, jclass cls, jint handle) { return handle; }

JNIEXPORT void FN(resize)(JNIEnv *env, jclass cls, jint id, jint width, jint height)
{
    Browser *b = browser(id);
    if (b != NULL) {
        b->width = width;
        b->height = height;
    }
}

JNIEXPORT void FN(loadURL)(JNIEnv *env, jclass cls, jint id, jstring url)
{
    char address[TEXT], title[TEXT];
    copy(env, url, address, TEXT);
    titleOfFile(address, title, TEXT);
    go(env, cls, id, address, title);
}

JNIEXPORT void FN(loadURLWithPost)(JNIEnv *env, jclass cls, jint id, jint flags, jstring url, jbyteArray postData, jstring headers, jstring contentType)
{
    Java_com_melralix_linux_NativeMozillaLibrary_loadURL(env, cls, id, url);
}

JNIEXPORT void FN(loadHTML)(JNIEnv *env, jclass cls, jint id, jstring html, jstring baseUrl, jstring mimeType)
{
    char address[TEXT], title[TEXT];
    const char *page;
    copy(env, baseUrl, address, TEXT);
    page = (*env)->GetStringUTFChars(env, html, NULL);
    titleOf(page, title, TEXT);
    (*env)->ReleaseStringUTFChars(env, html, page);
    go(env, cls, id, address, title);
}

JNIEXPORT void FN(stopLoad)(JNIEnv *env, jclass cls, jint id)
{
    if (browser(id) != NULL) {
        callback(env, cls, "onDocumentStop", "(I)V", id, NULL, 0, 0);
    }
}

JNIEXPORT void FN(reload)(JNIEnv *env, jclass cls, jint id, jint flags)
{
    Browser *b = browser(id);
    char title[TEXT];
    if (b != NULL && b->historyCount > 0) {
        snprintf(title, TEXT, "%s", b->title);
        show(env, cls, id, b, title);
    }
}

JNIEXPORT jboolean FN(canGoBack)(JNIEnv *env, jclass cls, jint id)
{
    Browser *b = browser(id);
    return b != NULL && b->historyIndex > 0;
}

JNIEXPORT jboolean FN(canGoForward)(JNIEnv *env, jclass cls, jint id)
{
    Browser *b = browser(id);
    return b != NULL && b->historyIndex + 1 < b->historyCount;
}

JNIEXPORT void FN(goBack)(JNIEnv *env, jclass cls, jint id) { move(env, cls, id, -1); }

JNIEXPORT void FN(goForward)(JNIEnv *env, jclass cls, jint id) { move(env, cls, id, 1); }

JNIEXPORT jstring FN(getTitle)(JNIEnv *env, jclass cls, jint id)
{
    Browser *b = browser(id);
    return text(env, b != NULL ? b->title : "");
}

JNIEXPORT jstring FN(getURL)(JNIEnv *env, jclass cls, jint id)
{
    Browser *b = browser(id);
    return text(env, b != NULL ? b->url : "");
}

JNIEXPORT jint FN(getTransactionID)(JNIEnv *env, jclass cls, jint id)
{
    Browser *b = browser(id);
    return b != NULL ? b->transaction : 0;
}

JNIEXPORT jint FN(getScrollBarTotalHeight)(JNIEnv *env, jclass cls, jint id)
{
    Browser *b = browser(id);
    return b != NULL ? b->height : 0;
}

JNIEXPORT jint FN(getScrollBarTotalWidth)(JNIEnv *env, jclass cls, jint id)
{
    Browser *b = browser(id);
    return b != NULL ? b->width : 0;
}

JNIEXPORT jint FN(getScrollBarCurrentHeight)(JNIEnv *env, jclass cls, jint id)
{
    return Java_com_melralix_linux_NativeMozillaLibrary_getScrollBarTotalHeight(env, cls, id);
}

JNIEXPORT jint FN(getScrollBarCurrentWidth)(JNIEnv *env, jclass cls, jint id)
{
    return Java_com_melralix_linux_NativeMozillaLibrary_getScrollBarTotalWidth(env, cls, id);
}

JNIEXPORT jint FN(getScrollBarYPos)(JNIEnv *env, jclass cls, jint id)
{
    Browser *b = browser(id);
    return b != NULL ? b->scrollY : 0;
}

JNIEXPORT jint FN(getScrollBarXPos)(JNIEnv *env, jclass cls, jint id)
{
    Browser *b = browser(id);
    return b != NULL ? b->scrollX : 0;
}

JNIEXPORT void FN(scrollToY)(JNIEnv *env, jclass cls, jint id, jint y)
{
    Browser *b = browser(id);
    if (b != NULL) {
        b->scrollY = y;
    }
}

JNIEXPORT void FN(scrollToX)(JNIEnv *env, jclass cls, jint id, jint x)
{
    Browser *b = browser(id);
    if (b != NULL) {
        b->scrollX = x;
    }
}

JNIEXPORT void FN(setCookieMode)(JNIEnv *env, jclass cls, jint mode) { cookieMode = mode; }

JNIEXPORT jint FN(getCookieMode)(JNIEnv *env, jclass cls) { return cookieMode; }

JNIEXPORT void FN(setCookie)(JNIEnv *env, jclass cls, jstring url, jstring cookie)
{
    copy(env, url, cookieUrl, TEXT);
    copy(env, cookie, cookieValue, TEXT);
}

JNIEXPORT jstring FN(getCookie__Ljava_lang_String_2)(JNIEnv *env, jclass cls, jstring url)
{
    char address[TEXT];
    copy(env, url, address, TEXT);
    return text(env, strcmp(address, cookieUrl) == 0 ? cookieValue : "");
}

JNIEXPORT void FN(deleteAllCookies)(JNIEnv *env, jclass cls)
{
    cookieUrl[0] = 0;
    cookieValue[0] = 0;
}

/* A browser's document has the browser's number. */
JNIEXPORT jint FN(getDocument)(JNIEnv *env, jclass cls, jint id) { return browser(id) != NULL ? id : 0; }

JNIEXPORT jstring FN(getDocTitle)(JNIEnv *env, jclass cls, jint doc)
{
    return Java_com_melralix_linux_NativeMozillaLibrary_getTitle(env, cls, doc);
}

JNIEXPORT void FN(putDocTitle)(JNIEnv *env, jclass cls, jint doc, jstring value)
{
    Browser *b = browser(doc);
    if (b != NULL) {
        copy(env, value, b->title, TEXT);
        callback(env, cls, "onTitleChange", "(ILjava/lang/String;)V", doc, b->title, 0, 0);
    }
}

JNIEXPORT jstring FN(getDocURL)(JNIEnv *env, jclass cls, jint doc)
{
    return Java_com_melralix_linux_NativeMozillaLibrary_getURL(env, cls, doc);
}

JNIEXPORT jint FN(createElement)(JNIEnv *env, jclass cls, jint doc, jstring tag)
{
    int i;
    for (i = 0; browser(doc) != NULL && i < MAX_ELEMENTS; i++) {
        if (!elements[i].used) {
            memset(&elements[i], 0, sizeof(Element));
            elements[i].used = 1;
            copy(env, tag, elements[i].tag, sizeof(elements[i].tag));
            return ELEMENT_BASE + i;
        }
    }
    return 0;
}

JNIEXPORT jstring FN(getElementTag)(JNIEnv *env, jclass cls, jint pointer)
{
    Element *e = element(pointer);
    return text(env, e != NULL ? e->tag : "");
}

JNIEXPORT jstring FN(getElementID)(JNIEnv *env, jclass cls, jint pointer)
{
    Element *e = element(pointer);
    return text(env, e != NULL ? e->id : "");
}

JNIEXPORT void FN(putElementID)(JNIEnv *env, jclass cls, jint pointer, jstring value)
{
    Element *e = element(pointer);
    if (e != NULL) {
        copy(env, value, e->id, TEXT);
    }
}

JNIEXPORT jstring FN(getElementValue)(JNIEnv *env, jclass cls, jint pointer)
{
    Element *e = element(pointer);
    return text(env, e != NULL ? e->value : "");
}

JNIEXPORT void FN(setElementValue)(JNIEnv *env, jclass cls, jint pointer, jstring value)
{
    Element *e = element(pointer);
    if (e != NULL) {
        copy(env, value, e->value, TEXT);
    }
}

JNIEXPORT jstring FN(getElementAttribute)(JNIEnv *env, jclass cls, jint pointer, jstring name)
{
    Element *e = element(pointer);
    char key[64];
    int i;
    copy(env, name, key, sizeof(key));
    for (i = 0; e != NULL && i < MAX_ATTRIBUTES; i++) {
        if (strcmp(e->names[i], key) == 0 && key[0]) {
            return text(env, e->values[i]);
        }
    }
    return text(env, "");
}

JNIEXPORT void FN(setElementAttribute)(JNIEnv *env, jclass cls, jint pointer, jstring name, jstring value)
{
    Element *e = element(pointer);
    char key[64];
    int i;
    copy(env, name, key, sizeof(key));
    for (i = 0; e != NULL && key[0] && i < MAX_ATTRIBUTES; i++) {
        if (strcmp(e->names[i], key) == 0 || e->names[i][0] == 0) {
            snprintf(e->names[i], sizeof(e->names[i]), "%s", key);
            copy(env, value, e->values[i], TEXT);
            return;
        }
    }
}

/* Shows the registration dialog, on a thread of its own as the engine does (the caller may hold the AWT tree lock). */
static void *nag(void *unused)
{
    JNIEnv *env;
    jclass registration;
    jmethodID show;
    if ((*vm)->AttachCurrentThread(vm, (void **) &env, NULL) != JNI_OK) {
        return NULL;
    }
    registration = (*env)->CallObjectMethod(env, loader, loadClass, (*env)->NewStringUTF(env, "com.melralix.linux.Registration"));
    if (registration != NULL) {
        show = (*env)->GetStaticMethodID(env, registration, "annoyThePoorOldUser", "()V");
        if (show != NULL) {
            (*env)->CallStaticVoidMethod(env, registration, show);
        }
    }
    /* a dialog that cannot be shown is reported, and the browser goes on */
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

/* No key is accepted: the registration dialog is shown, as for an unregistered copy. */
JNIEXPORT void FN(setRegistration)(JNIEnv *env, jclass cls, jstring name, jstring key)
{
    pthread_t thread;
    jclass classLoader = (*env)->FindClass(env, "java/lang/ClassLoader");
    jmethodID getLoader = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Class"), "getClassLoader", "()Ljava/lang/ClassLoader;");
    if (loader == NULL) {
        (*env)->GetJavaVM(env, &vm);
        loader = (*env)->NewGlobalRef(env, (*env)->CallObjectMethod(env, cls, getLoader));
        loadClass = (*env)->GetMethodID(env, classLoader, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;");
    }
    if (pthread_create(&thread, NULL, nag, NULL) == 0) {
        pthread_detach(thread);
    }
}

/* The calls below have nothing to keep: they do nothing and answer empty. */
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_setMozPath(JNIEnv *env, jclass cls, jstring path, jboolean offscreenFocus) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_setEnvPath(JNIEnv *env, jclass cls, jstring path) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_initPaths(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_processGtkEvents(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_showWidget(JNIEnv *env, jclass cls, jint widget) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_reparentOffscreen(JNIEnv *env, jclass cls, jobject canvas, jint widget) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_moveToOffscreen(JNIEnv *env, jclass cls, jint widget) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_putMozillaInCanvas(JNIEnv *env, jclass cls, jint mozillaId, jint canvasId, jint mode) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_showThePopup(JNIEnv *env, jclass cls, jobject canvas, jint id, jint width, jint height) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_setFocus(JNIEnv *env, jclass cls, jint id, jint focus) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_forwardKeyEvent(JNIEnv *env, jclass cls, jint id, jint type, jint keyCode, jlong when, jint modifiers) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_generateWebPageImageOffscreen(JNIEnv *env, jclass cls, jstring url, jstring file) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_blockMouseInput(JNIEnv *env, jclass cls, jint id) {}
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getPageSource(JNIEnv *env, jclass cls, jint id, jint flags) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jbyteArray JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getPageSourceb(JNIEnv *env, jclass cls, jint id, jint flags) { return NULL; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_setProxySettings(JNIEnv *env, jclass cls, jstring host, jint port, jint type) { return 0; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_useProxy(JNIEnv *env, jclass cls, jint enabled) { return 0; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_autoconfigureProxy(JNIEnv *env, jclass cls, jstring url) { return 0; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_setProxyBypasses(JNIEnv *env, jclass cls, jstring bypasses) { return 0; }
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getProxyBypasses(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_saveToFile(JNIEnv *env, jclass cls, jint id, jstring file, jstring type, jboolean complete) {}
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_findInPage(JNIEnv *env, jclass cls, jint id, jstring text, jboolean matchCase, jboolean backwards, jboolean wrap, jboolean wholeWord) { return 0; }
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_switchEditingMode(JNIEnv *env, jclass cls, jint id, jboolean enabled) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_print(JNIEnv *env, jclass cls, jint id, jint flags) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_copy(JNIEnv *env, jclass cls, jint id) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_cut(JNIEnv *env, jclass cls, jint id) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_paste(JNIEnv *env, jclass cls, jint id) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_selectAll(JNIEnv *env, jclass cls, jint id) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_setJavascriptEnabled(JNIEnv *env, jclass cls, jboolean enabled) {}
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_savePageToBitmapImage(JNIEnv *env, jclass cls, jstring file, jboolean option, jint id) { return 0; }
JNIEXPORT jobject JNICALL Java_com_melralix_linux_NativeMozillaLibrary_savePageToBufferedImage(JNIEnv *env, jclass cls, jint id, jboolean option1, jboolean option2) { return NULL; }
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_setHttpsDialog(JNIEnv *env, jclass cls, jboolean enabled) {}
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_setPrefProperty__ILjava_lang_String_2Z(JNIEnv *env, jclass cls, jint type, jstring name, jboolean value) { return 0; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_setPrefProperty__Ljava_lang_String_2I(JNIEnv *env, jclass cls, jstring name, jint value) { return 0; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_setPrefProperty__Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *env, jclass cls, jstring name, jstring value) { return 0; }
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getStringPref(JNIEnv *env, jclass cls, jstring name) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getIntPref(JNIEnv *env, jclass cls, jstring name) { return 0; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getBoolPref(JNIEnv *env, jclass cls, jstring name) { return 0; }
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_makeImageUrl(JNIEnv *env, jclass cls, jint id, jint handle, jobject image) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_setShowScrollBars(JNIEnv *env, jclass cls, jint id, jboolean show) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_executeScript(JNIEnv *env, jclass cls, jint id, jstring script) {}
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_executeScriptWithResult(JNIEnv *env, jclass cls, jint id, jstring script) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_setClipBounds(JNIEnv *env, jclass cls, jint id, jint x, jint y, jint width, jint height) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_setProxyAuth(JNIEnv *env, jclass cls, jint id, jstring user, jstring password) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_sendKeyToFocused(JNIEnv *env, jclass cls, jint id, jint keyCode, jint modifiers) {}
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getSelectedText(JNIEnv *env, jclass cls, jint id) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_registerProtocol(JNIEnv *env, jclass cls, jint id, jstring protocol) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_protocolOnStart(JNIEnv *env, jclass cls, jint id, jint request, jstring contentType) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_protocolOnStop(JNIEnv *env, jclass cls, jint id, jint request, jint status) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_protocolOnData(JNIEnv *env, jclass cls, jint id, jint request, jbyteArray data) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_textZoom(JNIEnv *env, jclass cls, jint id, jint zoom) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_insertHTML(JNIEnv *env, jclass cls, jint id, jstring html) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_enableLoadImages(JNIEnv *env, jclass cls, jint id, jboolean enabled) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_showAbout(JNIEnv *env, jclass cls, jint id) {}
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getBGColor(JNIEnv *env, jclass cls, jint doc) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getAlinkColor(JNIEnv *env, jclass cls, jint doc) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getCharSet(JNIEnv *env, jclass cls, jint doc) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getCookie__I(JNIEnv *env, jclass cls, jint doc) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getDomain(JNIEnv *env, jclass cls, jint doc) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getFgColour(JNIEnv *env, jclass cls, jint doc) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getFileModifiedDate(JNIEnv *env, jclass cls, jint doc) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getLinkColour(JNIEnv *env, jclass cls, jint doc) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getAll(JNIEnv *env, jclass cls, jint doc) { return 0; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getActiveElement(JNIEnv *env, jclass cls, jint doc) { return 0; }
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_putBgColor(JNIEnv *env, jclass cls, jint doc, jstring value) {}
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getAnchors(JNIEnv *env, jclass cls, jint doc) { return 0; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getBody(JNIEnv *env, jclass cls, jint doc) { return 0; }
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_putAlinkColor(JNIEnv *env, jclass cls, jint doc, jstring value) {}
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getApplets(JNIEnv *env, jclass cls, jint doc) { return 0; }
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_putCookie(JNIEnv *env, jclass cls, jint doc, jstring value) {}
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getEmbeds(JNIEnv *env, jclass cls, jint doc) { return 0; }
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_docWrite(JNIEnv *env, jclass cls, jint doc, jstring text) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_docWriteln(JNIEnv *env, jclass cls, jint doc, jstring text) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_docOpen(JNIEnv *env, jclass cls, jint doc) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_docClose(JNIEnv *env, jclass cls, jint doc) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_putFgColour(JNIEnv *env, jclass cls, jint doc, jstring value) {}
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getReferrer(JNIEnv *env, jclass cls, jint doc) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getLocation(JNIEnv *env, jclass cls, jint doc) { return 0; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getElementFromPoint(JNIEnv *env, jclass cls, jint doc, jint flags, jlong x, jlong y) { return 0; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getForms(JNIEnv *env, jclass cls, jint doc) { return 0; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getFrames(JNIEnv *env, jclass cls, jint doc) { return 0; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getImages(JNIEnv *env, jclass cls, jint doc) { return 0; }
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_putLinkColour(JNIEnv *env, jclass cls, jint doc, jstring value) {}
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getLinks(JNIEnv *env, jclass cls, jint doc) { return 0; }
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getVLinkColour(JNIEnv *env, jclass cls, jint doc) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_putVLinkColour(JNIEnv *env, jclass cls, jint doc, jstring value) {}
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getDocSelectedText(JNIEnv *env, jclass cls, jint doc, jint flags) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_createRange(JNIEnv *env, jclass cls, jint doc) { return 0; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getSelectionAsRange(JNIEnv *env, jclass cls, jint doc, jint flags) { return 0; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getElementById(JNIEnv *env, jclass cls, jint doc, jstring elementId) { return 0; }
JNIEXPORT jintArray JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getChildFrames(JNIEnv *env, jclass cls, jint doc) { return NULL; }
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_addScrollBarListener(JNIEnv *env, jclass cls, jint doc, jint id) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_documentScrollTo(JNIEnv *env, jclass cls, jint doc, jlong x, jlong y) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_deleteSelectedText(JNIEnv *env, jclass cls, jint doc) {}
JNIEXPORT jboolean JNICALL Java_com_melralix_linux_NativeMozillaLibrary_execCommand(JNIEnv *env, jclass cls, jint doc, jstring command, jboolean showUi, jstring value) { return JNI_FALSE; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getElementCollectionLength(JNIEnv *env, jclass cls, jint collection) { return 0; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getElementCollectionItem(JNIEnv *env, jclass cls, jint collection, jint index) { return 0; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getElementCollectionTags(JNIEnv *env, jclass cls, jint collection, jstring tag) { return 0; }
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getElementInnerHTML(JNIEnv *env, jclass cls, jint element) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getElementClassName(JNIEnv *env, jclass cls, jint element) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_putElementClassName(JNIEnv *env, jclass cls, jint element, jstring value) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_putElementInnerHTML(JNIEnv *env, jclass cls, jint element, jstring value) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_insertElementAdjHTML(JNIEnv *env, jclass cls, jint element, jstring where, jstring html) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_scrollElementIntoView(JNIEnv *env, jclass cls, jint element, jboolean alignToTop) {}
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getElementTitle(JNIEnv *env, jclass cls, jint element) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_putElementTitle(JNIEnv *env, jclass cls, jint element, jstring value) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_ElementClick(JNIEnv *env, jclass cls, jint element) {}
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_ElementContains(JNIEnv *env, jclass cls, jint element, jint other) { return 0; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getElementParentElement(JNIEnv *env, jclass cls, jint element) { return 0; }
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getElementOuterHTML(JNIEnv *env, jclass cls, jint element) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_putElementOuterHTML(JNIEnv *env, jclass cls, jint element, jstring value) {}
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_removeElementAttribute(JNIEnv *env, jclass cls, jint element, jstring name) { return 0; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getElementOffsetTop(JNIEnv *env, jclass cls, jint element) { return 0; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getElementOffsetLeft(JNIEnv *env, jclass cls, jint element) { return 0; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getElementOffsetWidth(JNIEnv *env, jclass cls, jint element) { return 0; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getElementOffsetHeight(JNIEnv *env, jclass cls, jint element) { return 0; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getElementSourceIndex(JNIEnv *env, jclass cls, jint element) { return 0; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getElementOffsetParent(JNIEnv *env, jclass cls, jint element) { return 0; }
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getElementLang(JNIEnv *env, jclass cls, jint element) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_putElementLang(JNIEnv *env, jclass cls, jint element, jstring value) {}
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getElementChildren(JNIEnv *env, jclass cls, jint element) { return 0; }
JNIEXPORT jboolean JNICALL Java_com_melralix_linux_NativeMozillaLibrary_isElementTextNode(JNIEnv *env, jclass cls, jint element) { return JNI_FALSE; }
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getElementTextNodeText(JNIEnv *env, jclass cls, jint element) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_ElementEquals(JNIEnv *env, jclass cls, jint element, jint other) { return 0; }
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getElementImageSrc(JNIEnv *env, jclass cls, jint element) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_assignLocation(JNIEnv *env, jclass cls, jint location, jstring url) {}
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getLocationPathName(JNIEnv *env, jclass cls, jint location) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getLocationHref(JNIEnv *env, jclass cls, jint location) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_putLocationHref(JNIEnv *env, jclass cls, jint location, jstring url) {}
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getLocationToString(JNIEnv *env, jclass cls, jint location) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getLocationHash(JNIEnv *env, jclass cls, jint location) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getLocationHost(JNIEnv *env, jclass cls, jint location) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getLocationHostname(JNIEnv *env, jclass cls, jint location) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getLocationPort(JNIEnv *env, jclass cls, jint location) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getLocationProtocol(JNIEnv *env, jclass cls, jint location) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getLocationSearch(JNIEnv *env, jclass cls, jint location) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_reloadLocation(JNIEnv *env, jclass cls, jint location, jboolean force) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_replaceLocation(JNIEnv *env, jclass cls, jint location, jstring url) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL Java_com_melralix_linux_NativeMozillaLibrary_rangeToString(JNIEnv *env, jclass cls, jint range) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getRangeEndOffset(JNIEnv *env, jclass cls, jint range) { return 0; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getRangeEndContainer(JNIEnv *env, jclass cls, jint range) { return 0; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getRangeStartOffset(JNIEnv *env, jclass cls, jint range) { return 0; }
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getRangeStartContainer(JNIEnv *env, jclass cls, jint range) { return 0; }
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_surroundRangeContents(JNIEnv *env, jclass cls, jint range, jint node) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_deleteRangeContents(JNIEnv *env, jclass cls, jint range) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_setRangeStart(JNIEnv *env, jclass cls, jint range, jint node, jint offset) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_setRangeEndAfter(JNIEnv *env, jclass cls, jint range, jint node) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_setRangeStartBefore(JNIEnv *env, jclass cls, jint range, jint node) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_setRangeStartAfter(JNIEnv *env, jclass cls, jint range, jint node) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_setRangeEnd(JNIEnv *env, jclass cls, jint range, jint node, jint offset) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_setRangeEndBefore(JNIEnv *env, jclass cls, jint range, jint node) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_collapseRange(JNIEnv *env, jclass cls, jint range, jboolean toStart) {}
JNIEXPORT jint JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getRangeAncestorContainer(JNIEnv *env, jclass cls, jint range) { return 0; }
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_importCertificate(JNIEnv *env, jclass cls, jbyteArray data, jint type, jboolean trusted, jstring name) {}
JNIEXPORT jobjectArray JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getCertificateNameList(JNIEnv *env, jclass cls) { return NULL; }
JNIEXPORT jbyteArray JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getCertificateByName(JNIEnv *env, jclass cls, jstring name) { return NULL; }
JNIEXPORT jobjectArray JNICALL Java_com_melralix_linux_NativeMozillaLibrary_getCertificates(JNIEnv *env, jclass cls) { return NULL; }
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_setCertificateTrust(JNIEnv *env, jclass cls, jstring name, jboolean trusted) {}
JNIEXPORT void JNICALL Java_com_melralix_linux_NativeMozillaLibrary_deleteCertificate(JNIEnv *env, jclass cls, jstring name) {}
