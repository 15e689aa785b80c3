/*
 * Every change that can move the finder goes through updateFinder, whether it is a fixed size, the
 * aspect ratios, the camera parameters or the view's own size, and updateFinder acts only once the
 * view is measured. setInitialFinderViewSize stores the finder as symmetric padding and shifts the
 * description sibling. onDraw reads that padding back to paint the shaded bands and the outline.
 * Colour and stroke setters only repaint. Padding set from outside is therefore overwritten at the
 * next update.
 */
package io.gallero.sdk.ui.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import io.gallero.sdk.base.R;
import io.gallero.sdk.camera.CameraPreviewMode;
import io.gallero.sdk.camera.IFinderView;

/**
 * The finder over the camera preview: the view's inside less its padding is the finder, drawn
 * with a stroke, and the rest is shaded with the overlay colour. The padding is worked out from a
 * fixed finder size, else from the first required aspect ratio, inside the visible preview and at
 * least minFinderPadding from its edges. A sibling with id finder_description is kept just above
 * the finder.
 */
public class FinderOverlayView extends View implements IFinderView {
    /** Fixed finder size in pixels; 0 or less means none. */
    protected int fixedFinderWidthInPx = -1;
    protected int fixedFinderHeightInPx = -1;
    /**
     * Gap in pixels kept between the finder and each preview edge; it is subtracted on both sides.
     */
    protected int minFinderPadding;
    protected CameraPreviewMode initialPreviewMode = CameraPreviewMode.FILL_IN;
    /**
     * Preview size from setCameraParameters; while either value is 0, FIT_IN uses the whole view
     * as the preview.
     */
    protected int initialPreviewWidth;
    protected int initialPreviewHeight;
    /**
     * Only the first ratio shapes the finder; a null or empty list leaves its shape to the fixed
     * sizes or to the free room.
     */
    protected List<FinderAspectRatio> requiredAspectRatiosInternal = new ArrayList<>();

    private final Paint overlayPaint = new Paint();
    private final Paint strokePaint = new Paint();

    public FinderOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        // Attributes override the defaults, and the finally recycles the TypedArray even when
        // reading fails.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FinderOverlayView);
        try {
            overlayPaint.setColor(a.getColor(R.styleable.FinderOverlayView_finderOverlayColor, 0x99000000));
            strokePaint.setColor(a.getColor(R.styleable.FinderOverlayView_finderStrokeColor, Color.WHITE));
            strokePaint.setStrokeWidth(a.getDimensionPixelSize(R.styleable.FinderOverlayView_finderStrokeWidth,
                    getResources().getDimensionPixelSize(R.dimen.finder_stroke_width)));
            // An absent attribute gives −1, which counts as no fixed size.
            fixedFinderWidthInPx = a.getDimensionPixelSize(R.styleable.FinderOverlayView_finderFixedWidth, -1);
            fixedFinderHeightInPx = a.getDimensionPixelSize(R.styleable.FinderOverlayView_finderFixedHeight, -1);
            minFinderPadding = a.getDimensionPixelSize(R.styleable.FinderOverlayView_finderMinPadding,
                    getResources().getDimensionPixelSize(R.dimen.finder_min_padding));
        } finally {
            a.recycle();
        }
    }

    public int getOverlayColor() {
        return overlayPaint.getColor();
    }

    public void setOverlayColor(int color) {
        overlayPaint.setColor(color);
        invalidate();
    }

    public int getStrokeColor() {
        return strokePaint.getColor();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    /** In pixels. */
    public int getStrokeWidth() {
        return (int) strokePaint.getStrokeWidth();
    }

    public void setStrokeWidth(int width) {
        strokePaint.setStrokeWidth(width);
        invalidate();
    }

    /** In dp; 0 clears it. */
    public int getFixedFinderWidth() {
        // Converts back with the display density, e.g. 300 px at density 2.0 reads as 150 dp.
        return Math.round(fixedFinderWidthInPx / getResources().getDisplayMetrics().density);
    }

    public void setFixedFinderWidth(int widthDp) {
        // Rounds to pixels, e.g. 150 dp at density 2.625 gives 394 px; a value of 0 or less turns
        // the fixed width off.
        fixedFinderWidthInPx = Math.round(widthDp * getResources().getDisplayMetrics().density);
        updateFinder();
    }

    /** In dp; 0 clears it. */
    public int getFixedFinderHeight() {
        return Math.round(fixedFinderHeightInPx / getResources().getDisplayMetrics().density);
    }

    public void setFixedFinderHeight(int heightDp) {
        fixedFinderHeightInPx = Math.round(heightDp * getResources().getDisplayMetrics().density);
        updateFinder();
    }

    public List<FinderAspectRatio> getRequiredAspectRatios() {
        return requiredAspectRatiosInternal;
    }

    /**
     * Keeps the list itself, not a copy, so later edits to it only show at the next update.
     */
    public void setRequiredAspectRatios(List<FinderAspectRatio> ratios) {
        setRequiredAspectRatiosInternal(ratios);
        updateFinder();
    }

    /** Stores the ratios without moving the finder. */
    protected void setRequiredAspectRatiosInternal(List<FinderAspectRatio> ratios) {
        requiredAspectRatiosInternal = ratios;
    }

    @Override
    public void setCameraParameters(int width, int height, CameraPreviewMode mode) {
        initialPreviewWidth = width;
        initialPreviewHeight = height;
        initialPreviewMode = mode;
        updateFinder();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateFinder();
    }

    private void updateFinder() {
        // An unmeasured view has size 0 and nothing to centre in, so the call waits for
        // onSizeChanged.
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            setInitialFinderViewSize();
        }
    }

    /** Sets the padding around the finder; called once the view and the preview have a size. */
    protected void setInitialFinderViewSize() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // In FIT_IN the preview keeps its aspect ratio inside the view, with bars beside it.
        int previewWidth = width;
        int previewHeight = height;
        // E.g. a 1080x1920 view is narrower than a 1920x1080 preview's 1.78, so the preview is
        // 1080 wide and 607 high.
        if (initialPreviewMode == CameraPreviewMode.FIT_IN && initialPreviewWidth > 0 && initialPreviewHeight > 0) {
            double previewAspect = initialPreviewWidth / (double) initialPreviewHeight;
            if (width / (double) height < previewAspect) {
                previewHeight = (int) (width / previewAspect);
            } else {
                previewWidth = (int) (height * previewAspect);
            }
        }
        // Room inside the preview after the minimum padding on both sides, never negative.
        int maxWidth = Math.max(0, previewWidth - 2 * minFinderPadding);
        int maxHeight = Math.max(0, previewHeight - 2 * minFinderPadding);
        double ratio = 0;
        if (requiredAspectRatiosInternal != null && !requiredAspectRatiosInternal.isEmpty()) {
            FinderAspectRatio first = requiredAspectRatiosInternal.get(0);
            // Width over height of the first ratio; a result of zero or less counts as no ratio.
            ratio = first.getWidth() / first.getHeight();
        }
        int finderWidth = maxWidth;
        int finderHeight = maxHeight;
        // Two fixed sizes beat any ratio. A single fixed side needs a ratio to derive the other
        // side; without a ratio it is ignored and the finder fills the room.
        if (fixedFinderWidthInPx > 0 && fixedFinderHeightInPx > 0) {
            finderWidth = fixedFinderWidthInPx;
            finderHeight = fixedFinderHeightInPx;
        } else if (fixedFinderWidthInPx > 0 && ratio > 0) {
            finderWidth = fixedFinderWidthInPx;
            finderHeight = (int) (finderWidth / ratio);
        } else if (fixedFinderHeightInPx > 0 && ratio > 0) {
            finderHeight = fixedFinderHeightInPx;
            finderWidth = (int) (finderHeight * ratio);
        } else if (ratio > 0) {
            // Fits the ratio into the room: 1000x600 is wider than a ratio of 1.0, so the finder
            // becomes 600x600.
            if (maxWidth / (double) maxHeight > ratio) {
                finderWidth = (int) (maxHeight * ratio);
            } else {
                finderHeight = (int) (maxWidth / ratio);
            }
        }
        // Fixed and derived sizes are capped by the room too, and capping each side on its own can
        // change the aspect ratio.
        finderWidth = Math.min(finderWidth, maxWidth);
        finderHeight = Math.min(finderHeight, maxHeight);
        // Centres the finder in the whole view, and an odd remainder is truncated: e.g. (1081 −
        // 600) / 2 = 240 on each side leaves 601 pixels inside.
        int horizontal = (width - finderWidth) / 2;
        int vertical = (height - finderHeight) / 2;
        setPadding(horizontal, vertical, horizontal, vertical);
        adjustDescriptionPosition(vertical);
        invalidate();
    }

    /** Moves the finder_description sibling so that its bottom meets the finder's top. */
    protected void adjustDescriptionPosition(int finderTop) {
        if (!(getParent() instanceof ViewGroup)) {
            return;
        }
        View description = ((ViewGroup) getParent()).findViewById(R.id.finder_description);
        if (description != null) {
            // Translation counts from the laid-out top, so subtracting that top and the height
            // puts the bottom on the finder's top: view top 0, finder top 400, description top 100
            // and height 80 give 220.
            description.setTranslationY(getTop() + finderTop - description.getHeight() - description.getTop());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = width - getPaddingRight();
        int bottom = height - getPaddingBottom();
        // Full-width bands go above and below, then side bands only between them, so no area is
        // shaded twice.
        canvas.drawRect(0, 0, width, top, overlayPaint);
        canvas.drawRect(0, bottom, width, height, overlayPaint);
        canvas.drawRect(0, top, left, bottom, overlayPaint);
        canvas.drawRect(right, top, width, bottom, overlayPaint);
        canvas.drawRect(left, top, right, bottom, strokePaint);
    }
}
