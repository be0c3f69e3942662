/*
 * Stand-in for libnative-audio-jni, the device's OpenSL ES audio engine, which can't be had here.
 * It keeps each slot's player, playing, looping, volume and mute state and the recorder's state,
 * and plays nothing. Only the functions that NativeAudioManager's Java methods call are here.
 */
#include <jni.h>

#define SLOT_MAX 64
#define FN(name) JNICALL Java_jp_ne_belvalor_library_NativeAudioManager_##name

typedef struct {
    int created;
    int playing;
    int looping;
    int millibel;
    int mute;
    int reverb;
    int position;
} Player;

static int engine;
static Player players[SLOT_MAX];
static int recorder, recording;

static Player *slot_player(jint slot)
{
    return (slot >= 0 && slot < SLOT_MAX && players[slot].created) ? &players[slot] : 0;
}

static jboolean create_player(jint slot)
{
    if (!engine || slot < 0 || slot >= SLOT_MAX) return JNI_FALSE;
    Player fresh = { 1, 0, 0, 0, 0, 0, 0 };
    players[slot] = fresh;
    return JNI_TRUE;
}

JNIEXPORT void FN(createEngine)(JNIEnv *env, jclass cls) { engine = 1; }

JNIEXPORT void FN(shutdown)(JNIEnv *env, jclass cls)
{
    for (int i = 0; i < SLOT_MAX; i++) players[i].created = 0;
    recorder = recording = 0;
    engine = 0;
}

JNIEXPORT void FN(createBufferQueueAudioPlayer)(JNIEnv *env, jclass cls, jint slot, jbyteArray bytes)
{
    if (bytes != 0) create_player(slot);
}

JNIEXPORT jboolean FN(createUriAudioPlayer)(JNIEnv *env, jclass cls, jint slot, jstring uri)
{
    return uri != 0 && create_player(slot);
}

JNIEXPORT jboolean FN(createAssetAudioPlayer)(JNIEnv *env, jclass cls, jint slot, jobject assets,
                                              jstring filename, jint offset, jint length)
{
    return assets != 0 && filename != 0 && offset >= 0 && length > 0 && create_player(slot);
}

JNIEXPORT void FN(releaseAudioPlayer)(JNIEnv *env, jclass cls, jint slot)
{
    Player *p = slot_player(slot);
    if (p) p->created = 0;
}

/* The stand-in's players put out two channels. */
JNIEXPORT jint FN(getChannelNumAudioPlayer)(JNIEnv *env, jclass cls, jint slot)
{
    return slot_player(slot) ? 2 : 0;
}

JNIEXPORT jint FN(getVolumeAudioPlayer)(JNIEnv *env, jclass cls, jint slot)
{
    Player *p = slot_player(slot);
    return p ? p->millibel : 0;
}

JNIEXPORT jboolean FN(enableReverbAudioPlayer)(JNIEnv *env, jclass cls, jint slot, jboolean on)
{
    Player *p = slot_player(slot);
    if (!p) return JNI_FALSE;
    p->reverb = on;
    return JNI_TRUE;
}

JNIEXPORT void FN(setLoopingAudioPlayer)(JNIEnv *env, jclass cls, jint slot, jboolean loop, jint start, jint end)
{
    Player *p = slot_player(slot);
    if (p) p->looping = loop;
}

JNIEXPORT void FN(setVolumeAudioPlayer)(JNIEnv *env, jclass cls, jint slot, jint millibel)
{
    Player *p = slot_player(slot);
    if (p) p->millibel = millibel;
}

JNIEXPORT void FN(setMuteAudioPlayer)(JNIEnv *env, jclass cls, jint slot, jboolean mute)
{
    Player *p = slot_player(slot);
    if (p) p->mute = mute;
}

JNIEXPORT void FN(seekAudioPlayer)(JNIEnv *env, jclass cls, jint slot, jint msec)
{
    Player *p = slot_player(slot);
    if (p) p->position = msec;
}

JNIEXPORT void FN(playAudioPlayer)(JNIEnv *env, jclass cls, jint slot)
{
    Player *p = slot_player(slot);
    if (p) p->playing = 1;
}

JNIEXPORT void FN(stopAudioPlayer)(JNIEnv *env, jclass cls, jint slot)
{
    Player *p = slot_player(slot);
    if (p) { p->playing = 0; p->position = 0; }
}

JNIEXPORT void FN(pauseAudioPlayer)(JNIEnv *env, jclass cls, jint slot)
{
    Player *p = slot_player(slot);
    if (p) p->playing = 0;
}

JNIEXPORT jboolean FN(isPlayingAudioPlayer)(JNIEnv *env, jclass cls, jint slot)
{
    Player *p = slot_player(slot);
    return p && p->playing;
}

JNIEXPORT jboolean FN(createAudioRecorder)(JNIEnv *env, jclass cls)
{
    recorder = engine;
    recording = 0;
    return recorder ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void FN(startRecording)(JNIEnv *env, jclass cls) { if (recorder) recording = 1; }

JNIEXPORT void FN(stopRecording)(JNIEnv *env, jclass cls) { recording = 0; }
