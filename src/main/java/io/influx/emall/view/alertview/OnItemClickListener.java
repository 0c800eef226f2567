package io.influx.emall.view.alertview;

/**
 * Interface definition for a callback to be invoked when a item in the AlertView has been
 * selected.
 * <p>
 * desc：itemClick Event
 */

public interface OnItemClickListener {

    /**
     * Callback method to be invoked when an item in this view has been
     * selected.
     *
     * @param o        - AlertView object
     * @param position - position of the selected item
     */
    void onItemClick(Object o, int position);

}
