// Stand-in for youtubedl-android's YoutubeDLException.
package com.yausername.youtubedl_android;

/**
 * Lacks the library's message constructors and takes only a cause.
 */
public class YoutubeDLException extends Exception {
    public YoutubeDLException(Throwable cause) {
        super(cause);
    }
}
