// Stand-in for youtubedl-android's VideoInfo.
package com.yausername.youtubedl_android.mapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only formats, unlike the library's VideoInfo, which also carries title and other fields.
 */
public class VideoInfo {
    public List<VideoFormat> formats = new ArrayList<>();
}
