/*
 * Drives the home screen under Robolectric against a fresh backend from ShopTestSupport, reading
 * product names through the grid's adapter and category buttons from filterLayout. The first test
 * goes through the sort tabs, live search, category filtering and a tap that opens
 * ProductDetailActivity with the product's id and price as string extras. The second checks a
 * search with no matches and a failed product request. Checks that follow a change to the search
 * or category wait with waitFor, while checks after most sort tabs read the grid right after the
 * click.
 */
package com.telvario.shop;

import static com.telvario.shop.ShopTestSupport.texts;
import static com.telvario.shop.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** The home screen's categories, search box and sort tabs; a product opens its page. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * P1 to P5 are the product names in the order the grid first shows them; every expected order
     * below is a selection or reordering of these five.
     */
    private static final String P1 = "\u58c1\u6302\u5f0f\u7a7a\u8c03 1.5\u5339";
    private static final String P2 = "\u7acb\u5f0f\u7a7a\u8c03 3\u5339";
    private static final String P3 = "\u9759\u97f3\u843d\u5730\u6247";
    private static final String P4 = "USB\u684c\u9762\u5c0f\u98ce\u6247";
    private static final String P5 = "\u7a7a\u8c03\u9065\u63a7\u5668";

    /**
     * Kept so a test can set unreachable to make one backend path fail.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = ShopTestSupport.backend();
    }

    /** The product names the grid shows, in order. */
    private static List<String> names(MainActivity main) {
        // Each cell comes from the adapter's getView with no view to reuse, so the list follows
        // the adapter's data whether or not the grid has laid out children.
        GridView grid = main.productGrid;
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            out.add(((TextView) cell.findViewById(R.id.product_name)).getText().toString());
        }
        return out;
    }

    private static void showsInOrder(MainActivity main, String... expected) {
        // Polls rather than asserting once, because search and category changes reach the grid
        // later; with no names given it waits for an empty grid.
        List<String> want = Arrays.asList(expected);
        waitFor(() -> names(main).equals(want));
    }

    private static View category(MainActivity main, String label) {
        // Each child is cast to TextView and matched on its exact label, so filterLayout must hold
        // only text views; a missing label fails the test with that label.
        for (int i = 0; i < main.filterLayout.getChildCount(); i++) {
            View button = main.filterLayout.getChildAt(i);
            if (((TextView) button).getText().toString().equals(label)) {
                return button;
            }
        }
        throw new AssertionError("no category " + label);
    }

    @Test
    public void categoriesSearchSortsAndAProductOpensItsPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The three category buttons are built only after the categories load, so the test waits
        // for them before reading labels.
        waitFor(() -> main.filterLayout.getChildCount() == 3);
        assertEquals(Arrays.asList("\u7a7a\u8c03", "\u98ce\u6247", "\u914d\u4ef6"), texts(main.filterLayout));
        showsInOrder(main, P1, P2, P3, P4, P5);

        // Sort tabs: price up, again down, sales, newest, then default gives back the server's order.
        main.findViewById(R.id.tabPrice).performClick();
        // Asserted straight after the click with no wait, so the test expects price sorting to
        // take effect at once.
        assertEquals(Arrays.asList(P5, P4, P3, P1, P2), names(main));
        assertEquals("\u4ef7\u683c \u2191", main.priceSortTab.getText().toString());
        // A second tap on the price tab reverses the order and flips the arrow in the tab's label.
        main.findViewById(R.id.tabPrice).performClick();
        assertEquals(Arrays.asList(P2, P1, P3, P4, P5), names(main));
        assertEquals("\u4ef7\u683c \u2193", main.priceSortTab.getText().toString());
        main.findViewById(R.id.tabSales).performClick();
        assertEquals(Arrays.asList(P3, P4, P1, P2, P5), names(main));
        // Choosing another sort tab puts the price tab's label back without an arrow.
        assertEquals("\u4ef7\u683c", main.priceSortTab.getText().toString());
        main.findViewById(R.id.tabNewest).performClick();
        assertEquals(Arrays.asList(P5, P4, P3, P2, P1), names(main));
        main.findViewById(R.id.tabDefault).performClick();
        // The default tab is awaited rather than read at once, and it must give back the
        // first-load order.
        showsInOrder(main, P1, P2, P3, P4, P5);

        // The search box searches as the text changes.
        main.searchInput.setText("\u7a7a\u8c03");
        // Setting the text alone starts the search; this query keeps P1, P2 and P5.
        showsInOrder(main, P1, P2, P5);
        main.searchInput.setText("\u98ce\u6247");
        showsInOrder(main, P4);
        main.searchInput.setText("");
        // Clearing the box brings back all five products.
        showsInOrder(main, P1, P2, P3, P4, P5);

        // A category filters; a search then stays inside it.
        category(main, "\u7a7a\u8c03").performClick();
        showsInOrder(main, P1, P2);
        // Choosing another category replaces the filter rather than adding to it.
        category(main, "\u98ce\u6247").performClick();
        showsInOrder(main, P3, P4);
        // With a category chosen, the search narrows inside it, leaving only P3.
        main.searchInput.setText("\u9759\u97f3");
        showsInOrder(main, P3);

        // performItemClick needs a laid-out child view, so the test waits for the grid to lay out
        // its single cell.
        waitFor(() -> main.productGrid.getChildCount() == 1);
        main.productGrid.performItemClick(main.productGrid.getChildAt(0), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), open.getComponent().getClassName());
        // Extras are strings: P3's id is "3" and its price is passed with two decimals.
        assertEquals("3", open.getStringExtra("product_id"));
        assertEquals("299.00", open.getStringExtra("product_price"));
        // The captured intent is fed to a real ProductDetailActivity to check that it shows the
        // same product's name.
        ProductDetailActivity page = Robolectric.buildActivity(ProductDetailActivity.class, open).setup().get();
        assertEquals(P3, page.nameView.getText().toString());
    }

    @Test
    public void searchMatchingNothingEmptiesTheGridAndAFailedLoadSaysSo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        showsInOrder(main, P1, P2, P3, P4, P5);

        main.searchInput.setText("\u51b0\u7bb1");
        // A search that matches nothing empties the grid and shows no toast, so an empty result is
        // not treated as an error.
        showsInOrder(main);
        assertNull(ShadowToast.getTextOfLatestToast());

        // From here the products path fails, so the next search gets no data.
        server.unreachable = "/api/products";
        main.searchInput.setText("\u7a7a\u8c03");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast starts with a fixed prefix followed by the error text, and the grid, already
        // empty from the previous search, stays empty.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("\u7f51\u7edc\u9519\u8bef: "));
        assertEquals(0, names(main).size());
    }
}
