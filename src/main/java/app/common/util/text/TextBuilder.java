/*
 * Static helpers for building text and inflating rows. The append helpers change the caller's
 * builder in place, so a builder reused across calls keeps every earlier append in what it shows
 * or logs.
 */
package app.common.util.text;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Small text and inflation helpers shared by the list adapters.
 */
public class TextBuilder {

    public static StringBuilder create(String text) {
        return new StringBuilder(text);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static void appendString(Context context, int resId, StringBuilder builder) {
        builder.append(context.getResources().getString(resId));
    }

    public static void appendAndSetText(StringBuilder builder, String text, TextView textView) {
        textView.setText(builder.append(text).toString());
    }

    public static void appendAndLog(StringBuilder builder, int value, String tag) {
        Log.i(tag, builder.append(value).toString());
    }

    /**
     * Only parent's context is used; the view is inflated into root, which may differ from parent,
     * and is attached only when attachToRoot is true.
     */
    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }
}
