/*
 * Stand-in for the app's native library memory-lib (libmemory-lib.so), loaded by
 * com.bq.ralrator.memory.MemoryJNI. It hands out direct ByteBuffers over malloc'd memory, which
 * the memory pool's native slices are cut from, and frees that memory again when a slice is
 * released.
 */
#include <jni.h>
#include <stdlib.h>

/* A direct buffer of size bytes, or null when the memory cannot be had (MemorySlice then throws
 * OutOfMemoryError). */
JNIEXPORT jobject JNICALL
Java_com_bq_ralrator_memory_MemoryJNI_newByteBuffer(JNIEnv *env, jclass cls, jint size) {
    if (size <= 0) return NULL;
    void *memory = malloc((size_t) size);
    if (memory == NULL) return NULL;
    jobject buffer = (*env)->NewDirectByteBuffer(env, memory, size);
    if (buffer == NULL) free(memory);
    return buffer;
}

/* Frees the memory under a buffer that newByteBuffer made; the buffer must not be used after. */
JNIEXPORT void JNICALL
Java_com_bq_ralrator_memory_MemoryJNI_freeByteBuffer(JNIEnv *env, jclass cls, jobject buffer) {
    if (buffer != NULL) free((*env)->GetDirectBufferAddress(env, buffer));
}
