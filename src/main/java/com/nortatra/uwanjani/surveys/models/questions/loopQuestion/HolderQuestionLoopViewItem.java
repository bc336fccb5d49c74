/*
 * Holds one row inside a loop entry card and shows a question title next to its answer or media
 * count.
 */
package com.nortatra.uwanjani.surveys.models.questions.loopQuestion;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.R;

public class HolderQuestionLoopViewItem extends RecyclerView.ViewHolder {

    private TextView txtTitle;
    private TextView txtSubTitle;

    public HolderQuestionLoopViewItem(@NonNull View itemView) {
        super(itemView);

        txtTitle = itemView.findViewById(R.id.sct_HolderQuestionLoopItemListItemTitle);
        txtSubTitle = itemView.findViewById(R.id.sct_HolderQuestionLoopItemListItemSubTitle);
    }

    public void loadDetails(final LoopQuestionViewItem v){
        // The " : " suffix makes the title and subtitle read as "question : answer".
        txtTitle.setText(v.title + " : ");
        txtSubTitle.setText(v.subTitle);
    }
}
