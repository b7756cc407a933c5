/*
 * Closes any Reader, Writer, RandomAccessFile, InputStream or OutputStream passed in as a plain
 * Object, logging an IOException from close and swallowing it rather than throwing. A null
 * argument, or an object of any other type, matches no branch and is ignored.
 */
package com.ralsazo.yangche.util;

import com.ralsazo.dataprocess.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;

/**
 * 关闭流、读写器等资源，异常只记录日志
 */
public class CloseUtils {
    private static final String TAG = "CloseUtils";
    public static void close(Object o) {
        // instanceof yields false for null, so a null argument never enters any branch and close
        // is never called on it.
        if(o instanceof Reader) {
            if(o != null) {
                try {
                    ((Reader)o).close();
                } catch (IOException e) {
                    // Only the exception's string form is logged; the stack trace is dropped and
                    // the caller gets no sign that close failed.
                    LogUtils.i(TAG,"close exception: "+e.toString());
                }
            }
        } else if(o instanceof Writer) {
            if(o != null) {
                try {
                    ((Writer)o).close();
                } catch (IOException e) {
                    LogUtils.i(TAG,"close exception: "+e.toString());
                }
            }
        } else if(o instanceof RandomAccessFile) {
            if(o != null) {
                try {
                    ((RandomAccessFile)o).close();
                } catch (IOException e) {
                    LogUtils.i(TAG,"close exception: "+e.toString());
                }
            }
        } else if(o instanceof InputStream) {
            if(o != null) {
                try {
                    ((InputStream)o).close();
                } catch (IOException e) {
                    LogUtils.i(TAG,"close exception: "+e.toString());
                }
            }
        } else if(o instanceof OutputStream) {
            if(o != null) {
                try {
                    ((OutputStream)o).close();
                } catch (IOException e) {
                    LogUtils.i(TAG,"close exception: "+e.toString());
                }
            }
        }

    }
}
