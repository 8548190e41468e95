/*
 * Stand-in for the game's native library (libimpossible). The game's native engine is not
 * rebuilt here: this file only holds the state that the Java side reads and writes (medals,
 * progress, jumps, attempts) and answers drawFrame with the result bits that
 * ImpossibleGame.renderFrame reads. It draws nothing.
 *
 * Result bits: 1 practice mode, 2 pause, 4 level complete, 8 run start, 0x100 fireworks,
 * 0x200 crash, 0x400 new medal.
 */
#include <jni.h>

#define RUN_LENGTH 100

static jboolean medals[10];
static jint progress[4][2]; /* [level][0: no flags, 1: practice] */
static jint jumps;
static jint attempts;

static int level;
static int position;
static int flag = -1;       /* step of the last flag, -1 when none was dropped */
static int runPending;
static int prevTouch, prevJump, prevRestart, prevPause, prevAction;

#define FN(name) Java_com_dravavel_impossiblegamelevelpack_ImpossibleGame_##name

JNIEXPORT void JNICALL FN(initLibrary)(JNIEnv *env, jobject self, jint width, jint height)
{
}

JNIEXPORT void JNICALL FN(initGame)(JNIEnv *env, jobject self, jint newLevel, jboolean useVertexArrays,
        jfloat fps, jint backgroundTexture, jint backgroundTexture4444)
{
    level = newLevel;
    position = 0;
    flag = -1;
    runPending = 1;
}

/* True on the frame where a key or touch goes down. */
static int pressed(int now, int *prev)
{
    int edge = now && !*prev;
    *prev = now;
    return edge;
}

JNIEXPORT jint JNICALL FN(drawFrame)(JNIEnv *env, jobject self, jboolean buttonDown, jint touchX, jint touchY,
        jboolean touchHeld, jint keyLeft, jint keyRight, jboolean keyJump, jboolean keyRestart, jboolean keyPause,
        jboolean keyMenu, jboolean keyAction, jint quality, jboolean drawingEnabled)
{
    int practice = flag >= 0;
    int jump = pressed(buttonDown, &prevTouch) | pressed(keyJump, &prevJump);
    int restart = pressed(keyRestart, &prevRestart);
    int pause = pressed(keyPause || keyMenu, &prevPause);
    int action = pressed(keyAction, &prevAction);

    if (runPending) {
        runPending = 0;
        attempts++;
        position = practice ? flag : 0;
        return 8 | practice;
    }
    if (pause) return 2 | practice;
    if (restart) {
        runPending = 1;
        return 0x200 | practice;
    }
    if (action) {
        flag = position;
        practice = 1;
    }
    if (jump) jumps++;

    position++;
    if (progress[level][practice] < position) progress[level][practice] = position;
    if (position < RUN_LENGTH) return practice;

    int medal = level * 2 + 2 + !practice;
    if (medal < 10 && !medals[medal]) {
        medals[medal] = JNI_TRUE;
        return 4 | 0x400 | practice;
    }
    return 4 | 0x100 | practice;
}

JNIEXPORT jboolean JNICALL FN(getMedalUnlocked)(JNIEnv *env, jobject self, jint medal)
{
    return medals[medal];
}

JNIEXPORT void JNICALL FN(setMedalUnlocked)(JNIEnv *env, jobject self, jint medal, jboolean unlocked)
{
    medals[medal] = unlocked;
}

JNIEXPORT jint JNICALL FN(getProgress)(JNIEnv *env, jobject self, jint lvl, jboolean practiceProgress)
{
    return progress[lvl][practiceProgress ? 1 : 0];
}

JNIEXPORT void JNICALL FN(setProgress)(JNIEnv *env, jobject self, jint lvl, jboolean practiceProgress, jint value)
{
    progress[lvl][practiceProgress ? 1 : 0] = value;
}

JNIEXPORT jint JNICALL FN(getNumbJumps)(JNIEnv *env, jobject self)
{
    return jumps;
}

JNIEXPORT void JNICALL FN(setNumbJumps)(JNIEnv *env, jobject self, jint value)
{
    jumps = value;
}

JNIEXPORT jint JNICALL FN(getNumbAttempts)(JNIEnv *env, jobject self)
{
    return attempts;
}

JNIEXPORT void JNICALL FN(setNumbAttempts)(JNIEnv *env, jobject self, jint value)
{
    attempts = value;
}
