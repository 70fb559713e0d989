/*
 * Wraps a RecyclerView item view and caches its child views by id, so repeated binds skip
 * findViewById. Each setter looks up the child through the cache, casts it to the type it needs,
 * applies one change and returns this. That return lets several setters be chained in one bind
 * statement.
 */
package com.selrovex.frame.component;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * RecyclerView.ViewHolder通用容器Helper
 */
public class CustomViewHolderHelper extends RecyclerView.ViewHolder {

    /**
     * Maps view ids to children of itemView. Entries last as long as this holder.
     */
    private SparseArray<View> views=new SparseArray<>();

    public CustomViewHolderHelper(View itemView) {
        super(itemView);
    }

    private <T extends View> T converToViewFromId(int viewId){
        View view=views.get(viewId);
        // A miss triggers a fresh lookup, and so does a cached null from an id that was not found.
        // A missing id is therefore searched again on every call.
        if (view==null) {
            view=itemView.findViewById(viewId);
        }
        views.put(viewId,view);
        // The cast is unchecked, so a wrong target type shows up as a ClassCastException at the
        // caller's assignment, not here.
        return (T)view;
    }
    public View getView(int viewId){
        return converToViewFromId(viewId);
    }

    public CustomViewHolderHelper setText(int viewId, String value) {
        TextView view=converToViewFromId(viewId);
        // Null and empty strings both show as empty text.
        if (TextUtils.isEmpty(value)){
            view.setText("");
        }else{
            view.setText(value);
        }
        return this;
    }
    public CustomViewHolderHelper setTextColor(int viewId, @ColorInt int color) {
        TextView view=converToViewFromId(viewId);
        view.setTextColor(color);
        return this;
    }
    public CustomViewHolderHelper setTextColorRes(int viewId, @ColorRes int colorRes) {
        TextView view=converToViewFromId(viewId);
        // Resolves the color resource to a color int through the item's Resources before applying
        // it.
        view.setTextColor(itemView.getResources().getColor(colorRes));
        return this;
    }
    public CustomViewHolderHelper setBackgroundColor(int viewId, @ColorInt int color) {
        converToViewFromId(viewId).setBackgroundColor(color);
        return this;
    }
    public CustomViewHolderHelper setBackgroundResource(int viewId, int backgroundRes) {
        converToViewFromId(viewId).setBackgroundResource(backgroundRes);
        return this;
    }
    public CustomViewHolderHelper setImageResource(int viewId, @DrawableRes int imageResId) {
        ImageView image=converToViewFromId(viewId);
        image.setImageResource(imageResId);
        return this;
    }
    public CustomViewHolderHelper setImageDrawable(int viewId, Drawable drawable) {
        ImageView image=converToViewFromId(viewId);
        image.setImageDrawable(drawable);
        return this;
    }
    public CustomViewHolderHelper setImageDrawableRes(int viewId, @DrawableRes int drawableRes) {
        // Loads the Drawable from itemView's Resources and passes it to setImageDrawable.
        return setImageDrawable(viewId,itemView.getResources().getDrawable(drawableRes));
    }
    public CustomViewHolderHelper setVisible(int viewId, boolean isVisible) {
        // False means GONE, which removes the view from layout, whereas setINVisible keeps its
        // space.
        converToViewFromId(viewId).setVisibility(isVisible?View.VISIBLE:View.GONE);
        return this;
    }

    public CustomViewHolderHelper setINVisible(int viewId) {
        converToViewFromId(viewId).setVisibility(View.INVISIBLE);
        return this;
    }
    public CustomViewHolderHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        converToViewFromId(viewId).setOnClickListener(listener);
        return this;
    }
    public CustomViewHolderHelper setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
        converToViewFromId(viewId).setOnLongClickListener(listener);
        return this;
    }
    public CustomViewHolderHelper setChecked(int viewId, boolean isChecked) {
        View view=converToViewFromId(viewId);
        // Only CompoundButton and CheckedTextView are handled. Any other view is left unchanged.
        if (view instanceof CompoundButton) {
            ((CompoundButton)view).setChecked(isChecked);
        } else if (view instanceof CheckedTextView){
            ((CheckedTextView)view).setChecked(isChecked);
        }
        return this;
    }
}
