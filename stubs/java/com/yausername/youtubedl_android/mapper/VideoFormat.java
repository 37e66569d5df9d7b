// Stand-in for youtubedl-android's VideoFormat.
package com.yausername.youtubedl_android.mapper;

public class VideoFormat {
    public String formatNote;
    public String acodec;
    public String url;
}
