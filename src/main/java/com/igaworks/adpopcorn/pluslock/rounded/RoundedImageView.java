/*
 * Wraps each image set on the view (bitmap, drawable, resource or URI) in a RoundedDrawable and
 * copies the view's corner radius, border, oval flag, tile modes and scale type into it before
 * passing it to ImageView. The background gets the same treatment only when mutateBackground is
 * set. The view keeps its requested scale type for itself and gives the superclass FIT_XY for
 * every type except MATRIX, so the drawable does the scaling. Changing the scale type pushes the
 * properties into both drawables again and redraws.
 */
package com.igaworks.adpopcorn.pluslock.rounded;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.makeramen.RoundedDrawable;

/**
 * An image view which supports rounded corners and an optional border
 *
 */
public class RoundedImageView extends ImageView {
	
    /**
     * CLAMP repeats the edge pixels past the image bounds; both axes start with it.
     */
    public static final Shader.TileMode defaultTileMode = Shader.TileMode.CLAMP;
    
	private static final ScaleType[] scaleTypes = { ScaleType.MATRIX, ScaleType.FIT_XY, ScaleType.FIT_START, ScaleType.FIT_CENTER, ScaleType.FIT_END, ScaleType.CENTER, ScaleType.CENTER_CROP,
			ScaleType.CENTER_INSIDE };
	private float cornerRadius = 0;
	private float borderWidth = 0;
	private Drawable imageDrawable,backgroundDrawable;
	private ColorStateList borderColor = ColorStateList.valueOf(Color.BLACK);
	/**
	 * Stays null until setScaleType is first called, and updateDrawable passes it on as it is.
	 */
	private ScaleType scaleType;
	private boolean oval = false;
	/**
	 * Zero means no resource; the bitmap and drawable setters reset it so setImageResource with an
	 * earlier ID loads again.
	 */
	private int imageResourceId;
		
    /**
     * <p>Controls whether the background of this view is also rounded 
     * ({@code true}), or left square ({@code false}).</p>
     */
    private boolean mutateBackground = false;
	
    private Shader.TileMode tileModeX = defaultTileMode;
    private Shader.TileMode tileModeY = defaultTileMode;    
	
	/**
	 * Border stays zero width and black with this constructor.
	 */
	public RoundedImageView(Context context,float cornerRadius) {
		super(context);
		this.cornerRadius = cornerRadius;
	}
	
	public RoundedImageView(Context context,float cornerRadius,ColorStateList borderColor,float borderWidth) {
		super(context);
		this.cornerRadius = cornerRadius;
		this.borderColor = borderColor;
		this.borderWidth = borderWidth;
	}

    /**
     * <p>Updates the drawable's properties with the view's current properties. 
     * If the specified drawable is a {@code LayerDrawable} instance, this 
     * method is invoked recursively on each layer.</p>
     * 
     * @param drawable The drawable to update
     */
    private void updateDrawable(Drawable drawable) {
        if (drawable == null) {
            return;
        }

        // Only RoundedDrawable instances take the properties; any other non-layer drawable is left
        // as it is.
        if (drawable instanceof RoundedDrawable) {
            RoundedDrawable roundedDrawable =  (RoundedDrawable)drawable;
            roundedDrawable
                    .setScaleType(scaleType)
                    .setCornerRadius(cornerRadius)
                    .setBorderWidth(borderWidth)
                    .setBorderColor(borderColor)
                    .setOval(oval)
                    .setTileModeX(tileModeX)
                    .setTileModeY(tileModeY);
        } else if (drawable instanceof LayerDrawable) {
            // loop through layers and set drawable properties
            LayerDrawable ld = (LayerDrawable)drawable;
            // Recurses so nested LayerDrawables are handled at any depth.
            for (int i = 0, layers = ld.getNumberOfLayers(); i < layers; i++) {
                updateDrawable(ld.getDrawable(i));
            }
        }
    }	
	
    /**
     * <p>Updates the background drawable's properties with this view's 
     * properties.</p>
     * 
     * <p>Only done if {@link RoundedImageView#mutateBackground} is set; when
     * {@code mutate} is true the background drawable is converted first.</p>
     */
    private void updateBackgroundDrawable(boolean mutate) {
        if (mutateBackground) {
            // Only setBackgroundDrawable passes true; setScaleType passes false because the
            // background was already converted when it was set.
            if (mutate) {
                backgroundDrawable = RoundedDrawable.fromDrawable(backgroundDrawable);
            }
            updateDrawable(backgroundDrawable);
        }
    }
	
    /**
     * <p>Resolves a drawable from the image resource ID set on this View.</p>
     * 
     * @return {@link Drawable} for this View
     */
    private Drawable loadResourceDrawable() {
        Drawable d = null;
        Resources r = this.getResources();
        if (r != null) {
            // With ID 0 no lookup happens, and null is what gets passed to fromDrawable.
            if (imageResourceId != 0) {
                try {
                    d = r.getDrawable(imageResourceId);
                } catch (Exception ex) {
                	Log.w("RoundedImageView", "Unable to find resource: " + imageResourceId, ex);
                    // Clearing the ID lets a later setImageResource with the same ID try again
                    // instead of being skipped by its equality check.
                    imageResourceId = 0;
                }
            }
            d = RoundedDrawable.fromDrawable(d);
        }

        return d;
    }	
	
	

    /** Updates the exterior drawable. */
    private void updateImageDrawable() {
        updateDrawable(imageDrawable);
    }

	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Forces a redraw after a state change such as pressed, since the border colour is a state
		// list.
		this.invalidate();
	}
	

	@Override
	public ScaleType getScaleType() {
		// Returns the requested type, not the FIT_XY the superclass may hold.
		return scaleType;
	}

	@SuppressLint("Override")
	@Override
	public void setBackground(Drawable background) {
		// Sends both background setters through one path so the background is always converted.
		setBackgroundDrawable(background);
	}

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        backgroundDrawable = background;
        // Conversion must happen before the superclass call so ImageView holds the rounded
        // drawable.
        updateBackgroundDrawable(true);    
        super.setBackgroundDrawable(backgroundDrawable);
    }
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		// Resetting the ID means a later setImageResource with the previous ID reloads rather than
		// being skipped.
		imageResourceId = 0;
		imageDrawable = RoundedDrawable.fromBitmap(bm);
		updateImageDrawable();
		super.setImageDrawable(imageDrawable);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		imageResourceId = 0;
		imageDrawable = RoundedDrawable.fromDrawable(drawable);
		updateImageDrawable();
		super.setImageDrawable(imageDrawable);
	}

    @Override
    public void setImageResource(int resId) {
        // A repeated ID does nothing; the image is loaded only when the ID changes.
        if (this.imageResourceId != resId) {
            imageResourceId = resId;
            imageDrawable = loadResourceDrawable();
            updateImageDrawable();
            super.setImageDrawable(imageDrawable);
        }
    }
	
	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		// ImageView decodes the URI first, then its drawable is wrapped again through
		// setImageDrawable, which also resets the resource ID.
		setImageDrawable(getDrawable());
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// Checked only when assertions are enabled; otherwise a null reaches the switch and
		// throws.
		assert scaleType != null;

        if (this.scaleType != scaleType) {   
        	this.scaleType = scaleType;
        	
        	// For example CENTER_CROP is stored here while the superclass gets FIT_XY and the
        	// drawable does the crop; MATRIX goes to the superclass unchanged.
        	switch (scaleType) {
        	case CENTER:
        	case CENTER_CROP:
        	case CENTER_INSIDE:
        	case FIT_CENTER:
        	case FIT_END:
        	case FIT_START:
        	case FIT_XY:
        		super.setScaleType(ScaleType.FIT_XY);
        		break;
        		default:
		            super.setScaleType(scaleType);
        	}
        	
        	updateImageDrawable();
        	updateBackgroundDrawable(false);
        	invalidate();
        }
	}
	
}
