/*
 * Shows a list of messages in a RecyclerView. It inflates one holder_message_item layout per row
 * and hands each message to HolderMessage for display. The adapter keeps the list reference it is
 * given, so the item count and binding follow that list's current contents. An optional select
 * listener, if set before binding, is wired to each row's click as the row is bound.
 */
package com.nortatra.uwanjani.adapters.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.messages.holders.HolderMessage;
import com.nortatra.uwanjani.structures.SabianMessage;

import java.util.ArrayList;

public class MessagesRecyclerAdapter extends RecyclerView.Adapter<HolderMessage> {

    /**
     * Variable declaration
     **/

    private ArrayList<SabianMessage> messages;
    private OnMessageItemSelectListener onMessageItemSelectListener;

    public MessagesRecyclerAdapter(ArrayList<SabianMessage> messages) {
        this.messages = messages;
    }

    /**
     * API Generation
     **/
    public MessagesRecyclerAdapter setOnMessageItemSelectListener(OnMessageItemSelectListener onMessageItemSelectListener) {
        this.onMessageItemSelectListener = onMessageItemSelectListener;
        return this;
    }


    /**
     * Adapter Implementation
     **/
    @NonNull
    @Override
    public HolderMessage onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View itemLayoutView = layoutInflater.inflate(R.layout.holder_message_item, viewGroup, false);
        return new HolderMessage(itemLayoutView, viewGroup.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull HolderMessage holderMessage, int position) {
        SabianMessage message = messages.get(position);
        holderMessage.bindMessage(message);

        // The click handler reports the message and the position the row was bound at. It is
        // attached only when a listener exists at bind time.
        if (onMessageItemSelectListener != null) {
            holderMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMessageItemSelectListener.onSelect(message, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }


    /**
     * Interfaces
     **/
    public interface OnMessageItemSelectListener {
        public void onSelect(SabianMessage message, int position);
    }
}
