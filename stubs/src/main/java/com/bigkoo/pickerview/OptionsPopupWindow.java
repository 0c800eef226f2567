// Stand-in for com.bigkoo.pickerview.OptionsPopupWindow of the Bigkoo Android-PickerView library (not served on Maven Central):
// a popup with three linked columns (province, its cities, that city's districts) and a confirm button.
// Views carry tags "options1", "options2", "options3" (ListViews) and "confirm".
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class OptionsPopupWindow extends PopupWindow {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final ListView[] columns = new ListView[3];
    private final int[] selected = new int[3];
    private ArrayList<String> provinces;
    private ArrayList<ArrayList<String>> cities;
    private ArrayList<ArrayList<ArrayList<String>>> districts;
    private OnOptionsSelectListener listener;

    public OptionsPopupWindow(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView confirm = new TextView(context);
        confirm.setTag("confirm");
        confirm.setText("确定");
        confirm.setGravity(Gravity.END);
        int pad = DensityUtil.dip2px(context, 12);
        confirm.setPadding(pad, pad, pad, pad);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the library, which checks for a registered listener before calling it,
                // this stub calls it unconditionally and throws a NullPointerException if none was
                // set.
                listener.onOptionsSelect(selected[0], selected[1], selected[2]);
                dismiss();
            }
        });
        root.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout row = new LinearLayout(context);
        int height = DensityUtil.dip2px(context, 200);
        for (int i = 0; i < 3; i++) {
            final int column = i;
            ListView lv = new ListView(context);
            lv.setTag("options" + (i + 1));
            lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // This stub shows each column as a ListView, where the library uses scrolling wheels.
            lv.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_activated_1, new ArrayList<String>()));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 选中一列后，右边的列回到第一项并刷新
                    selected[column] = position;
                    for (int j = column + 1; j < 3; j++) {
                        selected[j] = 0;
                    }
                    refresh();
                }
            });
            row.addView(lv, new LinearLayout.LayoutParams(0, height, 1));
            columns[i] = lv;
        }
        root.addView(row);

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /** linkage: the callers always pass true (columns linked), so it is not used otherwise */
    public void setPicker(ArrayList<String> options1Items, ArrayList<ArrayList<String>> options2Items,
                          ArrayList<ArrayList<ArrayList<String>>> options3Items, boolean linkage) {
        // Unlike the library, where linkage false leaves the three columns independent, the stub
        // ignores the flag and always links them.
        provinces = options1Items;
        cities = options2Items;
        districts = options3Items;
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        // The stub applies these values only on the next refresh, when showing or after a click,
        // not immediately as the library does.
        selected[0] = option1;
        selected[1] = option2;
        selected[2] = option3;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        listener = optionsSelectListener;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // 列表由 CityModel 在后台填充，弹出时才读取
        refresh();
        super.showAtLocation(parent, gravity, x, y);
    }

    private void refresh() {
        fill(0, provinces);
        fill(1, at(cities, selected[0]));
        fill(2, at(at(districts, selected[0]), selected[1]));
    }

    @SuppressWarnings("unchecked")
    private void fill(int column, List<String> items) {
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) columns[column].getAdapter();
        adapter.clear();
        if (items != null) {
            adapter.addAll(items);
        }
        if (selected[column] >= adapter.getCount()) {
            selected[column] = 0;
        }
        if (adapter.getCount() > 0) {
            columns[column].setItemChecked(selected[column], true);
            columns[column].setSelection(selected[column]);
        }
    }

    private static <T> T at(List<T> list, int index) {
        return list != null && index < list.size() ? list.get(index) : null;
    }
}
