/*
 * Adapts a list of AddressBean entries into rows that show name, phone and a joined full address,
 * and it forwards edit-button taps to an optional ClickListener by row position. The adapter keeps
 * its own copy of the addresses. The constructor copies the caller's list, and refreshAdapter
 * replaces that copy's contents and then redraws, so later edits to the caller's list do not reach
 * the adapter until refreshAdapter is called.
 */
package io.influx.emall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import io.influx.emall.R;
import io.influx.emall.model.AddressBean;

import java.util.ArrayList;
import java.util.List;

public class AddressListAdapter extends BaseAdapter {
    private List<AddressBean> mList = new ArrayList<AddressBean>();
    private Context context;

    private ClickListener listener;

    /**
     * Copies the entries into a new list, so the adapter does not share the caller's list. A null
     * list argument makes addAll throw.
     */
    public AddressListAdapter(Context context, List<AddressBean> list) {
        this.context = context;
        mList = new ArrayList<AddressBean>();
        mList.addAll(list);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public AddressBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row has no holder, so each bind looks the four views up again with
        // findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_address_list, null);
        }

        TextView tvName = (TextView) convertView.findViewById(R.id.tv_item_address_list_name);
        TextView tvPhone = (TextView) convertView.findViewById(R.id.tv_item_address_list_phone);
        TextView tvAddress = (TextView) convertView.findViewById(R.id.tv_item_address_list_address);
        ImageButton ibtEdit = (ImageButton) convertView.findViewById(R.id.tv_item_address_list_edit);

        // Null entries leave the text views as they were, and on a recycled row that can be the
        // previous address.
        if (getItem(position) != null) {

            tvName.setText(getItem(position).getName());
            tvPhone.setText(getItem(position).getMobile());

            // For example, the parts P, C, D and A give "P，C，D，A。", joined with full-width commas
            // and ending with a full-width period. A null part is appended as the text "null".
            StringBuffer addressBuffer = new StringBuffer();
            addressBuffer.append(getItem(position).getProvince()).append("，");
            addressBuffer.append(getItem(position).getCity()).append("，");
            addressBuffer.append(getItem(position).getDistrict()).append("，");
            addressBuffer.append(getItem(position).getAddress()).append("。");
            tvAddress.setText(addressBuffer.toString());

        }

        // A new listener is attached on every bind, so a recycled row reports its current position
        // and not the one it was first created for. Taps are ignored until setClickListener
        // supplies a listener.
        ibtEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickEdit(position);
                }
            }
        });

        return convertView;
    }

    /**
     * Clears and refills the existing copy instead of swapping references, then notifies the list
     * view so the rows rebind.
     */
    public void refreshAdapter(List<AddressBean> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    public interface ClickListener {
        void onClickEdit(int position);
    }

}
