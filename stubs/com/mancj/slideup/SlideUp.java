// Stand-in for the mancj SlideUp library: slides a panel up into view and down out of it.
package com.mancj.slideup;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SlideUp {
    public interface SlideListener {
        void onSlide(float slideOffset);

        void onVisibilityChanged(int visibility);
    }

    private final View view;
    private final List<SlideListener> listeners = new ArrayList<>();

    public SlideUp(View view) {
        this.view = view;
    }

    public void addSlideListener(SlideListener listener) {
        listeners.add(listener);
    }

    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE;
    }

    public void show() {
        if (!isVisible()) view.setTranslationY(((View) view.getParent()).getHeight());
        setVisibility(View.VISIBLE);
        slide(0, null);
    }

    public void hide() {
        slide(view.getHeight(), this::hideImmediately);
    }

    public void hideImmediately() {
        setVisibility(View.GONE);
    }

    private void setVisibility(int visibility) {
        view.setVisibility(visibility);
        for (SlideListener listener : listeners) listener.onVisibilityChanged(visibility);
    }

    private void slide(float translation, Runnable end) {
        view.animate().translationY(translation).setUpdateListener(animation -> {
            // Reports the animation's 0-to-1 fraction in both directions, whereas the library
            // reports how far hidden the panel is as a percent from 0 to 100.
            for (SlideListener listener : listeners) listener.onSlide(animation.getAnimatedFraction());
        }).withEndAction(end);
    }
}
