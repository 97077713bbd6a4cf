/*
 * Loads list data page by page: scrolling near the end of the list, or a swipe-to-refresh, asks
 * the PaginationListener for a page, and results come back through onSuccess/onPageLoaded or
 * finishLoading. The loading, refreshing and reachedEnd flags, pageNumber and lastItemCount are
 * state shared between the scroll callbacks and these result methods. A refresh result replaces
 * the list and resets paging, while a normal result is appended with its leading duplicates
 * dropped. Failures clear the flags and go to the data callback if one is set, or are logged
 * otherwise.
 */
package com.daltaro.adapter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

import com.daltaro.Config;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Model;
import com.evlalio.android.adapter.AbstractListAdapter;

import java.util.List;

public abstract class AbstractRollAdapter<T> extends AbstractListAdapter<T>
    implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, ApiCallback
    {

        private final String logTag = "Victorious:AbstractRollAdapter";
        /**
         * Page size from Config; any page shorter than this marks the end of the data.
         */
        private static int PAGE_SIZE = Config.pageSize;

        private SwipeRefreshLayout refreshLayout;
        private PaginationListener paginationListener;
        private ApiCallback<List<T>> dataCallback;

        /**
         * Item count when the last page was requested; onScroll clears loading once the list grows
         * past it.
         */
        protected int lastItemCount;
        protected boolean reachedEnd;
        private boolean loading;
        private boolean refreshing;

        protected Model model = Model.getInstance();

        /**
         * Next page to request; it starts at 1 and moves on after each loaded page.
         */
        protected int pageNumber = 1;

        /**
         * Registers as the list's scroll listener and, when a refresh layout is given, as its
         * refresh listener; with a null layout every refresh-indicator call below is skipped.
         */
        protected AbstractRollAdapter(Context ctx, AbsListView listView, SwipeRefreshLayout refreshLayout, List<T> data)
        {
            super(ctx, data);
            listView.setOnScrollListener(this);

            if (refreshLayout != null)
            {
                this.refreshLayout = refreshLayout;
                refreshLayout.setOnRefreshListener(this);

                setupRefreshColors();
            }
        }

        protected AbstractRollAdapter(Context ctx, AbsListView listView, List<T> data)
        {
            this(ctx, listView, null, data);
        }

        private void setupRefreshColors()
        {
            refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        }

        /**
         * Does nothing without a PaginationListener; otherwise it marks the coming result as a
         * refresh, so onPageLoaded replaces the list instead of appending.
         */
        @Override
        public void onRefresh()
        {
            if (paginationListener != null)
            {
                refreshing = true;
                loading = true;
                requestRefresh();
            }
        }

        public void setPaginationListener(PaginationListener listener)
        {
            this.paginationListener = listener;
        }

        public void setCallback(ApiCallback<List<T>> callback)
        {
            this.dataCallback = callback;
        }

        /**
         * The raw page is forwarded to the data callback after it has been merged.
         */
        public void onPageLoaded(List<T> data)
        {
            if (refreshing)
                replaceData(data);
            else
                appendPage(data);

            if (dataCallback != null)
                dataCallback.onSuccess(data);
        }

        protected void setLoading(boolean value)
        {
            loading = value;
        }

        protected boolean tryRequestPage(int pageNum)
        {
            if (paginationListener == null) return false;
            requestPage(pageNum);
            return true;
        }

        protected void requestRefresh()
        {
            paginationListener.onRefresh();
        }

        protected void requestPage(int pageNum)
        {
            paginationListener.onPageSelected(pageNum);
        }

        /**
         * Example: with existing [a, b, c], the page [b, c, d, e] stops the scan at j = 2, so only
         * d and e are added; a page holding only a and b adds nothing and is logged. Only the
         * leading run is checked, so items after the first new one are added even if they are
         * already present.
         */
        public void appendPage(List<T> data)
        {
            pageNumber++;
            loading = false;
            refreshing = false;
            reachedEnd = data.size() < PAGE_SIZE;

            if (refreshLayout != null) refreshLayout.setRefreshing(false);

            List<T> existing = getData();
            int j = 0;

            // skip the leading items that are already in the list
            for (; j < data.size(); j++)
            {
                if (!existing.contains(data.get(j))) break;
            }

            if (j == 0)
                addAll(data);
            else
            if (j < data.size()) // new data contains additions
                addAll(data.subList(j, data.size()));
            else
                DebugLog.debug(logTag, "New page contained only duplicate data");
        }

        /**
         * Advances paging from an explicit more-data flag instead of the page size, then redraws
         * the rows.
         */
        public void finishLoading(boolean hasMoreData)
        {
            pageNumber++;
            loading = false;
            refreshing = false;
            reachedEnd = !hasMoreData;

            if (refreshLayout != null) refreshLayout.setRefreshing(false);

            notifyDataSetChanged();
        }

        /**
         * pageNumber becomes 2 because the replacement counts as page 1.
         */
        public void replaceData(List<T> data)
        {
            pageNumber = 2;
            loading = false;
            refreshing = false;
            reachedEnd = data.size() < PAGE_SIZE;

            if (refreshLayout != null) refreshLayout.setRefreshing(false);

            setData(data);
        }

        /**
         * Clears both flags so scrolling can request again; pageNumber is not advanced, so the
         * same page is asked for next.
         */
        @Override
        public void onFailure(ServiceException error)
        {
            loading = false;
            refreshing = false;

            if (dataCallback != null)
                dataCallback.onFailure(error);
            else
                VictoriousHelper.logRequestError(error);
        }

        @Override
        public void onFailure(Throwable e)
        {
            onFailure((ServiceException) e);
        }

        /**
         * Acts only once the first row has scrolled off. Example: first 10, visible 8, total 20
         * gives 20 - 8 = 12 <= 10 + 5, so the next page is requested if none is pending and the
         * end was not reached.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            if (firstVisibleItem >= 1 && totalItemCount > 1)
            {
                // A larger item count means the pending page arrived, so loading is cleared.
                if (loading && totalItemCount > lastItemCount)
                {
                    loading = false;
                    lastItemCount = totalItemCount;
                }

                if (!loading
                    && (totalItemCount - visibleItemCount) <= (firstVisibleItem + 5)
                    && !reachedEnd)
                {
                    if (paginationListener != null)
                    {
                        loading = true;
                        lastItemCount = totalItemCount;
                        tryRequestPage(pageNumber);
                    }
                }

            }
        }

        /**
         * Any scroll state change hides a refresh indicator that is showing.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onSuccess(Object data)
        {
            onPageLoaded((List<T>)data);
        }
    }
