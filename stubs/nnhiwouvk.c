/*
 * Stand-in for libnnhiwouvk, the native bootstrap library that NativeLoaderApplication loads.
 * The real library is not rebuilt; this one only lets System.loadLibrary("nnhiwouvk") succeed
 * and does nothing.
 */
