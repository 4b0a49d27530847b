package welnovel.example.com.welnovel;

import android.graphics.Matrix;

/**
 * Image helpers of the detection pipeline: the frame-to-view matrix and the YUV420 to ARGB8888
 * conversion of camera frames.
 */
public class ImageUtils {
    // 2^18 - 1: the largest value each channel holds before it is shifted down to 8 bits.
    private static final int kMaxChannelValue = 262143;

    /**
     * Maps a srcWidth x srcHeight frame, rotated by applyRotation degrees (a multiple of 90), onto
     * dstWidth x dstHeight. With maintainAspectRatio the larger of the two scales is used on both
     * axes, so the frame covers the destination and its centre stays in the middle.
     */
    public static Matrix getTransformationMatrix(
            final int srcWidth,
            final int srcHeight,
            final int dstWidth,
            final int dstHeight,
            final int applyRotation,
            final boolean maintainAspectRatio) {
        final Matrix matrix = new Matrix();

        if (applyRotation != 0) {
            // Rotate about the source centre.
            matrix.postTranslate(-srcWidth / 2.0f, -srcHeight / 2.0f);
            matrix.postRotate(applyRotation);
        }

        // A quarter turn swaps the frame's width and height.
        final boolean transpose = (Math.abs(applyRotation) + 90) % 180 == 0;
        final int inWidth = transpose ? srcHeight : srcWidth;
        final int inHeight = transpose ? srcWidth : srcHeight;

        if (inWidth != dstWidth || inHeight != dstHeight) {
            final float scaleFactorX = dstWidth / (float) inWidth;
            final float scaleFactorY = dstHeight / (float) inHeight;
            if (maintainAspectRatio) {
                final float scaleFactor = Math.max(scaleFactorX, scaleFactorY);
                matrix.postScale(scaleFactor, scaleFactor);
            } else {
                matrix.postScale(scaleFactorX, scaleFactorY);
            }
        }

        if (applyRotation != 0) {
            // Back from centre-based to corner-based coordinates.
            matrix.postTranslate(dstWidth / 2.0f, dstHeight / 2.0f);
        } else if (maintainAspectRatio) {
            // Centre the scaled frame when it overflows one side.
            float scale = Math.max(dstWidth / (float) srcWidth, dstHeight / (float) srcHeight);
            matrix.postTranslate((dstWidth - srcWidth * scale) / 2.0f, (dstHeight - srcHeight * scale) / 2.0f);
        }
        return matrix;
    }

    /**
     * Converts a YUV_420_888 frame (one plane per channel, with their row and pixel strides) to
     * ARGB8888 pixels in output, row by row. With halfSize every second row and column is taken and
     * output holds (width/2) x (height/2) pixels.
     */
    public static void convertYUV420ToARGB8888(
            byte[] yData,
            byte[] uData,
            byte[] vData,
            int[] output,
            int width,
            int height,
            int yRowStride,
            int uvRowStride,
            int uvPixelStride,
            boolean halfSize) {
        final int step = halfSize ? 2 : 1;
        int outIndex = 0;
        for (int j = 0; j < height; j += step) {
            final int yRow = yRowStride * j;
            final int uvRow = uvRowStride * (j >> 1);
            for (int i = 0; i < width; i += step) {
                final int uvOffset = uvRow + (i >> 1) * uvPixelStride;
                output[outIndex++] = YUV2RGB(
                        0xff & yData[yRow + i], 0xff & uData[uvOffset], 0xff & vData[uvOffset]);
            }
        }
    }

    /**
     * BT.601 video range to RGB, in fixed point (the factors are scaled by 1024).
     */
    private static int YUV2RGB(int nY, int nU, int nV) {
        nY -= 16;
        nU -= 128;
        nV -= 128;
        if (nY < 0) {
            nY = 0;
        }

        int nR = 1192 * nY + 1634 * nV;
        int nG = 1192 * nY - 833 * nV - 400 * nU;
        int nB = 1192 * nY + 2066 * nU;

        nR = Math.min(kMaxChannelValue, Math.max(0, nR));
        nG = Math.min(kMaxChannelValue, Math.max(0, nG));
        nB = Math.min(kMaxChannelValue, Math.max(0, nB));

        return 0xff000000 | ((nR << 6) & 0xff0000) | ((nG >> 2) & 0xff00) | ((nB >> 10) & 0xff);
    }
}
