/*
 * Stand-in for the native game (libgame.so): it keeps the game's coin and energy counts and prints
 * each call that GameHelper makes into it, with the new count.
 */
#include <jni.h>
#include <stdio.h>

static long coins;
static long energy;

static void say(const char *call, long arg, const char *what, long count)
{
	printf("[game] %s(%ld): %s %ld\n", call, arg, what, count);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_midavel_xzombie_GameHelper_nativeExitGame(JNIEnv *env, jclass cls)
{
	printf("[game] nativeExitGame()\n");
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_midavel_xzombie_GameHelper_addFreeCoin(JNIEnv *env, jclass cls, jint num)
{
	coins += num;
	say("addFreeCoin", num, "coins", coins);
}

JNIEXPORT void JNICALL Java_com_midavel_xzombie_GameHelper_addPurchasedCoin(JNIEnv *env, jclass cls, jint num)
{
	coins += num;
	say("addPurchasedCoin", num, "coins", coins);
}

JNIEXPORT void JNICALL Java_com_midavel_xzombie_GameHelper_addPurchasedEnergy(JNIEnv *env, jclass cls, jint num)
{
	energy += num;
	say("addPurchasedEnergy", num, "energy", energy);
}

JNIEXPORT void JNICALL Java_com_midavel_xzombie_GameHelper_nativeBillingSupported(JNIEnv *env, jclass cls, jboolean supported)
{
	printf("[game] nativeBillingSupported(%s)\n", supported ? "true" : "false");
	fflush(stdout);
}
