/*
 * Draws four numbered step circles in a row, joined by lines, in one of three colors from
 * resources. Steps before the current node are drawn as done. The current node is drawn as done,
 * or as failed with "×" when cancelled or not successful. Later steps are drawn as to-do. The
 * setters only store values, so callers must call invalidate to redraw.
 */
package com.xy.profit.allian.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.xy.profit.allian.R;

/**
 * 任务步骤进度条：节点之间用线连接，已完成的节点和线高亮显示
 */
public class MutiProgress extends View {

    /**
     * The labels here name the four steps; the drawing only uses the count.
     */
    private static final int NODE_COUNT = 4;//领取、完成任务、上传截图、审核

    /**
     * Any value from 3 up marks all earlier steps done, because onDraw clamps it to the last node;
     * -1 leaves every node in the to-do color.
     */
    private int currNodeNO = -1;//当前所在节点，从0开始，-1表示还未开始
    private boolean iscancel = false;//任务已取消，当前节点显示为失败
    private boolean isSuccess = true;//当前节点是否成功

    private Paint linePaint;
    private Paint nodePaint;
    private Paint textPaint;

    public MutiProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(3 * density);
        nodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    public void setCurrNodeNO(int currNodeNO) {
        this.currNodeNO = currNodeNO;
    }

    public void setIscancel(boolean iscancel) {
        this.iscancel = iscancel;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 30 dp plus vertical padding, adjusted by the parent's height spec.
        int height = (int) (30 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int doneColor = getResources().getColor(R.color.views_step_done);
        int todoColor = getResources().getColor(R.color.views_step_todo);
        int failColor = getResources().getColor(R.color.views_step_fail);

        // currNodeNO of 7 becomes 3; -1 stays -1, so no node matches i == curr.
        int curr = Math.min(currNodeNO, NODE_COUNT - 1);
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The radius is half the inner height, capped at a quarter of one step so circles never
        // overlap. With 400 px of width, step is 100 and the cap is 25.
        float radius = Math.min((getHeight() - getPaddingTop() - getPaddingBottom()) / 2f, width / NODE_COUNT / 4f);
        float step = width / NODE_COUNT;

        for (int i = 0; i < NODE_COUNT - 1; i++) {
            linePaint.setColor(i < curr ? doneColor : todoColor);
            // Lines run between node centers; with step 100 and no padding, the first goes from x
            // = 50 to x = 150.
            canvas.drawLine(left + step * (i + 0.5f), cy, left + step * (i + 1.5f), cy, linePaint);
        }
        for (int i = 0; i < NODE_COUNT; i++) {
            int color = todoColor;
            if (i < curr) {
                color = doneColor;
            } else if (i == curr) {
                color = (iscancel || !isSuccess) ? failColor : doneColor;
            }
            nodePaint.setColor(color);
            float cx = left + step * (i + 0.5f);
            canvas.drawCircle(cx, cy, radius, nodePaint);
            String label = (i == curr && (iscancel || !isSuccess)) ? "×" : String.valueOf(i + 1);
            // ascent is negative, so subtracting half of (descent + ascent) moves the baseline
            // down far enough to center the text vertically on cy.
            canvas.drawText(label, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
