/*
 * Wraps HTML text in an rtl div when the context's layout direction is right-to-left; otherwise it
 * returns the text unchanged.
 */
package org.calnolin.scan.application.helpers;

import android.content.Context;
import android.view.View;

public class RtlHelper {
    private static final String CLOSE_DIV_TAG = "</div>";
    private static final String RTL_DIV_TAG = "<div dir='rtl'>";

    public static String adjustHtmlTextDirection(Context context, String text) {
        boolean layoutRtl = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        return layoutRtl ? RTL_DIV_TAG + text + CLOSE_DIV_TAG : text;
    }
}
