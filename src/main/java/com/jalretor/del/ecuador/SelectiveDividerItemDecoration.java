/*
 * Draws a divider drawable between RecyclerView children and adds padding before the first content
 * item and after the last one, for vertical or horizontal linear layouts. The constructor reads
 * the theme's listDivider drawable and a padding dimension. getItemOffsets then reserves room for
 * the divider and the padding on each item, and onDraw paints the divider into that room at the
 * leading edge of each child that qualifies. Whether a child gets a divider is decided per view
 * holder: a holder that implements DividerFilter answers for itself, and any other holder falls
 * back to showDividerByDefault.
 */
package com.jalretor.del.ecuador;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class SelectiveDividerItemDecoration extends RecyclerView.ItemDecoration {
    
    /**
     * Implemented by a view holder to decide whether a divider is drawn before its item and room
     * is reserved for it. It is asked again on every offset and draw pass, so the answer may
     * change between layouts.
     */
    public interface DividerFilter { 
        public boolean shouldDrawDivider();
    }
    
    /**
     * Taken from android.R.attr.listDivider. Its intrinsic height (vertical) or width (horizontal)
     * is the divider thickness, used both for the offsets and for the drawing bounds.
     */
    private Drawable divider;
    /**
     * Pixel size of R.dimen.material_padding, added before every item that has a divider, on top
     * of any edge padding.
     */
    private int defaultPadding;
    /**
     * Fallback for holders that do not implement DividerFilter; Java starts it as false.
     */
    private boolean showDividerByDefault;
    /**
     * Edge padding put before the first content item and after the last item; it starts equal to
     * defaultPadding.
     */
    private int padding;
    private int orientation;
    /**
     * When true, position 0 is treated as a header, so the leading edge padding goes on position 1
     * instead.
     */
    private boolean hasHeader;

    /**
     * Throws IllegalArgumentException for any orientation other than
     * LinearLayoutManager.HORIZONTAL or VERTICAL. The styled attribute is resolved from attrs and
     * the context theme, and the TypedArray is recycled right after its one drawable is read.
     */
    public SelectiveDividerItemDecoration(Context context, AttributeSet attrs, int orientation) {
        final int[] ATTRS = new int[]{android.R.attr.listDivider};

        final TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
        
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
        hasHeader = true;
        defaultPadding = context.getResources().getDimensionPixelOffset(R.dimen.material_padding);
        padding = defaultPadding;
    }
    
    private boolean hasDivider(View view, RecyclerView parent) {
        RecyclerView.ViewHolder vh = parent.getChildViewHolder(view);
        if (vh instanceof SelectiveDividerItemDecoration.DividerFilter) {
            return ((SelectiveDividerItemDecoration.DividerFilter) vh).shouldDrawDivider();
        } else {
            return showDividerByDefault;
        }
    }

    /**
     * Sets the gap only along the layout axis; the cross-axis sides stay 0. Vertical example with
     * hasHeader true, padding and defaultPadding both 16, a 1 px divider and 10 items: position 1
     * with a divider gets top 1 + 16 + 16 = 33 and bottom 0. Position 9 with a divider gets top 1
     * + 16 = 17 and bottom 16. Position 0 gets 0 on both sides.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        int itemCount = parent.getAdapter().getItemCount();
        int beforePadding = 0;
        int afterPadding = 0;
        // The two cases exclude each other: if the first content item is also the last, it gets
        // only the leading padding.
        if (position == (hasHeader ? 1 : 0)) {
            beforePadding = padding;
        } else if (position == parent.getAdapter().getItemCount() - 1) {
            afterPadding = padding;
        }
        // Position 0 never gets divider room. The divider room sits on the leading side of the
        // item that follows the divider.
        if (position > 0 && hasDivider(view, parent)) {
            beforePadding += defaultPadding;
            if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.set(0, divider.getIntrinsicHeight(), 0, 0);
                outRect.set(0, divider.getIntrinsicHeight() + beforePadding, 0, afterPadding);
            } else {
                outRect.set(divider.getIntrinsicWidth(), 0, 0, 0);
                outRect.set(divider.getIntrinsicWidth() + beforePadding, 0, afterPadding, 0);
            }
        } else {
            if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.set(0, beforePadding, 0, afterPadding);
            } else {
                outRect.set(beforePadding, 0, afterPadding, 0);
            }
        }
    }

    /**
     * Paints beneath the children. The loop starts at child index 1, so the first attached child
     * gets no divider drawn.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int dividerLeft, dividerRight, dividerTop, dividerBottom;
        if (orientation == LinearLayoutManager.VERTICAL) {
            // The divider spans the parent's width inside its left and right padding.
            dividerLeft = parent.getPaddingLeft();
            dividerRight = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            final int dividerHeight = divider.getIntrinsicHeight();
            for (int i = 1; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                if (hasDivider(child, parent)) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                            .getLayoutParams();

                    // The top edge sits at the child's top minus its top margin, shifted by the
                    // current translation, so the divider follows item animations. The translation
                    // is cast to int after adding 0.5, so 2.6 becomes 3. The divider fills the
                    // strip reserved by getItemOffsets just above the child.
                    final int dividerY = child.getTop() - params.topMargin
                            + (int) (child.getTranslationY() + 0.5f);
                    dividerTop = dividerY;
                    dividerBottom = dividerY + dividerHeight;
                    divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
                    divider.draw(c);
                }
            }
        } else {
            dividerTop = parent.getPaddingTop();
            dividerBottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            final int dividerWidth = divider.getIntrinsicWidth();
            for (int i = 1; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                if (hasDivider(child, parent)) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                            .getLayoutParams();

                    // The horizontal mirror of the vertical case: the divider's left edge is the
                    // child's left minus its left margin plus the rounded translationX, so it
                    // fills the strip reserved to the child's left.
                    final int dividerX = child.getLeft() - params.leftMargin
                            + (int) (child.getTranslationX() + 0.5f);
                    dividerLeft = dividerX;
                    dividerRight = dividerX + dividerWidth;
                    divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
                    divider.draw(c);
                }
            }
        }
    }
}
