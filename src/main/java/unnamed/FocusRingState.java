/*
 * Holds the constant state behind FocusRingDrawable, so Android can create drawables that share
 * it. The copy constructor first sets each field to an unset marker: Integer.MIN_VALUE, Float.NaN
 * or null. When given another state, it then copies that state's values and rebuilds shape,
 * padding and state ids, so the two states can change apart. newDrawable hands this state, with or
 * without resources, to a new FocusRingDrawable. getChangingConfigurations merges the wrapped
 * state's flags with this state's own.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.google.android.material.focus.FocusRingDrawable;

import java.util.Arrays;

public final class FocusRingState extends Drawable.ConstantState {
    /**
     * Constant state of a wrapped drawable; when null it adds no configuration flags.
     */
    public Drawable.ConstantState wrappedState;
    public int changingConfigurations;
    public boolean hasValueAlpha;
    public int startLeft;
    public boolean hasStartPadding;
    public int endLeft;
    public int topPadding;
    public int bottomPadding;
    public int rightPadding;
    public float alphaValue;
    public int alphaIndex;
    public float scaleValue;
    public int scaleIndex;
    public float rotationValue;
    public int rotationIndex;
    public float translationValue;
    public int translationIndex;
    public float elevationValue;
    public int elevationIndex;
    public ShapeSpec shape;
    public int shapeWidth;
    public int shapeHeight;
    public Rect padding;
    public int[] stateIds;


    public FocusRingState(FocusRingState other) {
        this.changingConfigurations = 0;
        this.hasValueAlpha = false;
        // Integer.MIN_VALUE marks a dimension as unset.
        this.startLeft = Integer.MIN_VALUE;
        this.hasStartPadding = false;
        this.endLeft = Integer.MIN_VALUE;
        this.topPadding = Integer.MIN_VALUE;
        this.bottomPadding = Integer.MIN_VALUE;
        this.rightPadding = Integer.MIN_VALUE;
        // NaN marks a float value as unset, and its paired index uses Integer.MIN_VALUE the same
        // way.
        this.alphaValue = Float.NaN;
        this.alphaIndex = Integer.MIN_VALUE;
        this.scaleValue = Float.NaN;
        this.scaleIndex = Integer.MIN_VALUE;
        this.rotationValue = Float.NaN;
        this.rotationIndex = Integer.MIN_VALUE;
        this.translationValue = Float.NaN;
        this.translationIndex = Integer.MIN_VALUE;
        this.elevationValue = Float.NaN;
        this.elevationIndex = Integer.MIN_VALUE;
        this.shape = null;
        this.shapeWidth = Integer.MIN_VALUE;
        this.shapeHeight = Integer.MIN_VALUE;
        this.padding = null;
        // Without a source state, this shares FocusRingDrawable's default state id array rather
        // than copying it.
        this.stateIds = FocusRingDrawable.v;
        // A null source leaves every field at its unset value, and wrappedState stays null.
        if (other != null) {
            // The wrapped state is shared, not copied.
            this.wrappedState = other.wrappedState;
            this.changingConfigurations = other.changingConfigurations;
            this.hasValueAlpha = other.hasValueAlpha;
            this.startLeft = other.startLeft;
            this.hasStartPadding = other.hasStartPadding;
            this.endLeft = other.endLeft;
            this.topPadding = other.topPadding;
            this.bottomPadding = other.bottomPadding;
            this.rightPadding = other.rightPadding;
            this.alphaValue = other.alphaValue;
            this.alphaIndex = other.alphaIndex;
            this.scaleValue = other.scaleValue;
            this.scaleIndex = other.scaleIndex;
            this.rotationValue = other.rotationValue;
            this.rotationIndex = other.rotationIndex;
            this.translationValue = other.translationValue;
            this.translationIndex = other.translationIndex;
            this.elevationValue = other.elevationValue;
            this.elevationIndex = other.elevationIndex;
            this.shapeWidth = other.shapeWidth;
            this.shapeHeight = other.shapeHeight;
            ShapeSpec otherShape = other.shape;
            if (otherShape instanceof ShapeModel) {
                // A shape model is rebuilt through its builder rather than shared.
                this.shape = ((ShapeModel) otherShape).toBuilder().build();
            } else if (otherShape instanceof StateListShape) {
                // Deep-copy the state list so both states can change independently
                StateListShape otherState = (StateListShape) otherShape;
                StateListShapeBuilder builder = new StateListShapeBuilder();
                // Only the first count entries are copied. The new arrays keep the source's full
                // length, so any later slots stay null.
                int count = otherState.count;
                builder.count = count;
                builder.defaultState = otherState.defaultState;
                int[][] stateSpecs = otherState.stateSpecs;
                builder.stateSpecs = new int[stateSpecs.length][];
                ShapeModel[] shapes = otherState.shapes;
                builder.shapes = new ShapeModel[shapes.length];
                // The outer arrays are new, but each inner state spec array is copied by
                // reference.
                System.arraycopy(stateSpecs, 0, builder.stateSpecs, 0, count);
                System.arraycopy(shapes, 0, builder.shapes, 0, builder.count);
                // A list with no entries becomes no shape at all.
                this.shape = builder.count != 0 ? new StateListShape(builder) : null;
            } else {
                // Any other shape kind, or null, is shared as is.
                this.shape = otherShape;
            }

            if (other.padding != null) {
                // A new Rect, so edits to one state's padding do not reach the other.
                this.padding = new Rect(other.padding);
            }

            this.stateIds = Arrays.copyOf(other.stateIds, other.stateIds.length);
        }
    }

    @Override
    public int getChangingConfigurations() {
        // Example: wrapped flags 0x1 and own flags 0x4 give 0x5. With no wrapped state, only the
        // own flags are returned.
        int localConfiguration = this.wrappedState != null ? this.wrappedState.getChangingConfigurations() : 0;
        return localConfiguration | this.changingConfigurations;
    }

    @Override
    public Drawable newDrawable() {
        // Same as the overload below, but with no resources passed.
        return new FocusRingDrawable(this,null);
    }

    @Override
    public Drawable newDrawable(Resources resources) {
        return new FocusRingDrawable(this,resources);
    }
}
