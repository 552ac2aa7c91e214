// Stand-in for the SmartRefreshLayout 1.0 header interface (not served).
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();
}
