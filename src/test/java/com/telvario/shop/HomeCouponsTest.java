package com.telvario.shop;

import static com.telvario.shop.ShopTestSupport.texts;
import static com.telvario.shop.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The home screen's coupon strip; claiming a coupon marks its card. */
@RunWith(RobolectricTestRunner.class)
public class HomeCouponsTest {
    private static final String CLAIM = "+ \u9886\u53d6";
    private static final String CLAIMED = "\u5df2\u9886\u53d6";

    @Before
    public void setUp() {
        ShopTestSupport.backend();
    }

    private static LinearLayout strip(MainActivity main) {
        return main.findViewById(R.id.couponContainer);
    }

    /** The claim label of each card, in order. */
    private static List<String> claimLabels(MainActivity main) {
        String[] out = new String[strip(main).getChildCount()];
        for (int i = 0; i < out.length; i++) {
            out[i] = claimView(main, i).getText().toString();
        }
        return Arrays.asList(out);
    }

    private static TextView claimView(MainActivity main, int card) {
        ViewGroup cardView = (ViewGroup) strip(main).getChildAt(card);
        return (TextView) cardView.getChildAt(cardView.getChildCount() - 1);
    }

    private static MainActivity openHome(int cards) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> strip(main).getChildCount() == cards);
        return main;
    }

    private static void claim(MainActivity main, int card, String toast) {
        ShadowToast.reset();
        claimView(main, card).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A new account on the backend, with no coupons yet (the WeChat sign-in stand-in makes one per code). */
    private static String newUserId() throws Exception {
        return String.valueOf(ShopTestSupport.post("/api/wechat/login", new JSONObject().put("code", "coupon-tester"))
                .getJSONObject("user").getInt("id"));
    }

    @Test
    public void publicCouponsShowAndClaimingMarksTheCards() throws Exception {
        MainActivity guest = openHome(3);
        assertEquals(Arrays.asList("\u6ee1199\u51cf20", CLAIM), texts(strip(guest).getChildAt(0)));
        assertEquals(Arrays.asList("\u6ee12000\u51cf200", "\u7a7a\u8c03\u8282\u65e5\u5238", CLAIM),
                texts(strip(guest).getChildAt(1)));
        assertEquals(Arrays.asList("\u6ee1500\u51cf50", CLAIM), texts(strip(guest).getChildAt(2)));

        ShopTestSupport.prefs().edit().putBoolean("logged_in", true).putString("user_id", newUserId()).apply();
        MainActivity home = openHome(3);
        assertEquals(Arrays.asList(CLAIM, CLAIM, CLAIM), claimLabels(home));
        claim(home, 0, "\ud83c\udf89 \u5df2\u9886\u53d6\u65b0\u4eba\u4e13\u4eab\u5238");
        claim(home, 2, "\ud83c\udf89 \u5df2\u9886\u53d6\u6ee1500\u51cf50");
        assertEquals(Arrays.asList(CLAIMED, CLAIM, CLAIMED), claimLabels(home));
        assertFalse(claimView(home, 0).isEnabled());

        // Opened again, the home screen marks the coupons the backend now holds for the user.
        MainActivity again = openHome(3);
        waitFor(() -> claimLabels(again).equals(Arrays.asList(CLAIMED, CLAIM, CLAIMED)));
    }

    @Test
    public void claimingLoggedOutOrTwiceShowsTheAppsAnswer() {
        MainActivity main = openHome(3);
        claim(main, 2, "\u8bf7\u5148\u767b\u5f55\u518d\u9886\u5238");
        assertEquals(CLAIM, claimView(main, 2).getText().toString());

        // Logged in after the strip loaded: the seed user already holds coupon 1, and the backend refuses it.
        ShopTestSupport.logInSeedUser();
        claim(main, 0, "\u274c \u60a8\u5df2\u9886\u53d6\u8fc7\u8be5\u4f18\u60e0\u5238");
        assertEquals(CLAIM, claimView(main, 0).getText().toString());
        assertTrue(claimView(main, 0).isEnabled());

        // The seed user's claimed coupons (1 and 2) are marked when the home screen opens logged in.
        MainActivity home = openHome(3);
        waitFor(() -> claimLabels(home).equals(Arrays.asList(CLAIMED, CLAIMED, CLAIM)));
    }
}
