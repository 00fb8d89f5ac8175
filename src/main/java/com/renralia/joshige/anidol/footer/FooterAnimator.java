/*
 * Slides the footer bar in and out by animating translationY, tracking whether it is shown through
 * a string tag on the view that is compared with two string resources. setFooterVisibility acts
 * only on a change of state, so repeated calls with the same value do nothing, and the tag
 * switches at once while the animation is still running. The view must already carry a tag,
 * because getTag() is dereferenced; a tag equal to neither resource makes every call a no-op.
 */
package com.renralia.joshige.anidol.footer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;

import com.renralia.joshige.anidol.R;

import java.util.ArrayList;
import java.util.List;

public class FooterAnimator {
    private int footerHeight;
    private Activity context;
    private View footerView;

    public FooterAnimator(int footerHeight, Activity context) {
        this.footerHeight = footerHeight;
        this.context = context;
        footerView = context.findViewById(R.id.footerBarLayout);
    }

    public void setFooterVisibility(boolean visible){
        String visibleStatus = footerView.getTag().toString();
        String gone_footer_tag = context.getString(R.string.gone_footer_tag);
        String visible_footer_tag = context.getString(R.string.visible_footer_tag);
        if (visible) {
            if (visibleStatus.equals(gone_footer_tag)) {
                slideInFooter();
                footerView.setTag(visible_footer_tag);
            }
        }else{
            if(visibleStatus.equals(visible_footer_tag)) {
                slideOutFooter();
                footerView.setTag(gone_footer_tag);
            }
        }
    }

    private void slideInFooter() {
        // The view is made visible before animating so the slide can be seen; translationY
        // -footerHeight is the shown position and 0 is the hidden one.
        footerView.setVisibility(View.VISIBLE);
        List<Animator> animatorList = new ArrayList<>();
        // Overshoots by 10% and then settles: footerHeight 200 moves from 0 to -220 over 150 ms,
        // then from -220 to -200 over 50 ms, so the total time in milliseconds equals
        // footerHeight.
        ObjectAnimator animatorFirst = ObjectAnimator.ofFloat(footerView, "translationY", 0, -footerHeight * 1.1f);
        animatorFirst.setDuration((int) (footerHeight * 0.75f));
        animatorList.add(animatorFirst);
        ObjectAnimator animatorSecond = ObjectAnimator.ofFloat(footerView, "translationY", -footerHeight * 1.1f, -footerHeight);
        animatorSecond.setDuration((int) (footerHeight * 0.25f));
        animatorList.add(animatorSecond);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animatorList);
        animatorSet.start();
    }

    private void slideOutFooter() {
        List<Animator> animatorList = new ArrayList<>();
        // Mirrors the slide-in: with height 200 it rises from -200 to -220 over 50 ms, then falls
        // to 0 over 150 ms.
        ObjectAnimator animatorFirst = ObjectAnimator.ofFloat(footerView, "translationY", -footerHeight,
                -footerHeight * 1.1f);
        animatorFirst.setDuration((int) (footerHeight * 0.25f));
        animatorList.add(animatorFirst);
        ObjectAnimator animatorSecond = ObjectAnimator.ofFloat(footerView, "translationY",
                -footerHeight * 1.1f, 0);
        animatorSecond.setDuration((int) (footerHeight * 0.75f));
        animatorList.add(animatorSecond);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animatorList);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is hidden only once the whole set has ended, so it stays visible while
                // sliding out, and only if it was not shown again meanwhile.
                if (footerView.getTag().toString().equals(context.getString(R.string.gone_footer_tag))) {
                    footerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }
}
