/*
 * Progress view that holds one horizontal ProgressBar and refreshes it from a stored value. Call
 * setMax before init, because init copies max into the new bar and a later setMax does not reach
 * the bar. Call init before start, because the timer task uses the bar that init creates. After
 * that, setProgress only stores a number, and the timer running on its own thread copies that
 * number into the bar.
 */
package com.lannora.ms.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannora.ms.R;

import java.util.Timer;
import java.util.TimerTask;

public class CommProgress extends LinearLayout {

    private int max;
    private int progress;
    private ProgressBar progressBar;
    private Timer timer;
    private TimerTask timerTask;
    private TextView textView;
    private int currentProgress = 0;

    public CommProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
    }

    public void init(Context context, Drawable drawable) {
        // The bar's height is 30 pixels, not dp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 30);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(layoutParams);
        progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.style_common_processbar));
        progressBar.setProgressDrawable(drawable);
        progressBar.setMax(max);
        // Any earlier bar is removed, so calling init again replaces the bar instead of adding a
        // second one.
        removeAllViews();
        addView(progressBar);
    }

    /**
     * Every 20 ms, from the timer's background thread, the bar is set to the stored progress
     * value, until start is called again or the view is detached from its window.
     */
    public void start(final Context context) {
        // Cancelling the previous timer keeps only one timer updating the bar.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                progressBar.setProgress(progress);
            }
        };
        // The first update runs 20 ms after start, and later ones run every 20 ms after that.
        timer.schedule(timerTask, 20, 20);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The timer is null when start was never called.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void setText(final Context context) {
        // The percentage is progress over max times 100, cut to an int; for example, a progress of
        // 50 with a max of 200 gives 25 and the text "25%".
        int percent = (int) (progressBar.getProgress() * 1.00F / progressBar.getMax() * 100);
        final String text = percent + "%";
        post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                float ratio = 1.00F * progressBar.getProgress() / progressBar.getMax();
                int left = (int) (getScreenWidth(context) * ratio);
                TextPaint paint = textView.getPaint();
                float textWidth = paint.measureText(textView.getText().toString());
                // Under 5% the label starts at the fill edge, over 95% it ends at that edge, and
                // between those it is centered on the edge; for example, 97 of 100 places it one
                // text width to the left of the edge.
                if ((1.00F * progress / max) * 100 < 5) {
                    params.setMargins(left, 0, 0, 0);
                } else if ((1.00F * progress / max) * 100 > 95) {
                    params.setMargins((int) (left - textWidth), 0, 0, 0);
                } else {
                    params.setMargins((int) (left - textWidth / 2), 0, 0, 0);
                }
                textView.setLayoutParams(params);
                textView.setText(text);
            }
        });
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setMax(int max) {
        this.max = max;
    }

    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The display width is reduced by a fixed 78 pixels before the fill ratio is applied.
        return wm.getDefaultDisplay().getWidth() - 78;
    }
}
