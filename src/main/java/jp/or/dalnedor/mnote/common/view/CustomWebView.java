package jp.or.dalnedor.mnote.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Adds nothing to WebView; it can be inflated from layouts by this class name.
 */
public class CustomWebView extends WebView {

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param attrs Attribute
     */
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
