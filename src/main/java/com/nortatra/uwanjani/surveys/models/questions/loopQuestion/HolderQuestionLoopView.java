/*
 * Shows one saved loop entry as a card. The card holds a nested vertical list with one row per
 * sub-question response, plus a remove icon. The constructor sets up the icon and the list once
 * per holder. Each bind call builds a new adapter from the entry's results. It then either wires
 * the icon to the entry's close listener or hides it.
 */
package com.nortatra.uwanjani.surveys.models.questions.loopQuestion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.dorbevan.controls.SabianRecyclerMarginTopDecorator;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.surveys.models.questions.utilities.SubQuestionResponse;

import java.util.ArrayList;

public class HolderQuestionLoopView extends RecyclerView.ViewHolder {

    private RecyclerView rclItems;
    private ImageView imgClose;

    public HolderQuestionLoopView(Context c,@NonNull View itemView) {
        super(itemView);

        rclItems = itemView.findViewById(R.id.rcl_HolderQuestionLoopItemList);
        imgClose = itemView.findViewById(R.id.img_HolderQuestionLoopItemRemoveImage);

        // The cancel icon is built as a vector drawable from resources, then tinted with the theme
        // colour before it is set on the image.
        Drawable vcCancelIcon = VectorDrawableCompat.create(c.getResources(),R.drawable.vc_cancel_24dp,null);

        imgClose.setColorFilter(ContextCompat.getColor(c, R.color.uwanjani_theme_color));
        imgClose.setImageDrawable(vcCancelIcon);

        rclItems.setLayoutManager(new LinearLayoutManager(c,LinearLayoutManager.VERTICAL,false));
        // Each nested row gets a top margin of the loop item margin dimension, converted to
        // pixels.
        rclItems.addItemDecoration(new SabianRecyclerMarginTopDecorator(c.getResources().getDimensionPixelSize(R.dimen.dev_loop_item_margin)));
    }

    public void bind(final LoopQuestionView v){
        final ArrayList<Object> content = new ArrayList<>();

        // Media responses show a count instead of answer text, so a response with 3 media shows "3
        // captured". Other responses show their answer.
        for(SubQuestionResponse sqr : v.getLoopResults()) {
            LoopQuestionViewItem vi;

            if(sqr.hasMedia())
                vi = new LoopQuestionViewItem(sqr.question, String.format("%d captured", sqr.getMediaCount()));
            else
                vi = new LoopQuestionViewItem(sqr.question, sqr.answer);

            content.add(vi);
        }

        final LoopQuestionAdapter a = new LoopQuestionAdapter(content);
        rclItems.setAdapter(a);

        // Without a close listener the entry cannot be removed from this card, so the icon is
        // hidden instead of being left without a click action.
        if(v.getOnCloseItemListener()!=null)
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    v.getOnCloseItemListener().onClose(v);
                }
            });
        else
            imgClose.setVisibility(View.GONE);

    }
}
