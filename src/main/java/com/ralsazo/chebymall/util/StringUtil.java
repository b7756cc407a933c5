/*
 * Holds shared string helpers, toasts and the app's link router. skipPage, its WebView variant and
 * skipADPage each pass the URL to skipAppPage first. skipAppPage matches substrings in a fixed
 * order, picks an in-app screen by class name and pulls query values with getParam. Only when
 * nothing matches does the caller fall back to the web screen, the given WebView or the system
 * browser. A forum link opened while logged out stores "bbs" in the static argus, which
 * startMainActivity later uses once.
 */
package com.ralsazo.chebymall.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.ralsazo.chebymall.login.AppConstant;
import com.ralsazo.jfinalbbs.demo.util.Tools;

import java.math.BigDecimal;

/**
 * 字符串、提示及页面跳转工具
 */
public class StringUtil {
    public static String WX_APP_ID = "YOUR_WX_APP_ID";// 微信 AppID
    public static String WX_AppSecret = "YOUR_WX_APP_SECRET";// 微信 AppSecret
    public static String TX_APP_ID = AppConstant.APP_ID;// QQ AppID

    // 论坛链接待返回的主页参数，登录/绑定手机后由 startMainActivity 使用
    private static String argus;

    /**
     * 保留两位小数，如 "12.5" → "12.50"；空串或非数字为 "0.00"
     */
    public static String formateDouble(String s) {
        try {
            // Rounds half up, so "2.345" becomes "2.35"; toPlainString avoids exponent form, and
            // null input throws inside the try and also yields "0.00".
            return new BigDecimal(s.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (Exception e) {
            return "0.00";
        }
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /** 有内容（非空且不是 "null"） */
    public static boolean isShow(String s) {
        return !isEmpty(s);
    }

    /** 为 null、空串或 "null" */
    public static boolean isEmpty(String s) {
        // The "null" check uses the untrimmed string, so " null " counts as content.
        return s == null || s.trim().length() == 0 || "null".equals(s);
    }

    /** 进入商品详情 */
    public static void skipDetailPage(Activity activity, String childItemId) {
        // The detail screen gets the id in the childItemId extra, the same key skipAppPage uses
        // for product links.
        Intent intent = page(activity, "com.ralsazo.chebymall.activity.DetailPageActivity");
        intent.putExtra("childItemId", childItemId);
        activity.startActivity(intent);
    }

    /**
     * 按链接打开应用内页面：论坛话题、限时抢购/商品、优惠券、店铺、首页标签、论坛；
     * 其余网页在 WebViewActivity 中打开
     */
    public static void skipPage(Activity activity, String url) {
        // Unmatched URLs open in the in-app web screen, with the address passed in the url extra.
        if (!skipAppPage(activity, url)) {
            Intent intent = page(activity, "com.ralsazo.chebymall.activity.WebViewActivity");
            intent.putExtra("url", url);
            activity.startActivity(intent);
        }
    }

    /** 网页内的链接：应用内页面照上，其余在当前 WebView 中继续加载（论坛页面经反射调用） */
    public static void skipPage(Activity activity, WebView webView, String url) {
        if (!skipAppPage(activity, url)) {
            webView.loadUrl(url);
        }
    }

    /** 广告页的链接：isOpenOutside 时网页交给系统浏览器 */
    public static void skipADPage(Activity activity, WebView webView, String url, boolean isOpenOutside) {
        // Empty URLs also count as handled here, so nothing loads for them.
        if (skipAppPage(activity, url)) {
            return;
        }
        if (isOpenOutside) {
            // If no app can view the URL, the exception is swallowed and the page loads in the
            // given WebView instead.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return;
            } catch (ActivityNotFoundException e) {
            }
        }
        webView.loadUrl(url);
    }

    /** 打开车比优共享（租赁商品列表）：先交给能处理该链接的应用，没有则打开应用内租赁列表 */
    public static void skipCBYShareAPP(Activity activity) {
        try {
            // Tried first as a custom-scheme link; when nothing handles it, the in-app rental list
            // opens instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("activities://LeaseProductList")));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(page(activity, "com.ralsazo.chebymall.activity.RentProductActivity"));
        }
    }

    /** 论坛链接引发登录/绑定后回到主页论坛 */
    public static void startMainActivity(Activity activity) {
        // Does nothing unless a forum link set argus; argus is cleared before starting, so the
        // redirect happens only once.
        if (argus != null) {
            Intent intent = page(activity, "com.ralsazo.chebymall.activity.MainActivity");
            intent.putExtra("source", argus);
            // CLEAR_TOP together with SINGLE_TOP reuses an existing main screen and delivers the
            // extra through onNewIntent instead of stacking a new instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            argus = null;
            activity.startActivity(intent);
        }
    }

    public static void clearArgus() {
        argus = null;
    }

    /** 能在应用内打开时打开并返回 true */
    private static boolean skipAppPage(Activity activity, String url) {
        // An empty link is reported as handled, so callers neither open a web screen nor load
        // anything.
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        Intent intent = null;
        if (url.contains("BBS?") || url.contains("BBSPublish?")) {// 论坛
            // argus is set only for a logged-out user, so after login startMainActivity can return
            // them to the forum.
            if (!Tools.isAppLogin(activity)) {
                argus = "bbs";
            }
            intent = page(activity, "com.ralsazo.chebymall.activity.MainActivity");
            intent.putExtra("source", "bbs");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (url.contains("forum") && getParam(url, "tid", "id") != null) {// 论坛话题
            intent = page(activity, "com.ralsazo.jfinalbbs.demo.view.activity.TopicDetialActivity");
            intent.putExtra("tid", getParam(url, "tid", "id"));
        } else if (url.contains("FlashSales?") && getParam(url, "id") == null) {// 限时抢购
            intent = page(activity, "com.ralsazo.chebymall.activity.SalesActivity");
        } else if (url.contains("FlashSales?") || url.contains("item?")) {// 商品详情
            intent = page(activity, "com.ralsazo.chebymall.activity.DetailPageActivity");
            // id is tried before childItemId; with neither present the extra is null.
            intent.putExtra("childItemId", getParam(url, "id", "childItemId"));
        } else if (url.contains("coupon?")) {// 领券中心
            intent = page(activity, "com.ralsazo.chebymall.activity.CouponListActivity");
        } else if (url.contains("store?")) {// 店铺首页
            intent = page(activity, "com.ralsazo.chebymall.activity.StoreIndexActivity");
            intent.putExtra("storeId", getParam(url, "storeId", "id"));
        } else if (url.contains("Tab?") || url.contains("maintenance?")) {// 首页标签
            intent = page(activity, "com.ralsazo.chebymall.activity.MainActivity");
            // The tab number is looked up under tab, then index, then type.
            intent.putExtra("source", tabSource(getParam(url, "tab", "index", "type")));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (url.startsWith("activities://LeaseProductList")) {
            skipCBYShareAPP(activity);
            return true;
        }
        if (intent == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    /** 按类名打开页面（同论坛 Tools 打开商城页面的做法，路由不依赖各页面类） */
    private static Intent page(Activity activity, String className) {
        return new Intent().setClassName(activity, className);
    }

    /** MainActivity.onNewIntent 认得的标签来源：0 首页，1 分类，2 论坛，3 购物车 */
    private static String tabSource(String tab) {
        // Any other value, whether "0" or null from a link without a tab parameter, returns
        // paymentResult.
        if ("1".equals(tab)) {
            return "carClassify";
        } else if ("2".equals(tab)) {
            return "bbs";
        } else if ("3".equals(tab)) {
            return "detailPage";
        }
        return "paymentResult";
    }

    /** 取链接中第一个存在的参数值，如 "...item?id=12&refeCode=ab" 的 id 为 "12" */
    private static String getParam(String url, String... names) {
        // Only the text after the first ? is split, on & and #, so a fragment also ends a value;
        // values are returned as written, without percent-decoding.
        int q = url.indexOf('?');
        if (q < 0) {
            return null;
        }
        String[] pairs = url.substring(q + 1).split("[&#]");
        // Names are tried in the given order across all pairs, so an earlier name wins even if it
        // appears later in the URL.
        for (String name : names) {
            for (String pair : pairs) {
                int eq = pair.indexOf('=');
                // Pairs with an empty name or an empty value are skipped, so "id=&childItemId=7"
                // looked up by id then childItemId yields "7".
                if (eq > 0 && pair.substring(0, eq).equals(name) && eq < pair.length() - 1) {
                    return pair.substring(eq + 1);
                }
            }
        }
        return null;
    }
}
