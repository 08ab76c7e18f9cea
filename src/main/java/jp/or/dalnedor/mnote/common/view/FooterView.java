/*
 * Footer tab bar inflated from R.layout.footer, whose updateActiveTab highlights exactly one of
 * four tabs for the current page URL.
 */
package jp.or.dalnedor.mnote.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import jp.or.dalnedor.mnote.R;

public class FooterView extends RelativeLayout {

    private boolean footerShowing = true;
    private boolean animation = false;

    /**
     * フッターのコンストラクタ
     *
     * @param context コンテキスト
     * @param attrs Attribute
     */
    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.footer, this);
    }

    // --------------------------------------
    // Public Instance Method
    // --------------------------------------

    /**
     * Animation モードを設定
     *
     * @param _animation Animation を利用する true / false
     */
    public void setAnimation(boolean _animation) {
        animation = _animation;
    }

    /**
     * フッターを表示するかを設定
     *
     * @param _footerShowing 表示 true / 非表示 false
     */
    public void setFooterShowing(boolean _footerShowing) {
        footerShowing = _footerShowing;
    }

    /**
     * フッターの強調表示を更新する
     *
     * @param url URL
     */
    public void updateActiveTab(String url) {

        // URLを加工する
        String path = url.replace("https://www.mnote-app.example", "");
        // The site's base URL has been stripped, and this drops any query, so for example base +
        // "/a/b?id=2" becomes "/a/b", comparable with the url_* path strings.
        if (path.contains("?")) {
            path = path.substring(0, path.indexOf("?"));
        }

        // フッターの強調表示を更新する
        findViewById(R.id.footer_home).setBackgroundResource(R.drawable.footer_home);
        // All four tabs are first reset to their inactive drawables, so the tab that was active
        // before is cleared.
        findViewById(R.id.footer_growing_record).setBackgroundResource(R.drawable.footer_growth);
        findViewById(R.id.footer_health_record).setBackgroundResource(R.drawable.footer_health);
        findViewById(R.id.footer_other).setBackgroundResource(R.drawable.footer_other);
        // Home needs an exact path match, while the growth and health tabs match by prefix so
        // their subpages stay highlighted. Any other path, including a URL from another host that
        // was left unstripped, highlights the other tab.
        if (path.equals(getResources().getString(R.string.url_mypg))) {
            findViewById(R.id.footer_home).setBackgroundResource(R.drawable.footer_home_active);
        } else if (path.startsWith(getResources().getString(R.string.url_recgw))) {
            findViewById(R.id.footer_growing_record).setBackgroundResource(R.drawable.footer_growth_active);
        } else if (path.startsWith(getResources().getString(R.string.url_reche))) {
            findViewById(R.id.footer_health_record).setBackgroundResource(R.drawable.footer_health_active);
        } else {
            findViewById(R.id.footer_other).setBackgroundResource(R.drawable.footer_other_active);
        }
    }

}
