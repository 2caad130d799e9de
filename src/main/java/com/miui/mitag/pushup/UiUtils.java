package com.miui.mitag.pushup;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

/**
 * Various helpful common UI utils.
 */
public class UiUtils {

    /**
     * Caches live in static maps for the whole process, so entries are shared by every caller and
     * are never evicted.
     */
    private static HashMap<String, Typeface> sTypefaces = new HashMap<>();
    /**
     * Saving again under an existing tag replaces the earlier position.
     */
    private static HashMap<String, ListScrollPosition> sListScrollPositions = new HashMap<>();

    /**
     * Scroll position of a list, stored by tag name.
     */
    private static class ListScrollPosition {
        public int index;
        public int top;

        public ListScrollPosition(int index, int top) {
            this.index = index;
            this.top = top;
        }
    }

    public static void showLongToast(Context context, int res) {
        Toast.makeText(context, res, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context context, int res) {
        Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
    }

    /**
     * start and end index into the view's current text and are not checked here. The text is
     * copied into a new SpannableString, so spans already set on it are carried over. Each call
     * sets a span of its own, since setting a span that the text holds moves it.
     */
    public static void enlargeRelativeText(TextView textView, int start, int end, float relative) {
        CharSequence text = textView.getText();
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new RelativeSizeSpan(relative), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    /**
     * Typeface of miui.
     */
    public static Typeface getMiuiTypeface(Context context) {
        return getTypeface(context, "fonts/MIUI_F8.TTF");
    }

    /**
     * Reuse typeface if available.
     */
    private static synchronized Typeface getTypeface(Context context, String path) {
        if (!sTypefaces.containsKey(path)) {
            sTypefaces.put(path, Typeface.createFromAsset(context.getAssets(), path));
        }
        return sTypefaces.get(path);
    }

    /**
     * Save list scroll position with tag.
     */
    public static void saveListScrollPosition(ListView listView, String tag) {
        // The adapter index of the first visible row plus that row's pixel offset lets a partly
        // scrolled row be restored exactly.
        int index = listView.getFirstVisiblePosition();
        View child = listView.getChildAt(0);
        // With no attached children, such as an empty list, the offset falls back to 0.
        int top = child != null ? child.getTop() : 0;
        sListScrollPositions.put(tag, new ListScrollPosition(index, top));
    }

    /**
     * Restore list scroll position with tag.
     */
    public static void restoreListScrollPosition(ListView listView, String tag) {
        // A tag that was never saved only logs a warning and leaves the list where it is.
        if (!sListScrollPositions.containsKey(tag)) {
            Logger.w("restoreListScrollPosition: tag \"" + tag +"\" missing!");
            return;
        }
        ListScrollPosition arrayPosition = sListScrollPositions.get(tag);
        listView.setSelectionFromTop(arrayPosition.index, arrayPosition.top);
    }

}
