/*
 * Stand-in for the native M lexer library "nativelex" that com.mathworks.widgets.text.mcode.MLexer
 * loads. It splits M text into tokens, one line per call, covering every character: white space,
 * identifiers, keywords, numbers, strings (and strings left open at the line end), comments, block
 * comments %{ ... %}, cell titles %%, continuations ..., system commands !, brackets, operators and
 * characters M does not know. A token is the int (length << 12) | id, with the ids of MTokenContext.
 * The state between lines is STATE_SIZE bytes: the block-comment depth, bracket depth, whether the
 * line continues, the keyword block depth, whether an end closed a function, the command-line flag,
 * and which open blocks are functions.
 */
#include <jni.h>
#include <string.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_mathworks_widgets_text_mcode_MLexer_##name

enum { WHITESPACE = 40, STRING = 44, IDENTIFIER = 100, COMMENT = 105, BLOCK_COMMENT = 106,
       CELL_TITLE = 107, CONTINUATION = 108, NUMBER = 115, OPERATOR = 116, KEYWORD = 333, EOL = 334,
       BRACKET = 335, ERROR_CHAR = 336, INCOMPLETE_STRING = 337, SYSTEM_COMMAND = 338 };
enum { S_BLOCK_COMMENT = 0, S_BRACKETS = 1, S_CONTINUED = 2, S_BLOCKS = 3, S_NEW_STYLE = 4,
       S_COMMAND_LINE = 5, S_FUNCTIONS = 6, STATE_SIZE = 14, MAX_BLOCKS = 64, ID_BITS = 12 };

static const char *keywords[] = { "break", "case", "catch", "classdef", "continue", "else", "elseif",
    "end", "enumeration", "events", "for", "function", "global", "if", "methods", "otherwise", "parfor",
    "persistent", "properties", "return", "spmd", "switch", "try", "while", 0 };
static const char *openers[] = { "classdef", "enumeration", "events", "for", "function", "if", "methods",
    "parfor", "properties", "spmd", "switch", "try", "while", 0 };

static int in_list(const char **list, const char *s, int n) {
    for (; *list; list++) {
        if ((int) strlen(*list) == n && strncmp(*list, s, n) == 0) {
            return 1;
        }
    }
    return 0;
}

static int is_alpha(int c) { return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'); }
static int is_digit(int c) { return c >= '0' && c <= '9'; }
static int is_word(int c) { return is_alpha(c) || is_digit(c) || c == '_'; }
static int is_space(int c) { return c == ' ' || c == '\t' || c == '\r' || c == '\f'; }

static void set_function_bit(unsigned char *st, int level, int on) {
    if (level < MAX_BLOCKS) {
        unsigned char bit = (unsigned char) (1 << (level % 8));
        if (on) st[S_FUNCTIONS + level / 8] |= bit; else st[S_FUNCTIONS + level / 8] &= (unsigned char) ~bit;
    }
}

static int function_bit(const unsigned char *st, int level) {
    return level < MAX_BLOCKS && (st[S_FUNCTIONS + level / 8] >> (level % 8)) & 1;
}

/* Whether the line from s to e (no line break) holds only white space around the two characters. */
static int only_marker(const char *s, const char *e, char a, char b) {
    while (s < e && is_space(*s)) s++;
    while (e > s && is_space(e[-1])) e--;
    return e - s == 2 && s[0] == a && s[1] == b;
}

/* Lexes one line (with its line break, if any) into tokens; returns how many, at most max. */
static int lex_line(const char *s, int n, unsigned char *st, jint *tokens, int max) {
    int count = 0, transpose = 0, continued = 0;
    const char *p = s, *end = s + n, *text_end = (n > 0 && s[n - 1] == '\n') ? end - 1 : end;
#define EMIT(id, len) do { if (count < max) tokens[count++] = ((jint) (len) << ID_BITS) | (id); } while (0)
    if (st[S_BLOCK_COMMENT] > 0 || only_marker(s, text_end, '%', '{')) {
        if (only_marker(s, text_end, '%', '{')) {
            if (st[S_BLOCK_COMMENT] < 255) st[S_BLOCK_COMMENT]++;
        } else if (only_marker(s, text_end, '%', '}')) {
            st[S_BLOCK_COMMENT]--;
        }
        if (text_end > s) EMIT(BLOCK_COMMENT, text_end - s);
        if (text_end < end) EMIT(EOL, 1);
        return count;
    }
    while (p < text_end) {
        const char *q = p + 1;
        int c = (unsigned char) *p, first = 1;
        const char *b;
        for (b = s; b < p; b++) if (!is_space(*b)) first = 0;
        if (is_space(c)) {
            while (q < text_end && is_space(*q)) q++;
            if (st[S_BRACKETS] > 0) transpose = 0;
            EMIT(WHITESPACE, q - p);
        } else if (c == '%') {
            int cell = first && q < text_end && *q == '%' && (q + 1 == text_end || is_space(q[1]));
            EMIT(cell ? CELL_TITLE : COMMENT, text_end - p);
            q = text_end;
        } else if (c == '!' && first && st[S_BRACKETS] == 0) {
            EMIT(SYSTEM_COMMAND, text_end - p);
            q = text_end;
        } else if (c == '.' && text_end - p >= 3 && p[1] == '.' && p[2] == '.') {
            EMIT(CONTINUATION, text_end - p);
            continued = 1;
            q = text_end;
        } else if (is_alpha(c)) {
            while (q < text_end && is_word(*q)) q++;
            if (st[S_BRACKETS] == 0 && in_list(keywords, p, q - p)) {
                EMIT(KEYWORD, q - p);
                if (in_list(openers, p, q - p)) {
                    set_function_bit(st, st[S_BLOCKS], q - p == 8 && strncmp(p, "function", 8) == 0);
                    if (st[S_BLOCKS] < 255) st[S_BLOCKS]++;
                } else if (q - p == 3 && strncmp(p, "end", 3) == 0 && st[S_BLOCKS] > 0) {
                    st[S_BLOCKS]--;
                    if (function_bit(st, st[S_BLOCKS])) st[S_NEW_STYLE] = 1;
                    set_function_bit(st, st[S_BLOCKS], 0);
                }
                transpose = 0;
            } else {
                EMIT(IDENTIFIER, q - p);
                transpose = 1;
            }
        } else if (is_digit(c) || (c == '.' && q < text_end && is_digit(*q))) {
            while (q < text_end && (is_digit(*q) || *q == '.')) q++;
            if (q < text_end && (*q == 'e' || *q == 'E')) {
                const char *r = q + 1;
                if (r < text_end && (*r == '+' || *r == '-')) r++;
                if (r < text_end && is_digit(*r)) {
                    q = r;
                    while (q < text_end && is_digit(*q)) q++;
                }
            }
            if (q < text_end && (*q == 'i' || *q == 'j')) q++;
            EMIT(NUMBER, q - p);
            transpose = 1;
        } else if ((c == '\'' && !transpose) || c == '"') {
            int closed = 0;
            while (q < text_end) {
                if (*q == c) {
                    if (q + 1 < text_end && q[1] == c) { q += 2; continue; }
                    q++;
                    closed = 1;
                    break;
                }
                q++;
            }
            EMIT(closed ? STRING : INCOMPLETE_STRING, q - p);
            transpose = closed;
        } else if (c == '\'' || (c == '.' && q < text_end && *q == '\'')) {
            if (c == '.') q++;
            EMIT(OPERATOR, q - p);
            transpose = 1;
        } else if (c == '(' || c == '[' || c == '{') {
            if (st[S_BRACKETS] < 255) st[S_BRACKETS]++;
            EMIT(BRACKET, 1);
            transpose = 0;
        } else if (c == ')' || c == ']' || c == '}') {
            if (st[S_BRACKETS] > 0) st[S_BRACKETS]--;
            EMIT(BRACKET, 1);
            transpose = 1;
        } else if (strchr("+-*/\\^<>=&|~,;:.@", c)) {
            EMIT(OPERATOR, 1);
            transpose = 0;
        } else {
            EMIT(ERROR_CHAR, 1);
            transpose = 0;
        }
        p = q;
    }
    if (text_end < end) EMIT(EOL, 1);
    st[S_CONTINUED] = (unsigned char) continued;
    return count;
#undef EMIT
}

static jbyteArray new_state(JNIEnv *env, int command_line) {
    jbyte st[STATE_SIZE];
    jbyteArray result = (*env)->NewByteArray(env, STATE_SIZE);
    memset(st, 0, sizeof st);
    st[S_COMMAND_LINE] = (jbyte) command_line;
    (*env)->SetByteArrayRegion(env, result, 0, STATE_SIZE, st);
    return result;
}

static void read_state(JNIEnv *env, jbyteArray array, unsigned char *st) {
    jsize n = (*env)->GetArrayLength(env, array);
    memset(st, 0, STATE_SIZE);
    (*env)->GetByteArrayRegion(env, array, 0, n < STATE_SIZE ? n : STATE_SIZE, (jbyte *) st);
}

FN(void, nativeInitializeMtok)(JNIEnv *env, jclass cls) {
}

FN(jbyteArray, nativeGetInitialState)(JNIEnv *env, jclass cls) {
    return new_state(env, 0);
}

FN(jbyteArray, nativeGetCommandLineInitialState)(JNIEnv *env, jclass cls) {
    return new_state(env, 1);
}

FN(jint, nativeLexLine)(JNIEnv *env, jclass cls, jintArray tokenIds, jint maxTokens, jbyteArray state,
                        jbyteArray chars, jint offset, jint count) {
    unsigned char st[STATE_SIZE];
    jint *tokens;
    jbyte *text;
    int n;
    if (count <= 0) {
        return 0;
    }
    read_state(env, state, st);
    text = (*env)->GetByteArrayElements(env, chars, 0);
    tokens = (*env)->GetIntArrayElements(env, tokenIds, 0);
    n = lex_line((const char *) text + offset, count, st, tokens, maxTokens);
    (*env)->ReleaseIntArrayElements(env, tokenIds, tokens, 0);
    (*env)->ReleaseByteArrayElements(env, chars, text, JNI_ABORT);
    (*env)->SetByteArrayRegion(env, state, 0, STATE_SIZE, (jbyte *) st);
    return n;
}

FN(jint, nativeIsContinLine)(JNIEnv *env, jclass cls, jbyteArray state) {
    unsigned char st[STATE_SIZE];
    read_state(env, state, st);
    return st[S_CONTINUED];
}

/* {new style, keyword block depth, block-comment depth, bracket depth, continued}. */
FN(jintArray, nativeLexNesting)(JNIEnv *env, jclass cls, jbyteArray state) {
    unsigned char st[STATE_SIZE];
    jint info[5];
    jintArray result = (*env)->NewIntArray(env, 5);
    read_state(env, state, st);
    info[0] = st[S_NEW_STYLE];
    info[1] = st[S_BLOCKS];
    info[2] = st[S_BLOCK_COMMENT];
    info[3] = st[S_BRACKETS];
    info[4] = st[S_CONTINUED];
    (*env)->SetIntArrayRegion(env, result, 0, 5, info);
    return result;
}

/* A breakpoint fits a line that starts a statement and holds code: not in a block comment, not the
   continuation of the line before, and with a token other than white space, comments and the break. */
FN(jint, nativeCanPlantBreakpoint)(JNIEnv *env, jclass cls, jbyteArray state, jintArray tokenIds, jint count) {
    unsigned char st[STATE_SIZE];
    jint *tokens;
    int i, code = 0;
    read_state(env, state, st);
    if (st[S_BLOCK_COMMENT] > 0 || st[S_CONTINUED]) {
        return 0;
    }
    tokens = (*env)->GetIntArrayElements(env, tokenIds, 0);
    for (i = 0; i < count && !code; i++) {
        int id = tokens[i] & ((1 << ID_BITS) - 1);
        code = id != WHITESPACE && id != EOL && !(id >= COMMENT && id <= CONTINUATION);
    }
    (*env)->ReleaseIntArrayElements(env, tokenIds, tokens, JNI_ABORT);
    return code;
}

FN(jint, nativeAreStatesEqual)(JNIEnv *env, jclass cls, jbyteArray state1, jbyteArray state2) {
    unsigned char st1[STATE_SIZE], st2[STATE_SIZE];
    read_state(env, state1, st1);
    read_state(env, state2, st2);
    return memcmp(st1, st2, STATE_SIZE) == 0;
}

/* An expression: code on one line with balanced brackets, no keyword, comment, assignment or bad
   character, and not ending in an operator. */
FN(jboolean, nativeIsLegalExpression)(JNIEnv *env, jclass cls, jstring text) {
    const char *s = (*env)->GetStringUTFChars(env, text, 0);
    int n = (int) strlen(s), count, i, pos = 0, depth = 0, last = 0, legal = 1;
    unsigned char st[STATE_SIZE];
    jint tokens[1024];
    char stack[256];
    memset(st, 0, sizeof st);
    count = (n < 1000 && !strchr(s, '\n')) ? lex_line(s, n, st, tokens, 1024) : 0;
    legal = count > 0;
    for (i = 0; i < count && legal; i++) {
        int id = tokens[i] & ((1 << ID_BITS) - 1), len = tokens[i] >> ID_BITS;
        char c = s[pos];
        if (id == KEYWORD || id == ERROR_CHAR || id == INCOMPLETE_STRING || id == SYSTEM_COMMAND
            || (id >= COMMENT && id <= CONTINUATION)) {
            legal = 0;
        } else if (id == BRACKET) {
            if (c == '(' || c == '[' || c == '{') {
                if (depth < 256) stack[depth++] = c; else legal = 0;
            } else {
                char open = c == ')' ? '(' : c == ']' ? '[' : '{';
                legal = depth > 0 && stack[--depth] == open;
            }
        } else if (id == OPERATOR && c == '=' && depth == 0
                   && !(pos > 0 && strchr("=<>~", s[pos - 1])) && !(pos + 1 < n && s[pos + 1] == '=')) {
            legal = 0;
        }
        if (id != WHITESPACE) last = (id == OPERATOR && c != '\'' && c != '.') ? OPERATOR : id;
        pos += len;
    }
    (*env)->ReleaseStringUTFChars(env, text, s);
    return (jboolean) (legal && depth == 0 && last != OPERATOR && last != 0);
}

/* A message identifier: two or more fields joined by ':', each a letter then letters, digits, '_'
   or '-'. */
FN(jboolean, nativeIsValidMessageIdentifier)(JNIEnv *env, jclass cls, jstring text) {
    const char *s = (*env)->GetStringUTFChars(env, text, 0);
    int fields = 0, at_start = 1, valid = 1;
    const char *p;
    for (p = s; *p && valid; p++) {
        if (*p == ':') {
            valid = !at_start;
            at_start = 1;
        } else if (at_start) {
            valid = is_alpha((unsigned char) *p);
            at_start = 0;
            fields++;
        } else {
            valid = is_word((unsigned char) *p) || *p == '-';
        }
    }
    (*env)->ReleaseStringUTFChars(env, text, s);
    return (jboolean) (valid && !at_start && fields >= 2);
}
