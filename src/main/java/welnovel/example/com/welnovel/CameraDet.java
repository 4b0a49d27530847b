package welnovel.example.com.welnovel;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Plain stand-in for the road-camera detector, whose trained models and native engine can't be
 * had. Each model file (res/raw/camera_back, camera_front, copied to the paths given) holds, after
 * its "#" comment lines, a label on one line and a signed luminance threshold on the next: a positive threshold finds
 * regions that many levels brighter than the frame's mean, a negative one regions that much darker.
 * detect() returns the bounding box of each such connected region, with a confidence that grows
 * with its contrast.
 */
public class CameraDet {
    private static final String TAG = "CameraDet";
    // Grid cells across the shorter side of the frame; a region needs at least MIN_CELLS cells.
    private static final int GRID = 80;
    private static final int MIN_CELLS = 4;
    private static final int MAX_RESULTS = 10;

    private final List<String> mLabels = new ArrayList<>();
    private final List<Integer> mThresholds = new ArrayList<>();

    /**
     * @param modelPaths the model files, read once here; a missing or malformed one is skipped
     * @param imei       the phone's id, which this stand-in does not check
     */
    public CameraDet(String[] modelPaths, String imei) {
        for (String path : modelPaths) {
            try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
                String label = nextLine(reader);
                String threshold = nextLine(reader);
                if (label != null && threshold != null) {
                    mThresholds.add(Integer.parseInt(threshold.trim()));
                    mLabels.add(label.trim());
                }
            } catch (IOException | NumberFormatException e) {
                android.util.Log.e(TAG, "model not loaded: " + path, e);
            }
        }
    }

    /**
     * The next line that is not a "#" comment, or null at the end.
     */
    private static String nextLine(BufferedReader reader) throws IOException {
        String line;
        while ((line = reader.readLine()) != null && line.startsWith("#")) {
        }
        return line;
    }

    public synchronized List<VisionDetRet> detect(Bitmap bitmap) {
        List<VisionDetRet> results = new ArrayList<>();
        if (bitmap == null || mLabels.isEmpty()) {
            return results;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cell = Math.max(1, Math.min(width, height) / GRID);
        int cols = width / cell;
        int rows = height / cell;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // Luminance at each cell's centre, and the frame's mean. Fully transparent cells hold no
        // picture (e.g. the part of a square bitmap a wide frame leaves empty) and count as -1.
        int[] luma = new int[cols * rows];
        long sum = 0;
        int counted = 0;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int p = pixels[(r * cell + cell / 2) * width + c * cell + cell / 2];
                if (Color.alpha(p) == 0) {
                    luma[r * cols + c] = -1;
                    continue;
                }
                int y = (299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000;
                luma[r * cols + c] = y;
                sum += y;
                counted++;
            }
        }
        if (counted == 0) {
            return results;
        }
        int mean = (int) (sum / counted);

        for (int m = 0; m < mLabels.size(); m++) {
            int threshold = mThresholds.get(m);
            boolean[] marked = new boolean[luma.length];
            for (int i = 0; i < luma.length; i++) {
                int diff = luma[i] - mean;
                marked[i] = luma[i] >= 0 && (threshold >= 0 ? diff > threshold : diff < threshold);
            }
            findRegions(marked, luma, mean, cols, rows, cell, mLabels.get(m), results);
        }

        Collections.sort(results, new Comparator<VisionDetRet>() {
            @Override
            public int compare(VisionDetRet a, VisionDetRet b) {
                return Float.compare(b.getConfidence(), a.getConfidence());
            }
        });
        return results.size() > MAX_RESULTS ? new ArrayList<>(results.subList(0, MAX_RESULTS)) : results;
    }

    /**
     * Flood-fills each marked region (4-neighbours) and adds its box in pixels.
     */
    private static void findRegions(boolean[] marked, int[] luma, int mean, int cols, int rows, int cell,
                                    String label, List<VisionDetRet> results) {
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int start = 0; start < marked.length; start++) {
            if (!marked[start]) {
                continue;
            }
            marked[start] = false;
            queue.add(start);
            int minC = cols, minR = rows, maxC = -1, maxR = -1, count = 0;
            long contrast = 0;
            while (!queue.isEmpty()) {
                int i = queue.poll();
                int r = i / cols;
                int c = i % cols;
                minC = Math.min(minC, c);
                maxC = Math.max(maxC, c);
                minR = Math.min(minR, r);
                maxR = Math.max(maxR, r);
                count++;
                contrast += Math.abs(luma[i] - mean);
                if (c > 0 && marked[i - 1]) { marked[i - 1] = false; queue.add(i - 1); }
                if (c < cols - 1 && marked[i + 1]) { marked[i + 1] = false; queue.add(i + 1); }
                if (r > 0 && marked[i - cols]) { marked[i - cols] = false; queue.add(i - cols); }
                if (r < rows - 1 && marked[i + cols]) { marked[i + cols] = false; queue.add(i + cols); }
            }
            if (count >= MIN_CELLS) {
                float confidence = Math.min(1f, contrast / (float) count / 128f);
                results.add(new VisionDetRet(label, confidence,
                        minC * cell, minR * cell, (maxC + 1) * cell, (maxR + 1) * cell));
            }
        }
    }

    public synchronized void release() {
        mLabels.clear();
        mThresholds.clear();
    }
}
