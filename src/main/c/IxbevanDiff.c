/*
 * libIxbevanDiff: applies a bsdiff-format patch ("BSDIFF40" header, then bzip2-compressed control,
 * diff and extra blocks) to the installed APK, for com.ixbevan.diff.jni.PatchUtil.
 * Returns 0 on success and non-zero on any failure.
 */
#include <jni.h>
#include <bzlib.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Reads the 8-byte sign-magnitude little-endian number of the format. */
static long long offtin(const unsigned char *buf)
{
	long long y = buf[7] & 0x7F;
	for (int i = 6; i >= 0; i--)
		y = y * 256 + buf[i];
	return (buf[7] & 0x80) ? -y : y;
}

static unsigned char *read_file(const char *path, long long *size)
{
	FILE *f = fopen(path, "rb");
	unsigned char *data = NULL;
	if (f == NULL)
		return NULL;
	if (fseek(f, 0, SEEK_END) == 0 && (*size = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0) {
		data = malloc(*size + 1);
		if (data != NULL && fread(data, 1, *size, f) != (size_t)*size) {
			free(data);
			data = NULL;
		}
	}
	fclose(f);
	return data;
}

/* Decompresses a whole bzip2 block of unknown length; *len gets its size. */
static unsigned char *bunzip_all(const unsigned char *src, long long srclen, long long *len)
{
	long long cap = srclen * 4 + 1024;
	unsigned char *out = NULL;
	for (;;) {
		bz_stream bz;
		unsigned char *bigger = realloc(out, cap);
		if (bigger == NULL)
			break;
		out = bigger;
		memset(&bz, 0, sizeof(bz));
		if (BZ2_bzDecompressInit(&bz, 0, 0) != BZ_OK)
			break;
		bz.next_in = (char *)src;
		bz.avail_in = (unsigned int)srclen;
		bz.next_out = (char *)out;
		bz.avail_out = (unsigned int)cap;
		int ret = BZ2_bzDecompress(&bz);
		while (ret == BZ_OK && bz.avail_out > 0 && bz.avail_in > 0)
			ret = BZ2_bzDecompress(&bz);
		*len = cap - bz.avail_out;
		BZ2_bzDecompressEnd(&bz);
		if (ret == BZ_STREAM_END)
			return out;
		if (ret != BZ_OK || bz.avail_out > 0)
			break;
		cap *= 2;
	}
	free(out);
	return NULL;
}

static int bspatch(const char *oldpath, const char *patchpath, const char *newpath)
{
	long long oldsize, patchsize, ctrllen, difflen, extralen, newsize;
	unsigned char *old = NULL, *patch = NULL, *ctrl = NULL, *diff = NULL, *extra = NULL, *out = NULL;
	int result = 1;

	old = read_file(oldpath, &oldsize);
	patch = read_file(patchpath, &patchsize);
	if (old == NULL || patch == NULL || patchsize < 32 || memcmp(patch, "BSDIFF40", 8) != 0)
		goto done;
	long long ctrlz = offtin(patch + 8), diffz = offtin(patch + 16);
	newsize = offtin(patch + 24);
	if (ctrlz < 0 || diffz < 0 || newsize < 0 || 32 + ctrlz + diffz > patchsize)
		goto done;
	out = malloc(newsize + 1);
	ctrl = bunzip_all(patch + 32, ctrlz, &ctrllen);
	diff = bunzip_all(patch + 32 + ctrlz, diffz, &difflen);
	extra = bunzip_all(patch + 32 + ctrlz + diffz, patchsize - 32 - ctrlz - diffz, &extralen);
	if (out == NULL || ctrl == NULL || diff == NULL || extra == NULL)
		goto done;

	long long newpos = 0, oldpos = 0, c = 0, d = 0, e = 0;
	while (newpos < newsize) {
		if (c + 24 > ctrllen)
			goto done;
		long long add = offtin(ctrl + c), copy = offtin(ctrl + c + 8), seek = offtin(ctrl + c + 16);
		c += 24;
		if (add < 0 || copy < 0 || newpos + add > newsize || d + add > difflen)
			goto done;
		for (long long i = 0; i < add; i++) {
			unsigned char byte = diff[d + i];
			if (oldpos + i >= 0 && oldpos + i < oldsize)
				byte += old[oldpos + i];
			out[newpos + i] = byte;
		}
		d += add;
		newpos += add;
		oldpos += add;
		if (newpos + copy > newsize || e + copy > extralen)
			goto done;
		memcpy(out + newpos, extra + e, copy);
		e += copy;
		newpos += copy;
		oldpos += seek;
	}

	FILE *f = fopen(newpath, "wb");
	if (f != NULL) {
		result = fwrite(out, 1, newsize, f) == (size_t)newsize ? 0 : 1;
		if (fclose(f) != 0)
			result = 1;
		if (result != 0)
			remove(newpath);
	}
done:
	free(old);
	free(patch);
	free(ctrl);
	free(diff);
	free(extra);
	free(out);
	return result;
}

JNIEXPORT jint JNICALL Java_com_ixbevan_diff_jni_PatchUtil_applyPatchToOldApk(JNIEnv *env, jclass cls,
		jstring oldApk, jstring patch, jstring newApk)
{
	const char *oldpath = (*env)->GetStringUTFChars(env, oldApk, NULL);
	const char *patchpath = (*env)->GetStringUTFChars(env, patch, NULL);
	const char *newpath = (*env)->GetStringUTFChars(env, newApk, NULL);
	int result = bspatch(oldpath, patchpath, newpath);
	(*env)->ReleaseStringUTFChars(env, oldApk, oldpath);
	(*env)->ReleaseStringUTFChars(env, patch, patchpath);
	(*env)->ReleaseStringUTFChars(env, newApk, newpath);
	return result;
}
