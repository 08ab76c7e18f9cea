/*
 * Turns each incoming Firebase data message into a system notification and saves the messaging
 * token in app preferences. onMessageReceived reads the payload's title, message and content-type
 * keys and builds the notification, registering a channel first on Android 8.0 and later. It gets
 * a relative path from buildContentPath, appends it to the site's base URL and hands the result to
 * ContentsBaseActivity as the INTENT_KEY_URL extra, so tapping the notification opens that page.
 * Every payload key is read through getValueOrDefault, so a null map and an empty value fall back
 * the same way.
 */
package jp.or.dalnedor.mnote.common.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jp.or.dalnedor.mnote.R;
import jp.or.dalnedor.mnote.common.core.ContentsBaseActivity;

public class FCMReceiverService extends FirebaseMessagingService {

    /**
     * 通知用チャンネルを登録
     * @param channelId チャンネルID
     */
    private void createNotificationChannel(String channelId) {

        // NotificationChannel を生成
        NotificationChannel channel =
                new NotificationChannel(channelId, "母子健康手帳からのお知らせ", NotificationManager.IMPORTANCE_DEFAULT);

        // ロック画面、バイブレーション、バッジ、LEDの設定をする
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.enableVibration(true);
        channel.enableLights(true);
        channel.setShowBadge(false);

        // Only reached from the API 26+ branch of onMessageReceived, which both
        // NotificationChannel and this class-based lookup need; a null manager just skips
        // registration.
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null)
            notificationManager.createNotificationChannel(channel);
    }

    /**
     * @param map 検索用Hash
     * @param key 検索key
     * @param defaultValue 取得値が無い場合の初期値
     */
    private String getValueOrDefault(Map<String, String> map, String key, String defaultValue) {
        // Returns defaultValue for a null map, an absent key or an empty value, so a caller
        // passing a non-null default never gets null.
        if (map == null)
            return defaultValue;

        String value = map.get(key);
        return !TextUtils.isEmpty(value) ? value : defaultValue;
    }

    /**
     * 通知IDを決める
     */
    private int randomNotificationId() {
        // The bound is exclusive, so ids run from 0 to Integer.MAX_VALUE - 1; the id is also the
        // PendingIntent request code, so different ids keep FLAG_UPDATE_CURRENT from overwriting
        // another notification's URL extra.
        return new Random().nextInt(Integer.MAX_VALUE);
    }

    /**
     * 遷移先のURLを取得
     * @param map 検索用Hash
     */
    private String buildContentPath(Map<String, String> map) {

        // 遷移先のタイプ番号を取得
        String type = getValueOrDefault(map, "contentType", "");
        // With no contentType there is no target page, so the root path is used.
        if (TextUtils.isEmpty(type))
            return "/";

        // 遷移先のタイプ番号からストリングリソース名を取得
        int resId = getResources().getIdentifier("push_content_type_" + type, "string", getPackageName());
        // resId 0 means no push_content_type_<type> string exists, for example an unknown type,
        // which also falls back to root.
        if (resId == 0)
            return "/";

        // 遷移先で必要なパラメータ名を取得
        String resParamName = "bind_param_" + type;
        int resParamId = getResources().getIdentifier(resParamName, "string", getPackageName());
        // bind_param_<type> lists comma-separated payload keys whose values fill the path string's
        // format arguments in order.
        String bindParam = getString(resParamId);

        String path;
        if (TextUtils.isEmpty(bindParam)) {
            path = getString(resId);
        } else {
            List<Object> listParam = new ArrayList<>();
            // Example: bind_param_3 = "id,date" with payload id=12 and no date gives arguments
            // ["12", ""] for push_content_type_3's placeholders; a missing key becomes an empty
            // string.
            for (String param: bindParam.split(",")) {
                listParam.add(getValueOrDefault(map, param, ""));
            }
            path = getString(resId, listParam.toArray());
        }
        // An empty resolved string also maps to root, so the caller always gets a non-empty path.
        if (TextUtils.isEmpty(path))
            path = "/";
        return path;
    }

    /**
     * プッシュ通知受信時に呼ばれるメソッド
     * @param remoteMessage 受信したメッセージ
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // ペイロードを取得
        Map<String, String> data = remoteMessage.getData();

        // 通知IDを決める
        int notificationId = randomNotificationId();

        // OSのバージョンにより通知のBuilderを構成する
        String notificationChannelId = "mnote_information";
        NotificationCompat.Builder builder = null;
        // Android 8.0 and later needs a registered channel to post a notification, so the channel
        // is created before each build; older versions use the channel-less constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(notificationChannelId);
            builder = new NotificationCompat.Builder(getApplicationContext(), notificationChannelId);
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
        }

        // AndroidのOSバージョンにより通知アイコンを構成する
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.notification_icon_color);
        } else {
            builder.setSmallIcon(R.drawable.notification_icon);
        }

        // 通知設定を構成する
        builder.setAutoCancel(true);
        builder.setDefaults(7);

        // 通知メッセージを構成する
        String title = getValueOrDefault(data, "title", "");
        builder.setContentTitle(title);
        String message = getValueOrDefault(data, "message", "");
        builder.setContentText(message);

        // ペイロードよりFCMのURLを作成
        String path = buildContentPath(data);
        // If any lookup in buildContentPath fails, this is the base URL plus "/".
        String url = "https://www.mnote-app.example" + path;
        Intent intent = new Intent(getApplicationContext(), ContentsBaseActivity.class);
        intent.putExtra("INTENT_KEY_URL", url);
        builder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        // 作成した通知を登録する
        NotificationManagerCompat.from(getApplicationContext()).notify(notificationId, builder.build());
    }

    /**
     * Token の更新が必要になったときに呼ばれるメソッド
     * @param registrationId 新しいToken
     */
    @Override
    public void onNewToken(String registrationId) {

        try {

            // InstanceID の Tokenをセットし、SharedPreferencesに保存
            String senderId = "YOUR_FCM_SENDER_ID";
            FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
            // The token is fetched synchronously for the sender ID and replaces any earlier value
            // under TOKEN in the private shared.pref file.
            String token = instanceID.getToken(senderId, "FCM");
            getSharedPreferences("shared.pref", Context.MODE_PRIVATE).edit().putString("TOKEN", token).apply();

        } catch (IOException e) {
            // On IOException the stored token stays as it was; only a stack trace is printed.
            e.printStackTrace();
        }

    }

}
