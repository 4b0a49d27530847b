package welnovel.example.com.welnovel;

/**
 * One detection: a label, its confidence and its box in pixels. The native tracker library reads
 * and creates these through JNI by the field names below and the no-arg constructor.
 */
public final class VisionDetRet {
    private String mLabel;
    private float mConfidence;
    private int mLeft;
    private int mTop;
    private int mRight;
    private int mBottom;

    VisionDetRet() {
    }

    public VisionDetRet(String label, float confidence, int l, int t, int r, int b) {
        mLabel = label;
        mConfidence = confidence;
        mLeft = l;
        mTop = t;
        mRight = r;
        mBottom = b;
    }

    public String getLabel() {
        return mLabel;
    }

    public float getConfidence() {
        return mConfidence;
    }

    public int getLeft() {
        return mLeft;
    }

    public int getTop() {
        return mTop;
    }

    public int getRight() {
        return mRight;
    }

    public int getBottom() {
        return mBottom;
    }
}
