/*
 * Stand-in for libtouchretouchfree, the app's native retouch engine (an OpenGL renderer that is
 * not rebuilt here). It holds only the natives of TouchRetouchLib that the Java calls:
 * the licence natives refuse, and the picture handed to splitImage is kept and given back
 * unchanged; nothing is retouched. Touches make a mark, Go turns the mark into an undo step,
 * Undo and Redo move steps between the two stacks, and Clear drops the mark.
 */
#include <jni.h>
#include <string.h>
#include <time.h>

#define FN(name) JNICALL Java_com_sydetro_touchretouchfree_TouchRetouchLib_##name

/* the picture handed to splitImage */
static jobject picture;
static int marked, undoSteps, redoSteps;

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
	marked = undoSteps = redoSteps = 0;
}

JNIEXPORT void FN(nativeTouch)(JNIEnv *env, jclass cls, jint action, jint x, jint y, jint pointers)
{
	marked = 1;
}

JNIEXPORT jboolean FN(OnGoSelected)(JNIEnv *env, jclass cls)
{
	if (!marked)
		return JNI_FALSE;
	marked = redoSteps = 0;
	undoSteps++;
	return JNI_TRUE;
}

JNIEXPORT void FN(OnUndoSelected)(JNIEnv *env, jclass cls)
{
	if (undoSteps > 0) {
		undoSteps--;
		redoSteps++;
	}
}

JNIEXPORT void FN(OnRedoSelected)(JNIEnv *env, jclass cls)
{
	if (redoSteps > 0) {
		redoSteps--;
		undoSteps++;
	}
}

JNIEXPORT void FN(OnClearAllSelected)(JNIEnv *env, jclass cls)
{
	marked = 0;
}

JNIEXPORT jint FN(getUndoState)(JNIEnv *env, jclass cls)
{
	return undoSteps;
}

JNIEXPORT jint FN(getRedoState)(JNIEnv *env, jclass cls)
{
	return redoSteps;
}

JNIEXPORT void FN(getPixelData)(JNIEnv *env, jclass cls, jintArray buffer, jint withScale)
{
	jclass bmp = (*env)->GetObjectClass(env, picture);
	jint w = (*env)->CallIntMethod(env, picture, (*env)->GetMethodID(env, bmp, "getWidth", "()I"));
	jint h = (*env)->CallIntMethod(env, picture, (*env)->GetMethodID(env, bmp, "getHeight", "()I"));
	(*env)->CallVoidMethod(env, picture, (*env)->GetMethodID(env, bmp, "getPixels", "([IIIIIII)V"),
			buffer, 0, w, 0, 0, w, h);
}

/* Writes the picture, scaled to the asked size, as a JPEG through the Java Bitmap API. */
JNIEXPORT void FN(SaveImage)(JNIEnv *env, jclass cls, jstring path, jint width, jint height)
{
	jclass bmp = (*env)->FindClass(env, "android/graphics/Bitmap");
	jclass format = (*env)->FindClass(env, "android/graphics/Bitmap$CompressFormat");
	jclass stream = (*env)->FindClass(env, "java/io/FileOutputStream");
	jobject scaled = (*env)->CallStaticObjectMethod(env, bmp, (*env)->GetStaticMethodID(env, bmp,
			"createScaledBitmap", "(Landroid/graphics/Bitmap;IIZ)Landroid/graphics/Bitmap;"),
			picture, width, height, JNI_TRUE);
	jobject jpeg = (*env)->GetStaticObjectField(env, format, (*env)->GetStaticFieldID(env, format,
			"JPEG", "Landroid/graphics/Bitmap$CompressFormat;"));
	jobject out = (*env)->NewObject(env, stream,
			(*env)->GetMethodID(env, stream, "<init>", "(Ljava/lang/String;)V"), path);
	if ((*env)->ExceptionCheck(env))
		return;
	(*env)->CallBooleanMethod(env, scaled, (*env)->GetMethodID(env, bmp, "compress",
			"(Landroid/graphics/Bitmap$CompressFormat;ILjava/io/OutputStream;)Z"), jpeg, 100, out);
	(*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, stream, "close", "()V"));
}
