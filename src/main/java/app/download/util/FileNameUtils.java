package app.download.util;

import com.dornemex.videovk.ApplicationActivity;

import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileNameUtils {

    public enum PreferredQuality {
        HighQuality, MediumQuality, LowQuality
    }

    /**
     * Each of these characters is replaced by a space, not removed, so name lengths stay the same.
     */
    public static String[] ILLEGAL_CHARS = {
            "\\", "/", "<", ">", "*", "?", ":", "|", "\""
    };

    /*
     * Check if illegal chars are in the file name and replace them
     * */

    public static String sanitizeFileName(String fileName) {
        String cleanedFileName = fileName;

        for (String illegalChar : ILLEGAL_CHARS) {
            if (cleanedFileName.contains(illegalChar)) {
                cleanedFileName = cleanedFileName.replace(illegalChar, " ");
            }
        }

        if (cleanedFileName.startsWith(".", 0)) {
            cleanedFileName = cleanedFileName.substring(1);
        }

        final int MAX_FILE_NAME_LENGTH = 140;

        if (cleanedFileName.length() >= MAX_FILE_NAME_LENGTH) {
            cleanedFileName = cleanedFileName.substring(0, MAX_FILE_NAME_LENGTH);
        }

        return cleanedFileName;
    }

    /*
     * Build name of file from the item's title and the extension found in the URL.
     * Falls back to ".mp4" when the URL has no known extension.
     * */

    public static String buildFileName(int position, URL url) {

        String videoTitle = ApplicationActivity.getCurrentVideoList().get(position).get("title");

        String sanitizedTitle = videoTitle;
        String dot = ".mp4";

        if (videoTitle.contains("/")) {
            sanitizedTitle = videoTitle.replace("/", " ");
        }
        Matcher urlMatcher = Pattern.compile("(\\.(mp4|flv))").matcher(url.toString());
        if (urlMatcher.find()) {
            dot = urlMatcher.group();
        }

        return sanitizedTitle.concat(dot);
    }
}
