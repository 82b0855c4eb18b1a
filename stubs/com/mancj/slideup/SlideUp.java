// Stand-in for the mancj SlideUp library: slides a panel up into view and down out of it.
// a() tells whether the panel shows; c() slides it in; d() slides it out; e() hides it at once.
package com.mancj.slideup;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SlideUp {
    public interface SlideListener {
        void a(float slideOffset);

        void a(int visibility);
    }

    private final View view;
    private final List<SlideListener> listeners = new ArrayList<>();

    public SlideUp(View view) {
        this.view = view;
    }

    public void a(SlideListener listener) {
        listeners.add(listener);
    }

    public boolean a() {
        return view.getVisibility() == View.VISIBLE;
    }

    public void c() {
        if (!a()) view.setTranslationY(((View) view.getParent()).getHeight());
        setVisibility(View.VISIBLE);
        slide(0, null);
    }

    public void d() {
        slide(view.getHeight(), this::e);
    }

    public void e() {
        setVisibility(View.GONE);
    }

    private void setVisibility(int visibility) {
        view.setVisibility(visibility);
        for (SlideListener listener : listeners) listener.a(visibility);
    }

    private void slide(float translation, Runnable end) {
        view.animate().translationY(translation).setUpdateListener(animation -> {
            for (SlideListener listener : listeners) listener.a(animation.getAnimatedFraction());
        }).withEndAction(end);
    }
}
