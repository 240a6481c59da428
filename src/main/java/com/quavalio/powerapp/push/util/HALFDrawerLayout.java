/*
 * A DrawerLayout whose measuring is replaced so that left and right drawers may take only about
 * three quarters of the layout width, while content views fill the layout exactly. onMeasure
 * requires exact width and height and measures each visible child either as content (no gravity)
 * or as a side drawer. It rejects any child whose gravity is neither. The helper methods turn a
 * child's layout gravity into absolute LEFT/RIGHT using its layout direction.
 */
package com.quavalio.powerapp.push.util;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

public class HALFDrawerLayout extends DrawerLayout {

        public HALFDrawerLayout(Context context) {
            super(context);
        }

        public HALFDrawerLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public HALFDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        /**
         * Names the gravity for error messages, testing LEFT before RIGHT; any other value is
         * printed as hex.
         */
        static String gravityToString(int gravity) {
            if ((gravity & Gravity.LEFT) == Gravity.LEFT)
                return "LEFT";
            if ((gravity & Gravity.RIGHT) == Gravity.RIGHT)
                return "RIGHT";
            return Integer.toHexString(gravity);
        }

        /**
         * Only an unset gravity marks the main content. The raw value is compared before any
         * start/end resolution.
         */
        boolean isContentView(View child) {

            return (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity == Gravity.NO_GRAVITY);
        }

        /**
         * START/END are resolved through the child's layout direction, and then any gravity that
         * shares bits with LEFT or RIGHT counts as a drawer.
         */
        boolean hasDrawerGravity(View child) {
            final int absGravity = Gravity
                    .getAbsoluteGravity(((DrawerLayout.LayoutParams) child
                            .getLayoutParams()).gravity, child.getLayoutDirection());
            return ((absGravity & Gravity.LEFT) != 0)
                    || ((absGravity & Gravity.RIGHT) != 0);
        }

        int getDrawerGravity(View drawerView) {
            return Gravity
                    .getAbsoluteGravity(((DrawerLayout.LayoutParams) drawerView
                            .getLayoutParams()).gravity, drawerView.getLayoutDirection());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

            // Wrap-content or unspecified parents are refused, because every size below is taken
            // straight from the specs.
            if (widthMode != View.MeasureSpec.EXACTLY
                    || heightMode != View.MeasureSpec.EXACTLY) {
                throw new IllegalArgumentException(
                        "DrawerLayout must be measured with MeasureSpec.EXACTLY.");
            }

            // The layout always takes the full size it was given.
            setMeasuredDimension(widthSize, heightSize);
            int foundDrawers = Gravity.NO_GRAVITY;

            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);

                // Gone children take no space and are neither measured nor checked.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                final DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) child
                        .getLayoutParams();

                if (isContentView(child)) {
                    // Content views get measured at exactly the layout's size.
                    final int contentWidthSpec = View.MeasureSpec.makeMeasureSpec(widthSize
                            - lp.leftMargin - lp.rightMargin, View.MeasureSpec.EXACTLY);
                    final int contentHeightSpec = View.MeasureSpec.makeMeasureSpec(heightSize
                            - lp.topMargin - lp.bottomMargin, View.MeasureSpec.EXACTLY);
                    // Both specs subtract the child's margins. For example, a width of 1080 with
                    // 16 px left and right margins measures the content at exactly 1048.
                    child.measure(contentWidthSpec, contentHeightSpec);
                } else if (hasDrawerGravity(child)) {
                    // Only the horizontal part of the resolved gravity is kept.
                    final int childGravity = getDrawerGravity(child)
                            & Gravity.HORIZONTAL_GRAVITY_MASK;
                    if ((foundDrawers & childGravity) != 0) {
                        throw new IllegalStateException("Child drawer has absolute gravity "
                                + gravityToString(childGravity)
                                + " but this already has a drawer view along that edge");
                    }
         /* Start custom: 드로어 폭 계산 시 widthSize 를 4로 나눔 */
                    final int drawerWidthSpec = getChildMeasureSpec(widthMeasureSpec,
                            (int) (widthSize / 4.0f) + lp.leftMargin + lp.rightMargin,
                            lp.width);
                    // The width spec above passes a quarter of the layout width plus the margins
                    // as padding. In a 1080 px layout with no margins, a MATCH_PARENT drawer
                    // therefore gets exactly 810 and a WRAP_CONTENT drawer at most 810. The height
                    // subtracts only the vertical margins, so a MATCH_PARENT drawer spans the full
                    // height.
                    final int drawerHeightSpec = getChildMeasureSpec(heightMeasureSpec,
                            lp.topMargin + lp.bottomMargin,
                            lp.height);
         /* END customization */
                    child.measure(drawerWidthSpec, drawerHeightSpec);
                } else {
                    // Any visible child that is neither content nor a left/right drawer makes
                    // measuring fail.
                    throw new IllegalStateException("Child " + child
                            + " at index " + i
                            + " does not have a valid layout_gravity - must be Gravity.LEFT, "
                            + "Gravity.RIGHT or Gravity.NO_GRAVITY");
                }
            }
        }
}
