/*
 * Checks the rules of the util helpers through their results. It covers cookie parsing, what
 * JsBridge.sendChildList stores and resets, the encryption round trip, picked image Uris and
 * paths, and which guide text DialogFactory chooses for a URL.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

import java.util.Map;

import app.exception.AppException;
import jp.or.dalnedor.mnote.AppTest;
import jp.or.dalnedor.mnote.R;
import jp.or.dalnedor.mnote.common.core.BaseActivity;
import jp.or.dalnedor.mnote.common.core.ContentsBaseActivity;

public class UtilRulesTest extends AppTest {

    @Test
    public void parseCookies() {
        // Each pair splits at its first '=' only, so "a=b=c" gives a to "b=c"; a part without '=',
        // such as "lone", is dropped.
        assertEquals(Map.of("a", "b=c", "d", "1"), CookieUtils.parseCookies("a=b=c; d=1; lone"));
        // Keys are not trimmed, so a leading space stays part of the name.
        assertEquals(Map.of(" a", "1"), CookieUtils.parseCookies(" a=1"));
        // A repeated key keeps its last value.
        assertEquals(Map.of("k", "2"), CookieUtils.parseCookies("k=1;k=2"));
        assertTrue(CookieUtils.parseCookies("lone").isEmpty());
        assertTrue(CookieUtils.parseCookies(null).isEmpty());
    }

    @Test
    public void childListThatIsNoJsonResetsFlagsAndStillNotifies() {
        // Non-default values are seeded so that each reset checked below is visible.
        prefs().edit().putInt("UNREAD", 1).putInt("SHARED", 0).putInt("COOPERATION", 1)
                .putString("KEY_MUNUCIPALITY_NAME", "横浜市").apply();
        int[] calls = {0};
        JsBridge bridge = new JsBridge(app, new JsBridge.JsBridgeListener() {
            @Override
            public void onChildListSaved() {
                calls[0]++;
            }

            @Override
            public void onFooterAnimation() {
            }
        });

        // Text that is not JSON is still stored encrypted, and the listener still runs exactly
        // once.
        bridge.sendChildList("not json");

        assertEquals(1, calls[0]);
        assertEquals("not json", CryptoUtils.decrypt(prefs().getString("KEY_CHILDREN_LIST", null)));
        // UNREAD becomes 0, SHARED and COOPERATION become 1, and KEY_MUNUCIPALITY_NAME becomes an
        // empty string, whatever they held before.
        assertEquals(0, prefs().getInt("UNREAD", -1));
        assertEquals(1, prefs().getInt("SHARED", -1));
        assertEquals(1, prefs().getInt("COOPERATION", -1));
        assertEquals("", prefs().getString("KEY_MUNUCIPALITY_NAME", null));
        // getChildCount falls back to 0 because the stored text cannot be read as a JSON object.
        assertEquals(0, AppUtils.getChildCount(app));
    }

    @Test
    public void cryptoRoundTripAndUnreadableText() {
        String encrypted = CryptoUtils.encrypt("{\"children\":[1,2]}");
        // The Base64 output does not reveal the plaintext and, because of NO_WRAP, holds no line
        // break.
        assertTrue(!encrypted.contains("children") && !encrypted.contains("\n"));
        assertEquals("{\"children\":[1,2]}", CryptoUtils.decrypt(encrypted));
        // Valid Base64 that encrypt did not produce fails to decrypt and yields null.
        assertNull(CryptoUtils.decrypt("bm90IGVuY3J5cHRlZA=="));
    }

    @Test
    public void pickedUrisFromClipDataOrDataElseCameraShot() {
        Uri camera = Uri.parse("file:///sdcard/shot.jpg");
        Uri one = Uri.parse("content://media/external/images/media/1");
        Uri two = Uri.parse("content://media/external/images/media/2");
        Intent clip = new Intent();
        clip.setClipData(new ClipData("picked", new String[]{"image/*"}, new ClipData.Item(one)));
        clip.getClipData().addItem(new ClipData.Item(two));

        // Both ClipData items are returned, in order.
        assertArrayEquals(new Uri[]{one, two}, AppUtils.getUris(clip, camera));
        // Without ClipData, the single data Uri is used.
        assertArrayEquals(new Uri[]{one}, AppUtils.getUris(new Intent().setData(one), camera));
        // A null intent falls back to the camera Uri alone.
        assertArrayEquals(new Uri[]{camera}, AppUtils.getUris(null, camera));
    }

    @Test
    public void filePathOfFileUriOrCameraShotElseError() throws Exception {
        Uri camera = Uri.parse("file:///sdcard/shot.jpg");
        // A file: Uri returns its path directly.
        assertEquals("/sdcard/a.png", AppUtils.resolveFilePath(app, new Intent().setData(Uri.parse("file:///sdcard/a.png")), camera));
        // An intent without data uses the camera Uri's path.
        assertEquals("/sdcard/shot.jpg", AppUtils.resolveFilePath(app, new Intent(), camera));
        // A content Uri that gives no local path throws AppException.
        assertThrows(AppException.class, () -> AppUtils.resolveFilePath(app,
                new Intent().setData(Uri.parse("content://photos.example/item/9")), camera));
    }

    @Test
    public void guideMatchesPrefixesThenExactPaths() {
        BaseActivity activity = start(ContentsBaseActivity.class, null).get();
        String growth = activity.getString(R.string.guide_growth_text);

        // A query string after the growth prefix still matches the growth guide.
        assertGuide(growth, "/growth/chart.php?x=1", activity);
        assertGuide(activity.getString(R.string.guide_hospital_text), "/hospital/search.php", activity);
        // The hospital guide needs the exact path; adding ?area=1 gives no dialog.
        assertNull(DialogFactory.guideDialogForUrl("/hospital/search.php?area=1", activity, v -> { }));
        // A URL that matches no rule returns null.
        assertNull(DialogFactory.guideDialogForUrl("/news/", activity, v -> { }));
    }

    /**
     * The dialog is shown first so that its content view exists before guide_text is looked up.
     */
    private static void assertGuide(String text, String url, BaseActivity activity) {
        android.app.Dialog dialog = DialogFactory.guideDialogForUrl(url, activity, v -> { });
        dialog.show();
        assertEquals(text, ((android.widget.TextView) dialog.findViewById(R.id.guide_text)).getText().toString());
    }
}
