/*
 * Writes Android log lines at debug, info and warn level, tagged with the calling code's class,
 * method and line. Each call is gated by the static enabled flag and by level: the Android
 * priority must be at least level, and 1 lets all three through.
 */
package com.king.zxing.log;

import android.util.Log;

/**
 * 打印通知
 */
public class Logger {
    private static boolean enabled=true;
    private static int level=1;
    /**
     * 提供调试级别的日志。
     */
    public static void debug(String info){
        if(enabled&&Log.DEBUG>=level){
            Log.d(callerTag(),String.valueOf(info));
        }
    }

    private static String formatCallerTag(StackTraceElement caller){
        String filePath = caller.getClassName();
        return "ZXingLite|"+String.format("%s.%s(L:%d)",filePath.substring(filePath.lastIndexOf(".") + 1),caller.getMethodName(),caller.getLineNumber());
    }

    private static String callerTag(){
        // Index 5 assumes the chain public log method, callerTag, getStackElement; adding or
        // removing a layer between them tags the wrong frame.
        return formatCallerTag(getStackElement(5));
    }

    public static StackTraceElement getStackElement(int x){
        return Thread.currentThread().getStackTrace()[x];
    }


    private static String getStackTraceText(Throwable throwable){
        return android.util.Log.getStackTraceString(throwable);
    }

    public static void info(String s){
        if(enabled&&Log.INFO>=level){
            Log.i(callerTag(),String.valueOf(s));
        }
    }

    public static boolean isEnabled(){
        return enabled;
    }

    /**
     * 提供警告级别的日志。
     */
    public static void warn(String s){
        if(enabled&&Log.WARN>=level){
            Log.w(callerTag(),String.valueOf(s));
        }
    }

    /**
     * 提供警告级别的日志。
     */
    public static void warnWithCause(String s,Throwable throwable){
        if(enabled&&Log.WARN>=level){
            Log.w(callerTag(),String.valueOf(s),throwable);
        }
    }

    /**
     * 提供警告级别的日志。
     */
    public static void warnThrowable(Throwable throwable){
        if(enabled&&Log.WARN>=level){
            Log.w(callerTag(),getStackTraceText(throwable));
        }
    }
}
