/*
 * Logging facade with Android-style level methods that each take a tag and a message. All of them
 * are empty except i, which writes the RELEASE constant at info level under the given tag.
 */
package com.dranonor.taxislibres.tools;

import android.util.Log;

public class LogTaxisLibres {

    public static final String RELEASE = "release";

    public static void v(String tag, String message) {
    }

    public static void d(String tag, String message){
    }

    public static void d(String tag, String message, Throwable t){
    }

    public static void i(String tag, String message){
        Log.i(tag, RELEASE);
    }

    public static void w(String tag, String message){
    }

    public static void e(String tag, String message){
    }

    public static void e(String tag, String message, Throwable t){
    }

}
