/*
 * STAND-IN, not the real patch library (which is not in the project): the JNI side of
 * com.sh.utils.PipleTool.patch(base, patch, out). It copies the base version folder to out and lays
 * the unpacked patch files over it (the downloaded archive tmp.zip beside them is left out). A
 * failure throws IllegalStateException. The build compiles it with gcc into ${build.dir}/native.
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

static int copy(const char *from, const char *to, int top) {
    struct stat st;
    if (stat(from, &st) != 0) return -1;
    if (S_ISDIR(st.st_mode)) {
        DIR *dir = opendir(from);
        struct dirent *e;
        int rc = 0;
        if (!dir) return -1;
        mkdir(to, 0755);
        while (rc == 0 && (e = readdir(dir)) != NULL) {
            char a[4096], b[4096];
            if (!strcmp(e->d_name, ".") || !strcmp(e->d_name, "..") || (top && !strcmp(e->d_name, "tmp.zip"))) continue;
            snprintf(a, sizeof a, "%s/%s", from, e->d_name);
            snprintf(b, sizeof b, "%s/%s", to, e->d_name);
            rc = copy(a, b, 0);
        }
        closedir(dir);
        return rc;
    }
    FILE *in = fopen(from, "rb"), *out = in ? fopen(to, "wb") : NULL;
    char buf[8192];
    size_t n;
    while (out && (n = fread(buf, 1, sizeof buf, in)) > 0) fwrite(buf, 1, n, out);
    if (in) fclose(in);
    return out && fclose(out) == 0 ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_sh_utils_PipleTool_patch(JNIEnv *env, jobject self, jstring base, jstring patch, jstring out) {
    const char *b = (*env)->GetStringUTFChars(env, base, NULL);
    const char *p = (*env)->GetStringUTFChars(env, patch, NULL);
    const char *o = (*env)->GetStringUTFChars(env, out, NULL);
    int rc = copy(b, o, 1) || copy(p, o, 1);
    (*env)->ReleaseStringUTFChars(env, base, b);
    (*env)->ReleaseStringUTFChars(env, patch, p);
    (*env)->ReleaseStringUTFChars(env, out, o);
    if (rc) (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), "patch failed");
}
