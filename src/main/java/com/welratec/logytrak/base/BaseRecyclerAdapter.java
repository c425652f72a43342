/*
 * Shows a list of rows, each built from one layout that the subclass fills in, and reports taps
 * and search results to listeners that callers set. all is what the RecyclerView draws, and
 * copyAll is every row ever added. addAll, add and clear change both lists together. A search
 * rebuilds all from copyAll through the FilterConsumer, so the rows hidden by one search come back
 * with the next.
 */
package com.welratec.logytrak.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one row layout. It keeps the rows shown (all) and the rows before any
 * search (copyAll), reports row taps, and searches through its FilterConsumer.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.ViewHolder>
        implements Filterable {

    /** A tap on a row. */
    public interface RecyclerClick<T> {
        /**
         * position is the row's place in the list shown at the moment of the tap, which can differ
         * from its place in copyAll while a search is active.
         */
        void onItemClick(int position, T item);
    }

    /** Decides which rows a search keeps, and hears the rows it kept. */
    public interface FilterConsumer<T> {
        /**
         * Return true to keep the row; it is asked only when the query is non-empty.
         */
        boolean appliedFilter(T model, CharSequence query);

        default String apply(T model) {
            return String.valueOf(model);
        }

        /**
         * Called on the main thread with the list that has just become the shown list.
         */
        default void getFilterDataList(List<T> filteredList) {
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private Context context;
    /**
     * The rows drawn now; every position passed to bind and click refers to this list.
     */
    private ArrayList<T> all = new ArrayList<>();
    /**
     * Every row added since the last addAll or clear; searches always start from here.
     */
    private ArrayList<T> copyAll = new ArrayList<>();
    private RecyclerClick<T> onItemClickListener;
    private FilterConsumer<T> filterConsumer;

    protected abstract int getContentLayoutResId();

    protected abstract void populateItem(View itemView, T item, int position);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept so that subclasses can read getContext() while they fill in rows.
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(context).inflate(getContentLayoutResId(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        T item = all.get(position);
        // The position is read again when the tap happens, so inserts made after binding still
        // report the right row; NO_POSITION means the row is being removed, so the tap is ignored.
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(adapterPosition, all.get(adapterPosition));
            }
        });
        populateItem(holder.itemView, item, position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Set here as well, so getContext() already has a value before the first row is created.
        context = recyclerView.getContext();
    }

    @Override
    public int getItemCount() {
        return all.size();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns the live list itself; changing it skips notifyDataSetChanged and leaves copyAll
     * unchanged.
     */
    public ArrayList<T> getAll() {
        return all;
    }

    public ArrayList<T> getCopyAll() {
        return copyAll;
    }

    /** Shows these rows in place of the current ones; an ArrayList is kept as the shown list. */
    public void addAll(List<T> list) {
        all = list instanceof ArrayList ? (ArrayList<T>) list : new ArrayList<>(list);
        // A separate copy, so narrowing all by a search never loses rows from copyAll.
        copyAll = new ArrayList<>(all);
        notifyDataSetChanged();
    }

    public void add(T item) {
        all.add(item);
        copyAll.add(item);
        notifyDataSetChanged();
    }

    public void add(int position, T item) {
        all.add(position, item);
        copyAll.add(position, item);
        notifyDataSetChanged();
    }

    public void clear() {
        // New lists are assigned rather than cleared, so a list that a caller passed to addAll is
        // not emptied.
        all = new ArrayList<>();
        copyAll = new ArrayList<>();
        notifyDataSetChanged();
    }

    public RecyclerClick<T> getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(RecyclerClick<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public FilterConsumer<T> getFilterConsumer() {
        return filterConsumer;
    }

    public void setFilterConsumer(FilterConsumer<T> filterConsumer) {
        this.filterConsumer = filterConsumer;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<T> kept = new ArrayList<>();
                // Each search rescans the full set; typing "ab" after "a" does not search only the
                // rows that "a" kept.
                for (T item : copyAll) {
                    // A null or empty query, or no consumer, keeps every row, so clearing the
                    // search box restores copyAll in its own order.
                    if (constraint == null || constraint.length() == 0 || filterConsumer == null
                            || filterConsumer.appliedFilter(item, constraint)) {
                        kept.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = kept;
                results.count = kept.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // android.widget.Filter runs performFiltering off the main thread and this method
                // on it, so the shown list is swapped only here.
                all = (ArrayList<T>) results.values;
                notifyDataSetChanged();
                if (filterConsumer != null) {
                    filterConsumer.getFilterDataList(all);
                }
            }
        };
    }
}
