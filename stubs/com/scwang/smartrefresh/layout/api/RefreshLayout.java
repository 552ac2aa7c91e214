// Stand-in for the SmartRefreshLayout 1.0 RefreshLayout interface (not served).
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishLoadmore();
}
