/*
 * Immutable value holding a preview's rectangle as four doubles, with value equality, hashing and
 * a readable toString.
 */
package app.zennonix.flutter;

public final class PreviewViewport {
    public final double left;
    public final double top;
    public final double width;
    public final double height;

    public PreviewViewport(double left, double top, double width, double height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }
        if(!(other instanceof PreviewViewport)) {
            return false;
        }
        // Double.compare is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0, which
        // matches Double.hashCode.
        if(Double.compare(this.left, ((PreviewViewport)other).left) != 0) {
            return false;
        }
        if(Double.compare(this.top, ((PreviewViewport)other).top) != 0) {
            return false;
        }
        if(Double.compare(this.width, ((PreviewViewport)other).width) != 0) {
            return false;
        }
        return Double.compare(this.height, ((PreviewViewport)other).height) == 0;
    }

    @Override
    public final int hashCode() {
        // The hash folds left, top, width and height with multiplier 31. If all four field hashes
        // were 1, the result would be ((1*31+1)*31+1)*31+1 = 30784.
        return Double.hashCode(this.height) + (Double.hashCode(this.width) + (Double.hashCode(this.top) + Double.hashCode(this.left) * 0x1F) * 0x1F) * 0x1F;
    }

    @Override
    public final String toString() {
        return "PreviewViewport(left=" + this.left + ", top=" + this.top + ", width=" + this.width + ", height=" + this.height + ')';
    }
}
