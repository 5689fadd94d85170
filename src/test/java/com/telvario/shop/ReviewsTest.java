/*
 * Drives the review screens under Robolectric against the reset backend, with the seed user logged
 * in. The helpers chain the screens: reviewable taps a product page's review header and waits for
 * the selection list's row count. open taps a row and checks that the write screen shows the same
 * name. write picks the stars, checks the rating label and submits. next turns each started Intent
 * into a built activity, so each step needs the previous screen to have asked for exactly that
 * class.
 */
package com.telvario.shop;

import static com.telvario.shop.ShopTestSupport.texts;
import static com.telvario.shop.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Reviewable products, writing a review with stars and text, and the user's reviews. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {

    /**
     * backend() restores the seed data before each test, so the row counts asserted below do not
     * depend on the order the tests run in.
     */
    @Before
    public void setUp() {
        ShopTestSupport.backend();
        ShopTestSupport.logInSeedUser();
    }

    private static ProductDetailActivity productPage(String productId) {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("product_id", productId);
        intent.setClassName("com.telvario.shop", ProductDetailActivity.class.getName());
        return Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the Intent, so the next call sees the following start,
        // and an unexpected class fails here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The product page's review header opens the list of what the user can review. */
    private static SelectReviewProductActivity reviewable(int rows) {
        ProductDetailActivity page = productPage("1");
        page.findViewById(R.id.product_review_header).performClick();
        SelectReviewProductActivity list = next(page, SelectReviewProductActivity.class);
        // Rows arrive from the network on the main looper, so waitFor idles it until the count
        // equals rows, and times out after ten seconds otherwise.
        waitFor(() -> list.productListView.getAdapter().getCount() == rows);
        return list;
    }

    private static WriteReviewActivity open(SelectReviewProductActivity list, int row, String productName) {
        ListView view = list.productListView;
        // The row view is built straight from the adapter, and its first TextView holds the
        // product name.
        View rowView = view.getAdapter().getView(row, null, view);
        assertEquals(productName, texts(rowView).get(0));
        view.performItemClick(rowView, row, row);
        WriteReviewActivity write = next(list, WriteReviewActivity.class);
        assertEquals(productName, ((TextView) write.findViewById(R.id.productName)).getText().toString());
        return write;
    }

    private static void write(WriteReviewActivity write, int stars, String ratingText, String comment) {
        // starViews is zero-based, so 2 stars taps starViews[1], and the rating label updates
        // before submit.
        write.starViews[stars - 1].performClick();
        assertEquals(ratingText, ((TextView) write.findViewById(R.id.ratingText)).getText().toString());
        write.commentInput.setText(comment);
        write.submitView.performClick();
    }

    private static List<String> reviewsOn(Activity screen, int container) {
        // Reviews are added after a network reply, so this waits for a first child and then
        // returns every TextView's text flattened, which callers test by membership.
        waitFor(() -> ((ViewGroup) screen.findViewById(container)).getChildCount() > 0);
        return texts(screen.findViewById(container));
    }

    @Test
    public void twoReviewsWithDifferentStarsShowInUserListAndOnProductPage() throws Exception {
        // A new two-product order: the review goes to the product tapped, its second one.
        ShopTestSupport.post("/api/orders", new JSONObject().put("user_id", 1).put("items", new JSONArray()
                .put(new JSONObject().put("product_id", 2)).put(new JSONObject().put("product_id", 4))));
        // The other test sees two rows from the seed alone; the order placed above adds its two
        // products ahead of the seed rows, giving four.
        SelectReviewProductActivity list = reviewable(4);
        assertEquals("[壁挂式空调 1.5匹, 订单: SO202406011030001, 已发货, 去评价 ›]",
                texts(list.productListView.getAdapter().getView(2, null, list.productListView)).toString());
        WriteReviewActivity first = open(list, 1, "USB桌面小风扇");
        write(first, 2, "较差", "风力偏小");
        waitFor(first::isFinishing);
        assertEquals("评价成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.btnBack).performClick();
        assertTrue(list.isFinishing());

        // Built fresh, the list has one row fewer because the reviewed product is gone, so the
        // seed row that was at 3 is now at 2.
        SelectReviewProductActivity again = reviewable(3);
        assertEquals("立式空调 3匹", texts(again.productListView.getAdapter().getView(0, null, again.productListView)).get(0));
        WriteReviewActivity second = open(again, 2, "空调遥控器");
        write(second, 4, "满意", "按键手感好");
        waitFor(second::isFinishing);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.orderButton.performClick();
        UserCenterActivity centre = next(home, UserCenterActivity.class);
        centre.findViewById(R.id.btnEditProfile).performClick();
        UserReviewsActivity mine = next(centre, UserReviewsActivity.class);
        // Both new reviews show, with stars drawn from their ratings, alongside a seed review, so
        // both reply-status labels appear.
        List<String> shown = reviewsOn(mine, R.id.ur_container);
        assertTrue(shown.toString(), shown.containsAll(List.of("USB桌面小风扇", "★★☆☆☆", "风力偏小",
                "空调遥控器", "★★★★☆", "按键手感好", "待回复", "静音落地扇", "已回复")));
        assertEquals(View.GONE, mine.findViewById(R.id.ur_empty).getVisibility());
        mine.findViewById(R.id.btnBack).performClick();
        assertTrue(mine.isFinishing());

        // Each review lands on the page of the product it was written for: product 4 gets the
        // 2-star review and product 5 the 4-star one.
        List<String> onPage4 = reviewsOn(productPage("4"), R.id.reviewsContainer);
        assertTrue(onPage4.toString(), onPage4.containsAll(List.of(ShopTestSupport.USER_NAME, "★★☆☆☆", "风力偏小")));
        List<String> onPage5 = reviewsOn(productPage("5"), R.id.reviewsContainer);
        assertTrue(onPage5.toString(), onPage5.containsAll(List.of("★★★★☆", "按键手感好")));
    }

    @Test
    public void reviewWithoutTextTwiceOrLoggedOutGetsTheAppsAnswer() {
        SelectReviewProductActivity list = reviewable(2);
        WriteReviewActivity write = open(list, 0, "壁挂式空调 1.5匹");
        // A comment of only spaces counts as empty, so the toast shows and the screen stays open,
        // keeping the 3 stars for the retry below.
        write(write, 3, "一般", "  ");
        assertEquals("请填写评价内容", ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
        write.commentInput.setText("还行");
        write.submitView.performClick();
        waitFor(write::isFinishing);

        // The list behind is not reloaded: the same row again is refused by the server.
        WriteReviewActivity twice = open(list, 0, "壁挂式空调 1.5匹");
        // The server refuses a second review for the same row, and its reason follows the app's
        // failure prefix in the toast.
        write(twice, 5, "非常满意", "再评一次");
        waitFor(() -> "提交失败: 该订单已评价".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, submit is enabled again and shows its normal label.
        assertTrue(twice.submitView.isEnabled());
        assertEquals("提交", twice.submitView.getText().toString());
        twice.findViewById(R.id.btnBack).performClick();
        assertTrue(twice.isFinishing());

        // Logged out while the screen is open, then on a fresh screen and on the product page.
        WriteReviewActivity stale = open(list, 1, "空调遥控器");
        ShopTestSupport.prefs().edit().putBoolean("logged_in", false).putString("user_id", "").putString("phone", "").apply();
        // Submit checks login itself and answers with a shorter message than a newly created write
        // screen gives.
        write(stale, 4, "满意", "好用");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Created with no Intent while logged out, the write screen toasts and disables submit at
        // once.
        WriteReviewActivity loggedOut = Robolectric.buildActivity(WriteReviewActivity.class).setup().get();
        assertEquals("请先登录再评价", ShadowToast.getTextOfLatestToast());
        assertFalse(loggedOut.submitView.isEnabled());
        ProductDetailActivity page = productPage("1");
        page.findViewById(R.id.product_review_header).performClick();
        assertEquals("请先登录再评价", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
        Robolectric.buildActivity(SelectReviewProductActivity.class).setup();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }
}
