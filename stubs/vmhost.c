/*
 * Stand-in for the virtual machine's host: the JNI library "vmhost" behind the native methods
 * of VMWToolsFrame. It answers them from a plain text state file, named by the environment
 * variable VMHOST_STATE, of key=value lines (stubs/host-state.txt is a sample). The host's own
 * work, connecting devices and shrinking the disk files, is not rebuilt.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define NB_REMOVABLE_DVC 12	/* as in VMWToolsFrame */
#define LINE 256

static char deviceName[NB_REMOVABLE_DVC][LINE];
static int deviceNamed[NB_REMOVABLE_DVC];
static int deviceConnected[NB_REMOVABLE_DVC];

/* Copies the values of the first max lines "key=value" of the state file; returns how many. */
static int lookup(const char *key, char (*values)[LINE], long max)
{
	const char *path = getenv("VMHOST_STATE");
	size_t len = strlen(key);
	char line[LINE];
	int count = 0;
	FILE *f;

	if (path == NULL || (f = fopen(path, "r")) == NULL)
		return 0;
	while (count < max && fgets(line, LINE, f) != NULL) {
		line[strcspn(line, "\r\n")] = '\0';
		if (strncmp(line, key, len) == 0 && line[len] == '=')
			strcpy(values[count++], line + len + 1);
	}
	fclose(f);
	return count;
}

/* Sets key to value in the state file: its first line for key is replaced, or one is added. */
static int store(const char *key, const char *value)
{
	const char *path = getenv("VMHOST_STATE");
	size_t len = strlen(key), size = 0;
	char line[LINE], *text = NULL;
	int found = 0;
	FILE *f = path == NULL ? NULL : fopen(path, "r");
	FILE *out = open_memstream(&text, &size);

	while (f != NULL && fgets(line, LINE, f) != NULL) {
		if (!found && strncmp(line, key, len) == 0 && line[len] == '=') {
			fprintf(out, "%s=%s\n", key, value);
			found = 1;
		} else
			fputs(line, out);
	}
	if (!found)
		fprintf(out, "%s=%s\n", key, value);
	fclose(out);
	if (f != NULL)
		fclose(f);
	f = path == NULL ? NULL : fopen(path, "w");
	if (f != NULL) {
		fputs(text, f);
		fclose(f);
	}
	free(text);
	return f != NULL;
}

static int isSet(const char *key, const char *on)
{
	char value[1][LINE];
	return lookup(key, value, 1) && strcmp(value[0], on) == 0;
}

/* Fills list with at most max values of key; returns how many. */
static jint fill(JNIEnv *env, const char *key, jobjectArray list, jlong max)
{
	char (*values)[LINE] = calloc(max, LINE);
	int count = lookup(key, values, max);

	for (int i = 0; i < count; i++)
		(*env)->SetObjectArrayElement(env, list, i, (*env)->NewStringUTF(env, values[i]));
	free(values);
	return count;
}

JNIEXPORT jstring JNICALL Java_VMWToolsFrame_GetVersion(JNIEnv *env, jobject self)
{
	char value[1][LINE];
	return lookup("version", value, 1) ? (*env)->NewStringUTF(env, value[0]) : NULL;
}

JNIEXPORT jint JNICALL Java_VMWToolsFrame_GetCopyright(JNIEnv *env, jobject self, jobjectArray lines, jlong maxLines)
{
	return fill(env, "copyright", lines, maxLines);
}

JNIEXPORT void JNICALL Java_VMWToolsFrame_RegisterDevices(JNIEnv *env, jobject self)
{
	char key[32];

	for (int i = 0; i < NB_REMOVABLE_DVC; i++) {
		sprintf(key, "device.%d", i);
		deviceNamed[i] = lookup(key, deviceName + i, 1) && deviceName[i][0] != '\0';
		sprintf(key, "device.%d.connected", i);
		deviceConnected[i] = isSet(key, "yes");
	}
}

JNIEXPORT jstring JNICALL Java_VMWToolsFrame_GetDeviceName(JNIEnv *env, jobject self, jint index)
{
	return deviceNamed[index] ? (*env)->NewStringUTF(env, deviceName[index]) : NULL;
}

JNIEXPORT jboolean JNICALL Java_VMWToolsFrame_GetDeviceEnabled(JNIEnv *env, jobject self, jint index)
{
	return deviceConnected[index];
}

JNIEXPORT void JNICALL Java_VMWToolsFrame_SetDeviceEnabled(JNIEnv *env, jobject self, jint index, jboolean value)
{
	char key[32];

	sprintf(key, "device.%d.connected", index);
	store(key, value ? "yes" : "no");
}

JNIEXPORT jboolean JNICALL Java_VMWToolsFrame_GetSyncTimeOn(JNIEnv *env, jobject self)
{
	return isSet("timesync", "on");
}

JNIEXPORT jboolean JNICALL Java_VMWToolsFrame_SetSyncTimeOn(JNIEnv *env, jobject self, jboolean value)
{
	return store("timesync", value ? "on" : "off");
}

JNIEXPORT jint JNICALL Java_VMWToolsFrame_GetPartitionList(JNIEnv *env, jobject self, jobjectArray partList, jlong maxCount)
{
	return fill(env, "volume", partList, maxCount);
}

JNIEXPORT void JNICALL Java_VMWToolsFrame_startVMShrink(JNIEnv *env, jobject self)
{
	store("shrink", "requested");
}
