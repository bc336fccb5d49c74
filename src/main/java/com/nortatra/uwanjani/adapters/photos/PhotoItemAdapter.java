/*
 * Feeds a list of PhotoItem objects to a RecyclerView. It inflates one photo layout per row and
 * hands each item to PhotoItemHolder.loadItem, which does all the loading and click wiring.
 */
package com.nortatra.uwanjani.adapters.photos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.photos.holders.PhotoItemHolder;
import com.nortatra.uwanjani.adapters.photos.models.PhotoItem;

import java.util.ArrayList;

public class PhotoItemAdapter extends RecyclerView.Adapter<PhotoItemHolder> {

    private ArrayList<PhotoItem> items;

    /**
     * The list is kept by reference, so the caller's later additions or removals show up once the
     * adapter is notified.
     */
    public PhotoItemAdapter(ArrayList<PhotoItem> items) {
        this.items = items;
    }


    @NonNull
    @Override
    public PhotoItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.holder_question_photo_item, parent, false);
        return new PhotoItemHolder(view, parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoItemHolder holder, int position) {
        holder.loadItem(items.get(position));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
