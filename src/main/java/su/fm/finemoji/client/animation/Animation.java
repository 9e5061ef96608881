/*
 * Immutable, validated settings for a frame-strip animation whose frames are stacked vertically,
 * as the total height shows.
 */
package su.fm.finemoji.client.animation;

public class Animation {

    private final int frameHeight;
    private final int frameCount;
    private final float fps;
    private final boolean loop;

    /**
     * Frame height, frame count and fps must each be positive, or construction fails with
     * IllegalArgumentException.
     */
    public Animation(int frameHeight, int frameCount, float fps, boolean loop) {
        if (frameHeight <= 0)
            throw new IllegalArgumentException(
                "frameHeight must be > 0, got: " + frameHeight);
        if (frameCount <= 0)
            throw new IllegalArgumentException(
                "frameCount must be > 0, got: " + frameCount);
        if (fps <= 0)
            throw new IllegalArgumentException(
                "fps must be > 0, got: " + fps);

        this.frameHeight = frameHeight;
        this.frameCount = frameCount;
        this.fps = fps;
        this.loop = loop;
    }

    public int getFrameHeight() { return frameHeight; }

    public int getFrameCount() { return frameCount; }

    public float getFps() { return fps; }

    public boolean isLoop() { return loop; }

    /**
     * Frames stack vertically, so 16 px frames × 4 frames give 64 px in total.
     */
    public int getTotalHeight() { return frameHeight * frameCount; }

    public long getFrameDurationMs() {
        // Milliseconds per frame, rounded: 20 fps gives 50 ms, and 30 fps gives 33.3 ms, rounded
        // to 33.
        return Math.round(1000f / fps);
    }

    @Override
    public String toString() {
        return String.format(
            "Animation{frames=%d, h=%d, fps=%.1f, loop=%s, total_h=%d}",
            frameCount, frameHeight, fps, loop, getTotalHeight()
        );
    }
}
