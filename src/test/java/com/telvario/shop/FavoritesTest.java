/*
 * Tests favourites with the seed user logged in: a product is favourited by tapping the heart on
 * its page, and the list is reached from the home screen's orderButton through
 * UserCenterActivity's reviewsItem. The tests read and write favourite ids directly under
 * "favorites" in prefs. Removing one leaves the other id there, and removing the last leaves an
 * empty string. The tests check listing, opening a product, unfavouriting down to the empty state,
 * and an id the shop no longer has.
 */
package com.telvario.shop;

import static com.telvario.shop.ShopTestSupport.prefs;
import static com.telvario.shop.ShopTestSupport.texts;
import static com.telvario.shop.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Favourites, opened from the user centre (reviewsItem). */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    private MainActivity main;

    @Before
    public void setUp() {
        ShopTestSupport.backend();
        ShopTestSupport.logInSeedUser();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // All five products must load so openProductPage can find any id.
        waitFor(() -> main.products.size() == 5);
    }

    /** Opens a product's page from the home grid and taps its heart. */
    private void favouriteFromPage(String productId) {
        ProductDetailActivity page = ShopTestSupport.openProductPage(main, productId);
        page.favoriteIcon.performClick();
        // The toast is asserted straight after the tap, so favouriting is expected to confirm at
        // once.
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
    }

    private FavoritesActivity openFavorites() {
        // orderButton opens the user centre, whose reviewsItem opens the favourites list.
        main.orderButton.performClick();
        Intent centre = shadowOf(main).getNextStartedActivity();
        UserCenterActivity user = Robolectric.buildActivity(UserCenterActivity.class, centre).setup().get();
        user.findViewById(R.id.reviewsItem).performClick();
        Intent intent = shadowOf(user).getNextStartedActivity();
        assertEquals(FavoritesActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
    }

    /** The list row showing a product's name (rows come in the order the products arrive). */
    private static View row(FavoritesActivity fav, String name) {
        // A row matches if any of its texts equals the name; no match fails the test.
        for (int i = 0; i < fav.listView.getChildCount(); i++) {
            if (texts(fav.listView.getChildAt(i)).contains(name)) {
                return fav.listView.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void twoFavouritesListOpenOneAndUnfavouriteToEmpty() {
        favouriteFromPage("2");
        favouriteFromPage("5");
        FavoritesActivity fav = openFavorites();
        // Rows arrive after loading, so the test waits for both.
        waitFor(() -> fav.listView.getChildCount() == 2);
        assertEquals(View.GONE, fav.loadingView.getVisibility());
        assertEquals(View.GONE, fav.emptyView.getVisibility());
        assertTrue(texts(row(fav, "立式空调 3匹")).contains("¥5999.00"));
        assertTrue(texts(row(fav, "空调遥控器")).contains("¥35.00"));

        // Tapping a row opens that product's page with its id as a string extra.
        row(fav, "立式空调 3匹").performClick();
        Intent open = shadowOf(fav).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("product_id"));

        // In a favourite row, add_to_cart unfavourites: prefs keep only the other id and the list
        // shrinks.
        row(fav, "立式空调 3匹").findViewById(R.id.add_to_cart).performClick();
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals("5", prefs().getString("favorites", ""));
        waitFor(() -> fav.listView.getChildCount() == 1);
        assertEquals("空调遥控器", texts(fav.listView.getChildAt(0)).get(0));
        assertEquals(View.VISIBLE, fav.listView.getVisibility());

        row(fav, "空调遥控器").findViewById(R.id.add_to_cart).performClick();
        // Removing the last favourite empties prefs and switches to the empty state at once.
        assertEquals("", prefs().getString("favorites", ""));
        assertEquals(View.VISIBLE, fav.emptyView.getVisibility());
        assertEquals(View.GONE, fav.listView.getVisibility());

        // Opened again, the screen shows the empty state at once.
        FavoritesActivity again = openFavorites();
        // With no favourites stored, loading is already hidden on opening, with no wait.
        assertEquals(View.GONE, again.loadingView.getVisibility());
        assertEquals(View.VISIBLE, again.emptyView.getVisibility());
        assertEquals(View.GONE, again.listView.getVisibility());
    }

    @Test
    public void aFavouriteTheShopNoLongerHasEndsTheLoadingWithNoRow() {
        // Id 99 is not a product, so the load ends with no items and the list hidden.
        prefs().edit().putString("favorites", "99").apply();
        FavoritesActivity fav = openFavorites();
        waitFor(() -> fav.loadingView.getVisibility() == View.GONE);
        assertEquals(0, fav.items.size());
        assertEquals(View.GONE, fav.listView.getVisibility());
    }
}
