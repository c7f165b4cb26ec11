package com.dalvolor.flux.stores;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a paged list: page 1 replaces them, a later page is appended. Each answer or error is
 * told with code 200.
 */
public class BaseRecyclerListStore<T> extends Store {

    private final List<T> items = new ArrayList<>();
    private int page;
    private boolean hasMore;

    public List<T> getItems() {
        return items;
    }

    /** The last page loaded, 1-based; 0 before the first. */
    public int getPage() {
        return page;
    }

    /** Whether the last page was full, so that another may follow. */
    public boolean hasMore() {
        return hasMore;
    }

    public void onLoaded(int page, List<T> list, int pageSize) {
        // Page 1 clears the old rows first, so a refresh replaces the list.
        if (page == 1) {
            items.clear();
        }
        if (list != null) {
            items.addAll(list);
        }
        this.page = page;
        // E.g. with pageSize 20, a page of 20 rows leaves more to fetch, while 19 rows or null end
        // paging.
        hasMore = list != null && list.size() >= pageSize;
        emitStoreChange(new StoreChangeEvent(200, false));
    }

    /**
     * Items, page and hasMore stay as they were, so the same page can be asked for again.
     */
    public void onError(Throwable throwable) {
        emitStoreChange(new StoreChangeEvent(200, true));
    }
}
