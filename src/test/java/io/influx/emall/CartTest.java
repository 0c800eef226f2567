/*
 * Robolectric tests for the cart page. Each test seeds rows through CartDBManager and opens the
 * cart from the count on the home title bar. With one item at 59.00 and three at 29.90, they check
 * the total and the checkout count as rows are chosen, amounts are edited in edit mode, and rows
 * are deleted after a confirm dialog. They also check the empty state and the JSON passed to the
 * order confirm page.
 */
package io.influx.emall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import io.influx.emall.activity.CartActivity;
import io.influx.emall.activity.IndexActivity;
import io.influx.emall.activity.OrderConfirmActivity;
import io.influx.emall.db.CartDBManager;
import io.influx.emall.model.IndexProducts;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CartTest extends ShopTestBase {

    /**
     * Kept so that the empty-cart test can check the home page stays open when the cart closes.
     */
    private IndexActivity home;

    /** 购物车表里放入保温杯（id 1，59.00）1件、毛巾（id 2，29.90）3件，再从首页标题的购物车数量进入购物车 */
    private CartActivity openCart(boolean filled) throws Exception {
        if (filled) {
            CartDBManager.getMy().insertCart(new IndexProducts(new JSONObject("{id:'1',name:'保温杯',price:'59.00',list_price:'99.00'}")));
            IndexProducts towel = new IndexProducts(new JSONObject("{id:'2',name:'毛巾',price:'29.90',list_price:'49.00'}"));
            for (int i = 0; i < 3; i++) {
                // Inserting the same product three times yields one row with amount 3, as the
                // later "X3" and amount checks show.
                CartDBManager.getMy().insertCart(towel);
            }
            // The towel row is stored unchosen here, yet the first list test expects it chosen
            // once the page is open.
            CartDBManager.getMy().updateCartChoose("2", false);
        }
        home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The badge sums amounts rather than counting rows: 1 + 3 = 4 when filled.
        assertEquals(filled ? "4" : "0", text(home.findViewById(R.id.tv_in_rightcart)));
        home.findViewById(R.id.tv_in_rightcart).performClick();
        CartActivity cart = next(home, CartActivity.class);
        // Pending main-thread work is run so that the list has laid out its rows before row()
        // reads them.
        idle();
        return cart;
    }

    private static View row(CartActivity cart, int position) {
        // getChildAt indexes the visible children; it matches the data position only because both
        // rows are on screen from the top.
        return ((ListView) cart.findViewById(R.id.lv_cart_list)).getChildAt(position);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** 合计和结算按钮 */
    private static String totals(CartActivity cart) {
        return text(cart.findViewById(R.id.tv_cart_total)) + " " + text(cart.findViewById(R.id.bt_cart_pay));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void cartListsRowsAndChoosingChangesTotals() throws Exception {
        CartActivity cart = openCart(true);
        ListView list = (ListView) cart.findViewById(R.id.lv_cart_list);
        CheckBox all = (CheckBox) cart.findViewById(R.id.tv_cart_choose_all);
        assertEquals("毛巾 X3", text(row(cart, 1).findViewById(R.id.tv_item_cartlist_title)) + " "
                + text(row(cart, 1).findViewById(R.id.tv_item_cartlist_total)));
        assertEquals("1", CartDBManager.getMy().queryCart("2").get(0).getChoose());
        assertTrue(all.isChecked());
        // 59.00 + 3 × 29.90 = 148.70, over 4 pieces.
        assertEquals("合计：￥148.70 结算(4)", totals(cart));

        // Unchoosing the cup leaves 3 × 29.90 = 89.70 for 3 pieces, and select-all clears.
        list.performItemClick(row(cart, 0), 0, 0);
        assertEquals("0", CartDBManager.getMy().queryCart("1").get(0).getChoose());
        assertFalse(all.isChecked());
        assertEquals("合计：￥89.70 结算(3)", totals(cart));

        click(cart, R.id.tv_cart_choose_all);
        assertTrue(all.isChecked());
        assertEquals("合计：￥148.70 结算(4)", totals(cart));
        // A second click on select-all unchooses every row, which gives 0.00 and a disabled pay
        // button.
        click(cart, R.id.tv_cart_choose_all);
        assertEquals("0", CartDBManager.getMy().queryCart("2").get(0).getChoose());
        assertEquals("合计：￥0.00 结算(0)", totals(cart));
        assertFalse(cart.findViewById(R.id.bt_cart_pay).isEnabled());

        // performClick runs the listener even on a disabled view, so this tests the page's own
        // check for an empty selection.
        click(cart, R.id.bt_cart_pay);
        assertEquals("您还没有选择任何一件商品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    @Test
    public void editModeChangesAmounts() throws Exception {
        CartActivity cart = openCart(true);
        // The right menu button toggles edit mode, which swaps each row's description for amount
        // controls. Decrease is disabled while the amount is 1.
        click(cart, R.id.ibtn_in_rightmenu);
        assertEquals(View.VISIBLE, row(cart, 0).findViewById(R.id.ly_item_cartlist_edit).getVisibility());
        assertEquals(View.GONE, row(cart, 0).findViewById(R.id.ly_item_cartlist_describe).getVisibility());
        assertFalse(row(cart, 0).findViewById(R.id.tv_item_cartlist_decrease).isEnabled());

        // The cup goes to 2: 2 × 59.00 + 3 × 29.90 = 207.70, over 5 pieces.
        row(cart, 0).findViewById(R.id.tv_item_cartlist_increase).performClick();
        idle();
        assertEquals("2", CartDBManager.getMy().queryCart("1").get(0).getAmount());
        assertEquals("2", text(row(cart, 0).findViewById(R.id.tv_item_cartlist_sum)));
        assertEquals("合计：￥207.70 结算(5)", totals(cart));

        // The towel goes down to 2: 118.00 + 59.80 = 177.80, over 4 pieces.
        row(cart, 1).findViewById(R.id.tv_item_cartlist_decrease).performClick();
        idle();
        assertEquals("2", CartDBManager.getMy().queryCart("2").get(0).getAmount());
        assertEquals("合计：￥177.80 结算(4)", totals(cart));

        click(cart, R.id.ibtn_in_rightmenu);
        assertEquals(View.GONE, row(cart, 0).findViewById(R.id.ly_item_cartlist_edit).getVisibility());
    }

    /** 提示框里按文字找按钮 */
    private static void alertButton(CartActivity cart, String label) {
        // Relies on the alert being the second child of the content frame, with its buttons in the
        // fourth child of that view's first child. It clicks the first TextView whose text matches
        // and fails if none does.
        ViewGroup content = (ViewGroup) cart.findViewById(android.R.id.content);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) content.getChildAt(1)).getChildAt(0)).getChildAt(3);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i) instanceof TextView && label.equals(text(buttons.getChildAt(i)))) {
                buttons.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    @Test
    public void deleteAsksAndRemovesOnlyOnConfirm() throws Exception {
        CartActivity cart = openCart(true);
        click(cart, R.id.ibtn_in_rightmenu);
        row(cart, 0).findViewById(R.id.iv_item_cartlist_delete).performClick();
        // Cancel keeps both rows in the table.
        alertButton(cart, "取消");
        assertEquals(2, CartDBManager.getMy().queryAllCart().size());

        row(cart, 0).findViewById(R.id.iv_item_cartlist_delete).performClick();
        // Confirm deletes the cup, leaving only the towel at 89.70 for 3.
        alertButton(cart, "确定");
        assertEquals("2", CartDBManager.getMy().queryAllCart().get(0).getId());
        assertEquals("合计：￥89.70 结算(3)", totals(cart));

        row(cart, 0).findViewById(R.id.iv_item_cartlist_delete).performClick();
        alertButton(cart, "确定");
        // Deleting the last row switches to the empty view and hides the action bar.
        assertEquals(0, CartDBManager.getMy().queryAllCart().size());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.ly_cart_empty_view).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.ly_cart_action).getVisibility());
    }

    @Test
    public void emptyCartShowsEmptyViewThatGoesHome() throws Exception {
        CartActivity cart = openCart(false);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.ly_cart_empty_view).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.ly_cart_action).getVisibility());
        // The edit button is hidden when there is nothing to edit.
        assertEquals(View.GONE, cart.findViewById(R.id.ibtn_in_rightmenu).getVisibility());
        click(cart, R.id.bt_cart_pay);
        // An empty cart gives a different message from a cart with nothing chosen.
        assertEquals("您的购物车还没有商品呢", ShadowToast.getTextOfLatestToast());

        // The go button only finishes the cart, which returns to the home page underneath.
        click(cart, R.id.bt_cart_emtry_go);
        assertTrue(cart.isFinishing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void checkoutSendsChosenRows() throws Exception {
        CartActivity cart = openCart(true);
        ((ListView) cart.findViewById(R.id.lv_cart_list)).performItemClick(row(cart, 0), 0, 0);
        click(cart, R.id.bt_cart_pay);
        waitFor("order confirm", () -> shadowOf(cart).peekNextStartedActivity() != null);
        Intent intent = shadowOf(cart).peekNextStartedActivity();
        JSONObject priced = new JSONObject(intent.getStringExtra("cartjson"));
        // Only chosen rows are sent, with pid, amount and unit price as strings; the total is 3 ×
        // 29.90.
        assertEquals("[{\"pid\":\"2\",\"amount\":\"3\",\"price\":\"29.90\"}]", priced.getJSONArray("cart").toString());
        assertEquals("89.70", priced.getString("total"));
        // The session extra is a name=value pair that starts with the session name.
        assertTrue(intent.getStringExtra("sessionId").startsWith("EMALLSESSID="));
        // Checkout also records exactly one server event, named CHECKOUT.
        waitFor("CHECKOUT", () -> server.getEvents().size() == 1);
        assertEquals("CHECKOUT", server.getEvents().get(0).get("event"));
        next(cart, OrderConfirmActivity.class);
    }
}
