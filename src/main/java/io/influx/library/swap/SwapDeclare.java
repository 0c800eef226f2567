/*
 * Lets an activity declare its accepted launch parameters and launch filters.
 */
package io.influx.library.swap;

import java.util.List;

public interface SwapDeclare {

    List<SwapDeclareBean> getDeclares();

    List<SwapFilter> getIntercept();

}
