/* Stand-in for the app's own native library native-lib (its real content is not here):
   StringADMobCode gives the seven "::"-separated AdMob ids, set to AdMob's published test ids. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_rp_audioearbudtest_equalizer_kk_MyApplication_StringADMobCode(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env,
            "pub-3940256099942544::"
            "ca-app-pub-3940256099942544~3347511713::"
            "ca-app-pub-3940256099942544/6300978111::"
            "ca-app-pub-3940256099942544/6300978111::"
            "ca-app-pub-3940256099942544/1033173712::"
            "ca-app-pub-3940256099942544/2247696110::"
            "ca-app-pub-3940256099942544/9257395921");
}
