/*
 * Models one order parsed from a JSONObject: the order-level strings plus a "units" array that
 * setUnits turns into a list of the inner Order line items. Each field is set only when its key is
 * present, so absent keys leave it null. The raw units array and the derived mlist are both kept,
 * and they stay in step only when the array is assigned through setUnits.
 */
package io.influx.emall.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrder {
    private String id;
    private String amount;
    private String price_total;
    private String status;
    private String status_label;
    /**
     * The raw "units" array; setUnits derives mlist from it.
     */
    private JSONArray units;
    private String tips;
    /**
     * Holds one Order per element of units after setUnits; setMlist alone replaces it without
     * touching units.
     */
    private List<Order> mlist;

    /**
     * Every value is read as a string through optString, so numbers such as amount and price_total
     * arrive as their text form.
     */
    public MyOrder(JSONObject jsonObject) {
        if (jsonObject.has("id")) {
            setId(jsonObject.optString("id"));
        }

        if (jsonObject.has("amount")) {
            setAmount(jsonObject.optString("amount"));
        }

        if (jsonObject.has("price_total")) {
            setPrice_total(jsonObject.optString("price_total"));
        }
        if (jsonObject.has("status")) {
            setStatus(jsonObject.optString("status"));
        }
        if (jsonObject.has("tips")) {
            setTips(jsonObject.optString("tips"));
        }
        if (jsonObject.has("status_label")) {
            setStatus_label(jsonObject.optString("status_label"));
        }
        // Routed through setUnits rather than a plain assignment, so mlist is built at the same
        // moment.
        if (jsonObject.has("units")) {
            setUnits(jsonObject.optJSONArray("units"));
        }
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public List<Order> getMlist() {
        return mlist;
    }

    public void setMlist(List<Order> mlist) {
        this.mlist = mlist;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPrice_total() {
        return price_total;
    }

    public void setPrice_total(String price_total) {
        this.price_total = price_total;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_label() {
        return status_label;
    }

    public void setStatus_label(String status_label) {
        this.status_label = status_label;
    }

    public JSONArray getUnits() {
        return units;
    }

    /**
     * Creates a fresh list on every call with one Order per array element, in the same order as
     * the array, then replaces mlist with it.
     */
    public void setUnits(JSONArray units) {
        this.units = units;
        List<Order> list = new ArrayList<Order>();
        for (int i = 0; i < units.length(); i++) {
            JSONObject job = units.optJSONObject(i);
            Order order = new Order(job);
            list.add(order);
        }
        setMlist(list);
    }

    /**
     * A non-static inner class, so each Order holds a reference to its enclosing MyOrder and can
     * only be created through one.
     */
    public class Order {
        private String oId;
        private String oName;
        private String oPic;
        private String oDescription;
        private String oPrice;
        private String oAmount;
        private String oList_price;

        /**
         * Reads the line item's "id", "name", "pic", "description", "price", "amount" and
         * "list_price" keys, and leaves each field null when its key is absent.
         */
        public Order(JSONObject jsonObject) {
            if (jsonObject.has("amount")) {
                setoAmount(jsonObject.optString("amount"));
            }

            if (jsonObject.has("id")) {
                setoId(jsonObject.optString("id"));
            }
            if (jsonObject.has("name")) {
                setoName(jsonObject.optString("name"));
            }
            if (jsonObject.has("list_price")) {
                setoList_price(jsonObject.optString("list_price"));
            }
            if (jsonObject.has("pic")) {
                setoPic(jsonObject.optString("pic"));
            }
            if (jsonObject.has("description")) {
                setoDescription(jsonObject.optString("description"));
            }
            if (jsonObject.has("price")) {
                setoPrice(jsonObject.optString("price"));
            }
        }

        public String getoList_price() {
            return oList_price;
        }

        public void setoList_price(String oList_price) {
            this.oList_price = oList_price;
        }

        public String getoAmount() {
            return oAmount;
        }

        public void setoAmount(String oAmount) {
            this.oAmount = oAmount;
        }

        public String getoId() {
            return oId;
        }

        public void setoId(String oId) {
            this.oId = oId;
        }

        public String getoName() {
            return oName;
        }

        public void setoName(String oName) {
            this.oName = oName;
        }

        public String getoPic() {
            return oPic;
        }

        public void setoPic(String oPic) {
            this.oPic = oPic;
        }

        public String getoDescription() {
            return oDescription;
        }

        public void setoDescription(String oDescription) {
            this.oDescription = oDescription;
        }

        public String getoPrice() {
            return oPrice;
        }

        public void setoPrice(String oPrice) {
            this.oPrice = oPrice;
        }
    }

}
