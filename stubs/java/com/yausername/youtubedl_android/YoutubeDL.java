// Stand-in for youtubedl-android (its bundled Python can't run here): getInfo reads the formats JSON that the URL answers.
package com.yausername.youtubedl_android;

import android.content.Context;

import com.yausername.youtubedl_android.mapper.VideoFormat;
import com.yausername.youtubedl_android.mapper.VideoInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * init does nothing and updateYoutubeDL always reports ALREADY_UP_TO_DATE without fetching
 * anything, unlike the library; getInfo sets only formatNote, acodec and url on each format.
 */
public class YoutubeDL {

    public enum UpdateStatus {
        DONE, ALREADY_UP_TO_DATE
    }

    private static final YoutubeDL INSTANCE = new YoutubeDL();

    public static YoutubeDL getInstance() {
        return INSTANCE;
    }

    public void init(Context context) throws YoutubeDLException {
    }

    public UpdateStatus updateYoutubeDL(Context context) throws YoutubeDLException {
        return UpdateStatus.ALREADY_UP_TO_DATE;
    }

    public VideoInfo getInfo(String url) throws YoutubeDLException, InterruptedException {
        try (InputStream input = new URL(url).openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            input.transferTo(body);
            JSONArray formats = new JSONObject(body.toString("UTF-8")).getJSONArray("formats");
            VideoInfo info = new VideoInfo();
            for (int i = 0; i < formats.length(); i++) {
                JSONObject format = formats.getJSONObject(i);
                VideoFormat videoFormat = new VideoFormat();
                videoFormat.formatNote = format.optString("format_note");
                videoFormat.acodec = format.optString("acodec", "none");
                videoFormat.url = format.getString("url");
                info.formats.add(videoFormat);
            }
            return info;
        } catch (Exception e) {
            throw new YoutubeDLException(e);
        }
    }
}
