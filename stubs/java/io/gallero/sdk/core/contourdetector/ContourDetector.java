package io.gallero.sdk.core.contourdetector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native contour detection engine, which is not rebuilt here: it takes the
 * bounding box of the pixels that stand out from the background (the mean brightness
 * of the region of interest's border) as the page; else it answers that nothing was detected.
 * The polygon is in fractions of the image's width and height, clockwise from the top left.
 */
public class ContourDetector {

    public enum Type { EDGE_BASED, ML_BASED }

    private static final int DIFFERENCE_FROM_BACKGROUND = 40;
    private static final int DARK = 25;
    private static final double ASPECT_RATIO_TOLERANCE = 0.1;

    private List<PageAspectRatio> requiredAspectRatios = new ArrayList<>();
    private RectF rectOfInterest = new RectF(0f, 0f, 1f, 1f);
    private double acceptedSizeScore = 0;
    // A bounding box has right angles, so it meets any accepted angle score.
    private double acceptedAngleScore = 0;
    private List<PointF> polygonF = new ArrayList<>();
    private double detectionScore = 0;

    public List<PageAspectRatio> getRequiredAspectRatios() { return requiredAspectRatios; }
    public void setRequiredAspectRatios(List<PageAspectRatio> ratios) { requiredAspectRatios = ratios; }
    public RectF getRectOfInterest() { return rectOfInterest; }
    public void setRectOfInterest(RectF rect) { rectOfInterest = rect; }
    public void setAcceptedSizeScore(double score) { acceptedSizeScore = score; }
    public void setAcceptedAngleScore(double score) { acceptedAngleScore = score; }
    /** The polygon of the last detection; empty when it found none. */
    public List<PointF> getPolygonF() { return polygonF; }
    /** The share of the region of interest that the last detected polygon covers, 0 to 100. */
    public double getDetectionScore() { return detectionScore; }

    public DetectionResult detect(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
        }
        return detect(pixels, width, height);
    }

    /** [jpeg] is an encoded image file. */
    public DetectionResult detect(byte[] jpeg) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            polygonF = new ArrayList<>();
            detectionScore = 0;
            return DetectionResult.ERROR_NOTHING_DETECTED;
        }
        DetectionResult result = detect(bitmap);
        bitmap.recycle();
        return result;
    }

    /** An NV21 camera frame: its first width * height bytes are the brightness. */
    public DetectionResult detect(byte[] nv21, int width, int height) {
        int[] luma = new int[width * height];
        for (int i = 0; i < luma.length; i++) {
            luma[i] = nv21[i] & 0xff;
        }
        return detect(luma, width, height);
    }

    private DetectionResult detect(int[] luma, int width, int height) {
        polygonF = new ArrayList<>();
        detectionScore = 0;
        int left = clamp(rectOfInterest.left * width, width), right = clamp(rectOfInterest.right * width, width);
        int top = clamp(rectOfInterest.top * height, height), bottom = clamp(rectOfInterest.bottom * height, height);
        if (right - left < 3 || bottom - top < 3) {
            return DetectionResult.ERROR_NOTHING_DETECTED;
        }
        long border = 0;
        for (int x = left; x < right; x++) {
            border += luma[top * width + x] + luma[(bottom - 1) * width + x];
        }
        for (int y = top; y < bottom; y++) {
            border += luma[y * width + left] + luma[y * width + right - 1];
        }
        long background = border / (2L * (right - left + bottom - top));
        long sum = 0;
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int value = luma[y * width + x];
                sum += value;
                if (Math.abs(value - background) > DIFFERENCE_FROM_BACKGROUND) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        long area = (long) (right - left) * (bottom - top);
        if (sum / area < DARK) {
            return DetectionResult.ERROR_TOO_DARK;
        }
        if (maxX < 0) {
            return DetectionResult.ERROR_NOTHING_DETECTED;
        }
        float x0 = (float) minX / width, x1 = (float) (maxX + 1) / width;
        float y0 = (float) minY / height, y1 = (float) (maxY + 1) / height;
        polygonF.add(new PointF(x0, y0));
        polygonF.add(new PointF(x1, y0));
        polygonF.add(new PointF(x1, y1));
        polygonF.add(new PointF(x0, y1));
        int boxWidth = maxX + 1 - minX, boxHeight = maxY + 1 - minY;
        detectionScore = 100.0 * boxWidth * boxHeight / area;
        if (detectionScore < acceptedSizeScore) {
            return DetectionResult.OK_BUT_TOO_SMALL;
        }
        if (requiredAspectRatios != null && !requiredAspectRatios.isEmpty()) {
            double ratio = (double) boxWidth / boxHeight;
            for (PageAspectRatio required : requiredAspectRatios) {
                if (Math.abs(ratio / (required.getWidth() / required.getHeight()) - 1) <= ASPECT_RATIO_TOLERANCE) {
                    return DetectionResult.OK;
                }
            }
            return DetectionResult.OK_BUT_BAD_ASPECT_RATIO;
        }
        return DetectionResult.OK;
    }

    private static int clamp(float value, int max) {
        return Math.max(0, Math.min(max, Math.round(value)));
    }
}
