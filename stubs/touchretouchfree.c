/*
 * Stand-in for libtouchretouchfree, the app's native retouch engine (an OpenGL renderer that is
 * not rebuilt here). It holds only the natives of TouchRetouchLib that the Java calls:
 * the licence natives refuse, and the picture handed to splitImage is kept and given back
 * unchanged; nothing is retouched.
 */
#include <jni.h>
#include <string.h>
#include <time.h>

#define FN(name) JNICALL Java_com_sydetro_touchretouchfree_TouchRetouchLib_##name

/* the picture handed to splitImage */
static jobject picture;

JNIEXPORT jboolean FN(compare)(JNIEnv *env, jclass cls, jstring a, jstring b)
{
	const char *sa = (*env)->GetStringUTFChars(env, a, NULL);
	const char *sb = (*env)->GetStringUTFChars(env, b, NULL);
	jboolean equal = strcmp(sa, sb) == 0;
	(*env)->ReleaseStringUTFChars(env, a, sa);
	(*env)->ReleaseStringUTFChars(env, b, sb);
	return equal;
}

JNIEXPORT jint FN(GenValue1)(JNIEnv *env, jclass cls)
{
	static jint value;
	if (value == 0)
		value = (jint) time(NULL);
	return ++value;
}

/* The licence checks always refuse. */
JNIEXPORT jboolean FN(CheckReviewCode)(JNIEnv *env, jclass cls, jint val1, jint val2)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean FN(CompareValues)(JNIEnv *env, jclass cls, jint val1)
{
	return JNI_FALSE;
}

JNIEXPORT void FN(splitImage)(JNIEnv *env, jclass cls, jobject bitmap, jint ptSize)
{
	if (picture != NULL)
		(*env)->DeleteGlobalRef(env, picture);
	picture = (*env)->NewGlobalRef(env, bitmap);
}

JNIEXPORT void FN(NewImageLoaded)(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void FN(getPixelData)(JNIEnv *env, jclass cls, jintArray buffer, jint withScale)
{
	jclass bmp = (*env)->GetObjectClass(env, picture);
	jint w = (*env)->CallIntMethod(env, picture, (*env)->GetMethodID(env, bmp, "getWidth", "()I"));
	jint h = (*env)->CallIntMethod(env, picture, (*env)->GetMethodID(env, bmp, "getHeight", "()I"));
	(*env)->CallVoidMethod(env, picture, (*env)->GetMethodID(env, bmp, "getPixels", "([IIIIIII)V"),
			buffer, 0, w, 0, 0, w, h);
}
