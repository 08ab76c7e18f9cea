/*
 * Writes each selection as an info log line naming the category and the chosen item. The two
 * header buttons use fixed negative IDs, and any other ID is logged as its resource entry name.
 */
package app.util;

import android.content.Context;
import android.util.Log;

/**
 * 画面上の選択操作を記録する。分析SDKは持たないため、ログに出力する。
 */
public class ContentAnalytics {

    private static final String TAG = "ContentAnalytics";

    /**
     * ヘッダーのグラフボタン（健康記録から）。ビューIDと重ならない値。
     */
    public static final int HEADER_HEALTH = -1;

    /**
     * ヘッダーのグラフボタン（成長記録から）。ビューIDと重ならない値。
     */
    public static final int HEADER_GROWTH = -2;

    /**
     * 選択された項目をカテゴリと共に記録する。
     *
     * @param context  コンテキスト
     * @param category カテゴリ
     * @param id       選択されたビューのID、または HEADER_HEALTH / HEADER_GROWTH
     */
    public static void logSelection(Context context, String category, int id) {
        String item;
        if (id == HEADER_HEALTH) {
            item = "header_health";
        } else if (id == HEADER_GROWTH) {
            item = "header_growth";
        } else {
            // getResourceEntryName throws Resources.NotFoundException for an ID that does not
            // belong to a resource.
            item = context.getResources().getResourceEntryName(id);
        }
        Log.i(TAG, "select category=" + category + " item=" + item);
    }
}
