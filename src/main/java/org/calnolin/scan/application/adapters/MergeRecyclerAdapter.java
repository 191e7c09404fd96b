package org.calnolin.scan.application.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows several adapters one after another in one list. Positions and view types are mapped to the
 * child adapter that owns them, and the children's changes are passed on.
 */
@SuppressWarnings("unchecked")
public class MergeRecyclerAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<LocalAdapter> mAdapters = new ArrayList<>();

    /**
     * A merged view type is an index into this list, which holds the child and its own view type.
     */
    private final List<ViewType> mViewTypes = new ArrayList<>();

    public void addAdapter(T adapter) {
        addAdapter(mAdapters.size(), adapter);
    }

    public void addAdapter(int index, T adapter) {
        mAdapters.add(index, new LocalAdapter(adapter));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (LocalAdapter a : mAdapters) {
            count += a.mAdapter.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        LocalAdapter a = getAdapterAt(position);
        int localType = a.mAdapter.getItemViewType(position - getOffset(a));
        for (int i = 0; i < mViewTypes.size(); i++) {
            if (mViewTypes.get(i).mLocalAdapter == a && mViewTypes.get(i).mLocalType == localType) {
                return i;
            }
        }
        mViewTypes.add(new ViewType(a, localType));
        return mViewTypes.size() - 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewType type = mViewTypes.get(viewType);
        return type.mLocalAdapter.mAdapter.onCreateViewHolder(parent, type.mLocalType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, new ArrayList<>());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        LocalAdapter a = getAdapterAt(position);
        a.mAdapter.onBindViewHolder(holder, position - getOffset(a), payloads);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        mViewTypes.get(holder.getItemViewType()).mLocalAdapter.mAdapter.onViewRecycled(holder);
    }

    private LocalAdapter getAdapterAt(int position) {
        for (LocalAdapter a : mAdapters) {
            if (position < a.mAdapter.getItemCount()) {
                return a;
            }
            position -= a.mAdapter.getItemCount();
        }
        throw new IndexOutOfBoundsException("No adapter holds position " + position);
    }

    private int getOffset(LocalAdapter adapter) {
        int offset = 0;
        for (LocalAdapter a : mAdapters) {
            if (a == adapter) {
                break;
            }
            offset += a.mAdapter.getItemCount();
        }
        return offset;
    }

    /**
     * A child adapter in the merged list. Changes inside a row are passed on for that row; any
     * other change may also show or hide a section header, so the whole list is refreshed.
     */
    public class LocalAdapter {
        public final T mAdapter;

        LocalAdapter(T adapter) {
            mAdapter = adapter;
            mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(getOffset(LocalAdapter.this) + positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }
    }

    private class ViewType {
        final LocalAdapter mLocalAdapter;
        final int mLocalType;

        ViewType(LocalAdapter localAdapter, int localType) {
            mLocalAdapter = localAdapter;
            mLocalType = localType;
        }
    }
}
