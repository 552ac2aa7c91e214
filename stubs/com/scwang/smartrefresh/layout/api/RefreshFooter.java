// Stand-in for the SmartRefreshLayout 1.0 footer interface (not served).
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {
    View getView();
}
