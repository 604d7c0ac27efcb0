/*
 * Builds and drives the bottom bar of a lock screen and a side drawer that slides in from the
 * right edge. The constructor derives the drawer geometry from scale, then initDrawables and
 * buildLayout create the views: layoutMode 0 or 2 builds a two-button bar with captions, a title,
 * reward glows and a countdown ring, and any other mode builds a draggable circle between a center
 * icon and an unlock icon. Touch listeners on the circle and the drawer only raise the
 * isGuideTouched and isSwiping flags; onTouchEvent reads them to move the drawer or the circle and
 * reports the user's choice to the LockListener. Callers push timer, reward and state changes
 * through updateProgress, setRewardText and updateState.
 */
package com.igaworks.adpopcorn.pluslock.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.igaworks.adpopcorn.pluslock.activity.PlusLockActivity;
import com.igaworks.adpopcorn.pluslock.core.ImageLoader;
import com.igaworks.adpopcorn.pluslock.core.PlusLockCore;
import com.igaworks.adpopcorn.pluslock.model.Contents;
import com.igaworks.adpopcorn.pluslock.util.Logger;
import com.igaworks.adpopcorn.pluslock.util.PlusLockConfig;
import com.igaworks.adpopcorn.pluslock.util.ScreenUtil;
import com.igaworks.adpopcorn.pluslock.widget.RingProgressDrawable;

import java.util.ArrayList;

/**
 * Being a FrameLayout, its children stack in the order they are added and later ones draw on top,
 * which is why buildLayout adds the dimming overlay and then the drawer last.
 */
public class LockerUILayout extends FrameLayout {
	private String logTag = "LockerUILayout";
	private Context context;
	
	/**
	 * Full-size black layer placed just under the drawer; only its alpha changes, so it darkens
	 * everything beneath the drawer while leaving the drawer itself undimmed.
	 */
	private LinearLayout overlay;
	/**
	 * Draggable circle holding the progress ring and countdown text; it is created only when
	 * layoutMode is neither 0 nor 2, and onTouchEvent moves it by rewriting its left margin
	 * through setCircleLayout.
	 */
	private FrameLayout unlockCircle;
	private ProgressBar progressBar;
	/**
	 * Child of the drawer looked up by id 0 in buildLayout; it is hidden while the drawer opens,
	 * and in layoutMode 0 and 2 it is flipped 180 degrees once the opening animation ends.
	 */
	private ImageView arrowIcon;
	/**
	 * centerIcon and unlockIcon sit at the two ends of the circle layout's footer; updateButtons
	 * swaps each between a default and a highlighted image.
	 */
	private ImageView centerIcon;
	private ImageView unlockIcon;
	/**
	 * leftButton, rightButton and both captions exist only in layoutMode 0 and 2; updateGuide
	 * swaps the button images and updateState toggles which caption is visible.
	 */
	private ImageView leftButton;
	private ImageView rightButton;
	private ImageView leftCaption;
	private ImageView rightCaption;
	/**
	 * Frame-animated guides beside the hint in the circle layout; they play leftGuideFrames and
	 * rightGuideFrames while the circle is centred and show a single still frame once the circle
	 * reaches a side.
	 */
	private ImageView leftGuide;
	private ImageView rightGuide;
	private TextView titleText;
	private TextView hintText;
	/**
	 * Reward labels under the circle layout's two end icons, written only by setRewardText.
	 */
	private TextView leftRewardText;
	private TextView rightRewardText;
	/**
	 * Present in both layouts but placed differently: centred inside unlockCircle in the circle
	 * layout, and laid over rightProgressContainer in the button layout.
	 */
	private TextView countdownText;
	/**
	 * Glow circles behind the two buttons; updateState resizes them to follow the drag distance
	 * and shows at most one at a time.
	 */
	private LinearLayout leftRewardGlow;
	private LinearLayout rightRewardGlow;
	/**
	 * The right-hand countdown group of the button layout: the container carries the ring progress
	 * bar, and the pulse ring with its filled circle and icon replaces it when updateProgress
	 * receives mode 3.
	 */
	private LinearLayout rightProgressContainer;
	private LinearLayout rightPulseRing;
	private LinearLayout rightCircleBackground;
	private ImageView rightButtonIcon;
	
	private GradientDrawable backgroundGradient;
	private GradientDrawable glowGradient;
	private GradientDrawable rewardGlowGradient;
	private GradientDrawable rightGradientRing;
	private GradientDrawable rightPulseGradient;
	private GradientDrawable rightCircleGradient;
	private GradientDrawable roundedGradient;
	private GradientDrawable transparentCircleGradient;
	/**
	 * Background put behind whichever end icon is active in updateButtons.
	 */
	private GradientDrawable highlightGradient;
    /**
     * Two ring drawables that share one colour but differ in stroke width (21 and 6); the circle
     * layout swaps progressBar between them in updateProgress, using the wide one while counting
     * down with a nonzero duration.
     */
    private RingProgressDrawable normalProgressDrawable;
    private RingProgressDrawable ringProgressDrawable;
    
	/**
	 * Chooses icons and texts; the branches handle 0, 1, 2, 6, 7, 12 and 16, and most methods
	 * treat any other value like 0 and 1.
	 */
	private int lockerType = 0;
	/**
	 * Set on ACTION_DOWN on unlockCircle and cleared on release; public, so code outside this
	 * class can read or change it.
	 */
	public boolean isGuideTouched;
	/**
	 * Horizontal travel of the current drawer drag, measured from the clamped ACTION_DOWN x; a
	 * value of 0 at release means no drag happened and the drawer is not animated.
	 */
	public float swipeDelta = 0.f;
	private float swipeStartX = 0.f;
	private float touchX = 0.f;
	private boolean isTouchDisabled = false;
	/**
	 * Extra bottom margin for the button layout's views, computed in buildLayout from the physical
	 * screen size.
	 */
	private int bottomOffset = 0;
	
	/**
	 * Three states of the circle drag; onTouchEvent compares currentState with these so icons and
	 * guide frames change only when the circle crosses into a new zone, not on every move event.
	 */
	private int stateCenter = 0;
	private int stateLeft = 1;
	private int stateRight = 2;
	private int currentState = stateCenter;
	/**
	 * Last mode passed to updateProgress; updateState reads it to pick the title text for
	 * lockerType 16.
	 */
	private int currentMode = 0;
	/**
	 * Set true by updateProgress mode 3 and false by modes 0 and 5; updateState reads it together
	 * with currentMode.
	 */
	private boolean isCounting = false;
    /**
     * Five-frame looping guide animations built once by loadGuideFrames and reused each time the
     * circle returns to the centre.
     */
    private AnimationDrawable leftGuideFrames;
    private AnimationDrawable rightGuideFrames;
    
    private DrawerUILayout slider;
    /**
     * 0 or 2 selects the button layout; any other value selects the circle layout, but setType and
     * the constructor refresh the circle icons only for 1 and 3.
     */
    private int layoutMode = 3;
    /**
     * isSwiping marks a drag that began on the drawer; isBlocked makes onTouchEvent ignore events.
     * Both are public and are cleared by the touch listeners, onTouchEvent and reset.
     */
    public boolean isSwiping;
    public boolean isBlocked;
    /**
     * Left margin reached by the latest drawer drag; animateSlider starts its animation from this
     * value, so it must be current when a drag ends.
     */
    private int sliderOffset = 0;
    /**
     * Drawer width and its two resting left margins, all fixed in the constructor; the open margin
     * is the smaller one, so opening moves the drawer left.
     */
    private int sliderWidth;
    private int sliderClosedMargin = 0;
    private int sliderOpenMargin = 0;
    /**
     * Nonzero only in the circle layout on screens with heightScale below 1; it shortens the
     * footer and lowers the circle by the same amount.
     */
    private int topOffset = 0;
    /**
     * scale multiplies horizontal sizes and heightScale vertical ones; several square views use
     * scale on both sides.
     */
    private double scale;
    private double heightScale;
    private LockListener listener;
    private boolean isSliderOpen = false;
    private PlusLockActivity activity;
    /**
     * Last reward shown in the button layout's title; updateState keeps the previous value when it
     * receives -1 or an empty or null name.
     */
    private long rewardAmount;
    private String rewardName;
    /**
     * Localised texts, loaded once in initDrawables and read by setRewardText and updateState.
     */
    private PlusLockConfig strings;
    
    /**
     * Width used by the circle drag thresholds; it starts as the constructor argument and is
     * replaced by the measured width once layout has run.
     */
    private int viewWidth;
    /**
     * Both lists are only handed to the drawer in buildLayout.
     */
    private ArrayList appList;
    private ArrayList newsItems;
    
    
	/**
	 * Builds the whole view tree at once, so every reference passed here must be ready before
	 * construction; activity is read later by the lockerType 16 branches.
	 */
	public LockerUILayout(Context context, int lockerType, int viewWidth, double scale, double heightScale, ArrayList appList, ArrayList newsItems,  int layoutMode, LockListener listener, PlusLockActivity activity) {
		super(context);
	
		this.context = context;
		this.lockerType = lockerType;
		this.viewWidth = viewWidth;
		this.scale = scale;
		this.heightScale = heightScale;
		this.appList = appList;
        this.newsItems = newsItems;
		this.layoutMode = layoutMode;
		this.listener = listener;
		this.activity = activity;
		
		// With scale 1.0 the drawer is 582 wide and rests at x=694 when closed and x=138 when
		// open, so opening moves it 556 to the left.
		this.sliderWidth = (int) (582 * scale);
		this.sliderOpenMargin = (int) (138 * scale);
		this.sliderClosedMargin = (int) (694 * scale);
		
		// Both flags start cleared so onTouchEvent ignores events until a child listener marks
		// one.
		isSwiping = false;
		isBlocked = false;
		
		// initDrawables must run before buildLayout, which attaches the guide frames and gradients
		// it creates, and setType inside buildLayout needs the views that buildLayout makes.
		initDrawables();
		buildLayout();
	}
    
    // Dims the screen behind the drawer as it opens, up to 60%
    private void updateOverlayAlpha(float sliderOffset) {
        try {
            float alpha;
            // The two resting positions are matched exactly first, so a fully open drawer always
            // gives 0.6 and a fully closed one always gives 0, whatever scale is.
            if (sliderOffset == sliderOpenMargin) {
                alpha = 0.6f;
            } else if (sliderOffset == sliderClosedMargin) {
                alpha = 0.0f;
            } else {
                // Between the ends the alpha rises 0.001 per pixel of travel from the closed
                // margin; with scale 1.0 an offset of 400 gives (694-400)/1000 = 0.294.
                alpha = (sliderClosedMargin - sliderOffset) / 1000.0f;
            }
            
            // The cap only matters on large scales: with scale 1.5 (open 207, closed 1041) an
            // offset of 300 gives 0.741, which is held at 0.6.
            if (alpha > 0.6f) {
                alpha = 0.6f;
            }
            overlay.setAlpha(alpha);
        } catch (Exception e) {
        }
    }
	
	/**
	 * Places unlockCircle either centred horizontally or at a left margin of x; the bottom margin
	 * is recomputed the same way buildLayout first set it, so the circle keeps its height while it
	 * is dragged.
	 */
	private void setCircleLayout(int x, boolean onCenter) {
		try {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(138 * scale), (int)(138*scale));
			params.bottomMargin = (int)(68 * heightScale) - topOffset;
			
			if (onCenter) {
				params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
			} else {
				params.gravity = Gravity.BOTTOM;
				params.leftMargin = x;
			}
			unlockCircle.setLayoutParams(params);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Loads the image at its natural size (both sizes 0); a null bitmap leaves the view unchanged.
	 * With adjustColor, a black MULTIPLY filter turns every colour channel to zero while keeping
	 * the alpha, so the icon shows as a black silhouette of itself.
	 */
	private void setImage(ImageView targetView, String path, boolean adjustColor) {
		try {
			Bitmap bitmap = ImageLoader.loadBitmap(context, path, 0, 0, false);
			if (bitmap != null) {
				if(adjustColor) {
					BitmapDrawable drawable = new BitmapDrawable(bitmap);
					drawable.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.MULTIPLY);
					targetView.setImageDrawable(drawable);
				} else {
					targetView.setImageDrawable(new BitmapDrawable(bitmap));
				}
			}
		} catch (Exception e) {
		}
	}
    
    /**
     * Circle layout only, where centerIcon and unlockIcon exist. Each flag picks the highlighted
     * image and highlightGradient background for its icon; otherwise the default image on a
     * transparent background is shown. Every call decodes the bitmaps again from their paths.
     */
    private void updateButtons(boolean isLockerActive, boolean isUnlockActive) {
        try {
            // Locker types map to an icon family: 0 and 1 web, 6, 7 and 12 down, 2 sign, 16 chosen
            // from the on-screen ad, and any other type falls back to web.
            if (lockerType == 0 || lockerType == 1) {
                if (isLockerActive) {
                    centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/ic_web_l_ani_02.png", (int)(98 * scale), (int)(98 * heightScale), false)));
                } else {
                    centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/ic_web_l_default.png", (int)(98 * scale), (int)(98 * heightScale), false)));
                }
            } else if (lockerType == 6 || lockerType == 7 || lockerType == 12) {
                if (isLockerActive) {
                    centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/ic_down_l_ani_02.png", (int)(98 * scale), (int)(98 * heightScale), false)));
                } else {
                    centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/ic_down_l_default.png", (int)(98 * scale), (int)(98 * heightScale), false)));
                }
            } else if (lockerType == 2) {
                if (isLockerActive) {
                    centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/ic_sign_l_ani_02.png", (int)(98 * scale), (int)(98 * heightScale), false)));
                } else {
                    centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/ic_sign_l_default.png", (int)(98 * scale), (int)(98 * heightScale), false)));
                }
            } else if (lockerType == 16) {
                // Without an activity the current ad cannot be looked up, so type 16 always shows
                // the mov icons in that case.
                if (activity != null) {
                    Contents contents = activity.getContents(PlusLockActivity.ON_SCREEN);
                    // An empty key is used when the ad or its info is missing, and it is passed to
                    // isExistData as is.
                    String videoAdKey = "";
                    if (contents != null && contents.getAdInfo() != null) {
                        videoAdKey = contents.getAdInfo().getAdKey();
                    }
                    
                    // While isExistData does not find the ad key in the stored list named here,
                    // the mov icon is shown; once it does, the icon follows the ad type instead,
                    // with 1 giving the down icon and anything else the web icon.
                    if (!PlusLockCore.getInstance(context).isExistData(context, "pluslock_already_complete_video_list", videoAdKey)) {
                        if (isLockerActive) {
                            centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/ic_mov_l_ani_02.png", (int)(98 * scale), (int)(98 * heightScale), false)));
                        } else {
                            centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/ic_mov_l_default.png", (int)(98 * scale), (int)(98 * heightScale), false)));
                        }
                    } else {
                        if (contents != null && contents.getAdInfo() != null && contents.getAdInfo().getAdType() == 1) {
                            if (isLockerActive) {
                                centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/ic_down_l_ani_02.png", (int)(98 * scale), (int)(98 * heightScale), false)));
                            } else {
                                centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/ic_down_l_default.png", (int)(98 * scale), (int)(98 * heightScale), false)));
                            }
                        } else {
                            if (isLockerActive) {
                                centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/ic_web_l_ani_02.png", (int)(98 * scale), (int)(98 * heightScale), false)));
                            } else {
                                centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/ic_web_l_default.png", (int)(98 * scale), (int)(98 * heightScale), false)));
                            }
                        }
                    }
                } else {
                    if (isLockerActive) {
                        centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/ic_mov_l_ani_02.png", (int)(98 * scale), (int)(98 * heightScale), false)));
                    } else {
                        centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/ic_mov_l_default.png", (int)(98 * scale), (int)(98 * heightScale), false)));
                    }
                }
            } else {
                if (isLockerActive) {
                    centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/ic_web_l_ani_02.png", (int)(98 * scale), (int)(98 * heightScale), false)));
                } else {
                    centerIcon.setImageDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/ic_web_l_default.png", (int)(98 * scale), (int)(98 * heightScale), false)));
                }
            }
            
            // The highlight background follows the same flag as the icon image, so the image and
            // background always change together.
            if (isLockerActive) {
                centerIcon.setBackgroundDrawable(highlightGradient);
            } else {
				centerIcon.setBackgroundColor(Color.TRANSPARENT);
            }
            
            if (isUnlockActive) {
				setImage(unlockIcon, "igaworks/pluslock/res/ic_unlock_r_ani_02.png", false);
                unlockIcon.setBackgroundDrawable(highlightGradient);
            } else {
				setImage(unlockIcon, "igaworks/pluslock/res/ic_unlock_r_default.png", false);
				unlockIcon.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
        }
    }

    
    /**
     * Button layout only. position 1 tints leftButton black and shows rightButton plain, 2 tints
     * rightButton and leaves leftButton as it was, 3 resets only rightButton, and any other value
     * (updateState passes 0) shows both plain. For type 16, rightButtonIcon inside the pulse
     * circle also gets the download or web image by ad type.
     */
    private void updateGuide(int position) {
        try {
            if (layoutMode == 0 || layoutMode == 2) {
                if (position == 1) {
                    if (lockerType == 0 || lockerType == 1) {
                        setImage(rightButton, ImageLoader.Images.WEB_BUTTON, false);
                    } else if (lockerType == 6 || lockerType == 7 || lockerType == 12) {
                        setImage(rightButton, ImageLoader.Images.DOWNLOAD_BUTTON, false);
                    } else if (lockerType == 2) {
                        setImage(rightButton, ImageLoader.Images.SIGN_BUTTON, false);
                    } else if (lockerType == 16) {
                        setImage(rightButton, ImageLoader.Images.DOWNLOAD_BUTTON, false);
                        if (activity != null) {
                            Contents contents = activity.getContents(PlusLockActivity.ON_SCREEN);
                            if (contents != null && contents.getAdInfo() != null && contents.getAdInfo().getAdType() == 1) {
                                setImage(rightButtonIcon, ImageLoader.Images.DOWNLOAD_BUTTON, false);
                            } else {
                                setImage(rightButtonIcon, ImageLoader.Images.WEB_BUTTON, false);
                            }
                        } else {
                            setImage(rightButtonIcon, ImageLoader.Images.DOWNLOAD_BUTTON, false);
                        }
                    } else {
                        setImage(rightButton, ImageLoader.Images.WEB_BUTTON, false);
                    }
                    // The tint marks the left button as the target while the left glow is shown;
                    // position 0 clears it by reloading the image without the filter.
                    setImage(leftButton, ImageLoader.Images.LEFT_BUTTON, true);
                    
                } else if(position == 2) {
                    if (lockerType == 0 || lockerType == 1) {
                        setImage(rightButton, ImageLoader.Images.WEB_BUTTON, true);
                    } else if (lockerType == 6 || lockerType == 7 || lockerType == 12) {
                        setImage(rightButton, ImageLoader.Images.DOWNLOAD_BUTTON, true);
                    } else if (lockerType == 2) {
                        setImage(rightButton, ImageLoader.Images.SIGN_BUTTON, true);
                    } else if (lockerType == 16) {
                        setImage(rightButton, ImageLoader.Images.DOWNLOAD_BUTTON, true);
                        if (activity != null) {
                            Contents contents = activity.getContents(PlusLockActivity.ON_SCREEN);
                            if (contents != null && contents.getAdInfo() != null && contents.getAdInfo().getAdType() == 1) {
                                setImage(rightButtonIcon, ImageLoader.Images.DOWNLOAD_BUTTON, false);
                            } else {
                                setImage(rightButtonIcon, ImageLoader.Images.WEB_BUTTON, false);
                            }
                        } else {
                            setImage(rightButtonIcon, ImageLoader.Images.DOWNLOAD_BUTTON, false);
                        }
                    } else {
                        setImage(rightButton, ImageLoader.Images.WEB_BUTTON, true);
                    }
                    
                } else if(position == 3) {
                    if (lockerType == 0 || lockerType == 1) {
                        setImage(rightButton, ImageLoader.Images.WEB_BUTTON, false);
                    } else if (lockerType == 6 || lockerType == 7 || lockerType == 12) {
                        setImage(rightButton, ImageLoader.Images.DOWNLOAD_BUTTON, false);
                    } else if (lockerType == 2) {
                        setImage(rightButton, ImageLoader.Images.SIGN_BUTTON, false);
                    } else if (lockerType == 16) {
                        setImage(rightButton, ImageLoader.Images.DOWNLOAD_BUTTON, false);
                        if (activity != null) {
                            Contents contents = activity.getContents(PlusLockActivity.ON_SCREEN);
                            if (contents != null && contents.getAdInfo() != null && contents.getAdInfo().getAdType() == 1) {
                                setImage(rightButtonIcon, ImageLoader.Images.DOWNLOAD_BUTTON, false);
                            } else {
                                setImage(rightButtonIcon, ImageLoader.Images.WEB_BUTTON, false);
                            }
                        } else {
                            setImage(rightButtonIcon, ImageLoader.Images.DOWNLOAD_BUTTON, false);
                        }
                    } else {
                        setImage(rightButton, ImageLoader.Images.WEB_BUTTON, false);
                    }
                    
                } else {
                    if (lockerType == 0 || lockerType == 1) {
                        setImage(rightButton, ImageLoader.Images.WEB_BUTTON, false);
                    } else if (lockerType == 6 || lockerType == 7 || lockerType == 12) {
                        setImage(rightButton, ImageLoader.Images.DOWNLOAD_BUTTON, false);
                    } else if (lockerType == 2) {
                        setImage(rightButton, ImageLoader.Images.SIGN_BUTTON, false);
                    } else if (lockerType == 16) {
                        setImage(rightButton, ImageLoader.Images.DOWNLOAD_BUTTON, false);
                        if (activity != null) {
                            Contents contents = activity.getContents(PlusLockActivity.ON_SCREEN);
                            if (contents != null && contents.getAdInfo() != null && contents.getAdInfo().getAdType() == 1) {
                                setImage(rightButtonIcon, ImageLoader.Images.DOWNLOAD_BUTTON, false);
                            } else {
                                setImage(rightButtonIcon, ImageLoader.Images.WEB_BUTTON, false);
                            }
                        } else {
                            setImage(rightButtonIcon, ImageLoader.Images.DOWNLOAD_BUTTON, false);
                        }
                    } else {
                        setImage(rightButton, ImageLoader.Images.WEB_BUTTON, false);
                    }
                    setImage(leftButton, ImageLoader.Images.LEFT_BUTTON, false);
                }
            }
        } catch (Exception e) {
        }
    }
	
	/**
	 * Runs when a drawer drag is released. Both directions animate the left margin from
	 * sliderOffset to a resting margin over 250 ms, and each frame also updates the overlay alpha.
	 * Opening reports onDrawerOpened from the animation listener; closing reports onDrawerClosed
	 * from the last frame.
	 */
	private void animateSlider(boolean isOpen) {
		if (isOpen) {
			arrowIcon.setVisibility(View.GONE);
			isSliderOpen = true;
			// Distance from the drag's end point to the open margin; with scale 1.0 and a drag
			// ending at 400 it is 262, so halfway through the margin is 400 - 131 = 269.
			final int travelDistance = sliderOffset - sliderOpenMargin;

				Animation slideAnimation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {

					// Fresh layout params on every frame, since a view animation alone would only
					// move the drawing and not the touchable bounds.
					FrameLayout.LayoutParams sliderParams = new FrameLayout.LayoutParams(sliderWidth, FrameLayout.LayoutParams.MATCH_PARENT);
					sliderParams.gravity = Gravity.TOP;
					sliderParams.leftMargin = sliderOffset - ((int) (travelDistance * interpolatedTime));
					
					slider.setLayoutParams(sliderParams);
					
					updateOverlayAlpha(sliderOffset - ((int) (travelDistance * interpolatedTime)));
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			
			slider.clearAnimation();
			slideAnimation.setDuration(250);
			slider.startAnimation(slideAnimation);
			// Attached right after startAnimation; this still catches the end because a view
			// animation only begins on the next drawing pass.
			slideAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
                    if(layoutMode == 0 || layoutMode == 2) {
                        // A zero-length rotation with fillAfter keeps the arrow turned 180 degrees
                        // after opening, without animating.
                        RotateAnimation rotateAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                        rotateAnimation.setDuration(0);
                        rotateAnimation.setFillAfter(true);
                        arrowIcon.startAnimation(rotateAnimation);
                    }
					if (listener != null)
						listener.onDrawerOpened();
				}
			});
		} else {
			isSliderOpen = false;
		    arrowIcon.setVisibility(View.VISIBLE);
			// Distance from the drag's end point to the closed margin; the margin grows by this
			// amount as interpolatedTime goes from 0 to 1.
			final int travelDistance = sliderClosedMargin - sliderOffset;
			
			Animation slideAnimation = new Animation() {
				
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					FrameLayout.LayoutParams sliderParams = new FrameLayout.LayoutParams(sliderWidth, FrameLayout.LayoutParams.MATCH_PARENT);
					sliderParams.gravity = Gravity.TOP;
					sliderParams.leftMargin = sliderOffset + ((int) (travelDistance * interpolatedTime));
					slider.setLayoutParams(sliderParams);
					isSliderOpen = false;
					
					// onDrawerClosed fires from the frame where interpolatedTime is exactly 1,
					// which ends the animation.
					if (interpolatedTime == 1.f) {
						if (listener != null)
							listener.onDrawerClosed();
					}
					
					updateOverlayAlpha(sliderOffset + ((int) (travelDistance * interpolatedTime)));
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			
			slider.clearAnimation();
			slideAnimation.setDuration(250);
			slider.startAnimation(slideAnimation);
        }
	}
	
    /**
     * Creates the shared drawables, loads the texts into strings and builds the guide frames.
     * Everything runs inside one try, so an exception at any step skips the steps after it,
     * including loadGuideFrames.
     */
    private void initDrawables() {
        try {
            backgroundGradient = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{0x88ffffff, 0x44ffffff});
            backgroundGradient.setShape(GradientDrawable.OVAL);
            backgroundGradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            
            glowGradient = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{0xffffffff, 0xffffffff});
            glowGradient.setShape(GradientDrawable.OVAL);
            glowGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            
            rewardGlowGradient = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{0xffffffff, 0xffffffff});
            rewardGlowGradient.setShape(GradientDrawable.OVAL);
            rewardGlowGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            
            rightGradientRing = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{0xffffffff, 0xffffffff});
            rightGradientRing.setShape(GradientDrawable.OVAL);
            rightGradientRing.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            
            rightPulseGradient = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{0x4dfd2700, 0x4dfd2700});
            rightPulseGradient.setShape(GradientDrawable.OVAL);
            rightPulseGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            
            rightCircleGradient = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{0xfffd2700, 0xfffd2700});
            rightCircleGradient.setShape(GradientDrawable.OVAL);
            rightCircleGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            
            roundedGradient = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{0xffffffff, 0xffffffff});
            roundedGradient.setShape(GradientDrawable.RECTANGLE);
            // Corner radius follows scale, e.g. 8 px at scale 1.0 and 12 px at scale 1.5.
            roundedGradient.setCornerRadius((int) (8 * scale));
            roundedGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            
            transparentCircleGradient = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{0x80000000, 0x80000000});
            transparentCircleGradient.setShape(GradientDrawable.OVAL);
            transparentCircleGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            
            highlightGradient = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{0xff3bf0bf, 0xff3bf0bf});
            highlightGradient.setShape(GradientDrawable.OVAL);
            highlightGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            
            // Only the stroke width differs between the two ring drawables; updateProgress picks
            // between them.
            normalProgressDrawable = new RingProgressDrawable();
            normalProgressDrawable.setColors(new int[] {0xff3bf0bf, 0xff3bf0bf});
            normalProgressDrawable.setStrokeWidth(21.0f);
            
            ringProgressDrawable = new RingProgressDrawable();
            ringProgressDrawable.setColors(new int[] {0xff3bf0bf, 0xff3bf0bf});
            ringProgressDrawable.setStrokeWidth(6.0f);
            
            // load is called right after getInstance, so the text fields are filled before
            // setRewardText or updateState read them.
            strings = PlusLockConfig.getInstance(context);
            strings.load();
            
            loadGuideFrames();
        } catch (Exception e) {
        }
    }
    
	/**
	 * Each guide loops through five natural-size frames at 150 ms apiece, so one cycle takes 750
	 * ms; setOneShot(false) keeps it repeating until stop is called in onTouchEvent.
	 */
	private void loadGuideFrames() {
		Drawable leftFrame0 = new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/img_left_guide_default.png", 0, 0, false));
		Drawable leftFrame1 = new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/img_left_guide_01.png", 0, 0, false));
		Drawable leftFrame2 = new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/img_left_guide_02.png", 0, 0, false));
		Drawable leftFrame3 = new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/img_left_guide_03.png", 0, 0, false));
		Drawable leftFrame4 = new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/img_left_guide_04.png", 0, 0, false));
		
		leftGuideFrames = new AnimationDrawable();
		leftGuideFrames.addFrame(leftFrame0, 150);
		leftGuideFrames.addFrame(leftFrame1, 150);
		leftGuideFrames.addFrame(leftFrame2, 150);
		leftGuideFrames.addFrame(leftFrame3, 150);
		leftGuideFrames.addFrame(leftFrame4, 150);
		leftGuideFrames.setOneShot(false);

		Drawable rightFrame0 = new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/img_right_guide_default.png", 0, 0, false));
		Drawable rightFrame1 = new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/img_right_guide_01.png", 0, 0, false));
		Drawable rightFrame2 = new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/img_right_guide_02.png", 0, 0, false));
		Drawable rightFrame3 = new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/img_right_guide_03.png", 0, 0, false));
		Drawable rightFrame4 = new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/img_right_guide_04.png", 0, 0, false));
		
		rightGuideFrames = new AnimationDrawable();
		rightGuideFrames.addFrame(rightFrame0, 150);
		rightGuideFrames.addFrame(rightFrame1, 150);
		rightGuideFrames.addFrame(rightFrame2, 150);
		rightGuideFrames.addFrame(rightFrame3, 150);
		rightGuideFrames.addFrame(rightFrame4, 150);
		rightGuideFrames.setOneShot(false);
	}
	
	
	private void buildLayout() {
	    // Reset here because it is recomputed below from the layout mode and heightScale.
	    topOffset = 0;
	    int baseHeight;
		// The footer height depends on the layout: 214 units for the button bar, 274 for the
		// circle bar. For example, heightScale 0.8 gives topOffset 8 and a circle footer height of
		// 219 - 8 = 211.
		if (layoutMode == 0 || layoutMode == 2) {
			baseHeight = (int)(214*heightScale);
		} else {
            if (heightScale < 1.0) {
                topOffset = (int) (10 * heightScale);
            }
			baseHeight = (int)(274*heightScale) - topOffset;
		}
		
		// Full-size container whose BOTTOM gravity keeps the footer pinned to the bottom edge.
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setGravity(Gravity.BOTTOM);
		
		LinearLayout footer = new LinearLayout(context);
		LinearLayout.LayoutParams footerLayout = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, baseHeight);
		
		// Extra bottom offset only when the shorter screen side exceeds 2 inches
		try {
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			int screenHeight = getResources().getDisplayMetrics().heightPixels;
			int minVal = Math.min(screenWidth, screenHeight);
			int densityDpi = getResources().getDisplayMetrics().densityDpi;
			// Example: a short side of 720 px at 320 dpi is 2.25 inches, so ScreenUtil supplies
			// the offset; 480 px at 320 dpi is 1.5 inches and gives 0.
			if(((float) minVal / densityDpi) <= 2.0f) {
				bottomOffset = 0;
			} else {
				bottomOffset = ScreenUtil.getBottomOffset(context);
			}
		} catch (Exception e) {
		}
		
		footer.setOrientation(LinearLayout.HORIZONTAL);
		// The background bitmap is decoded at the footer's own size; when loading fails the footer
		// keeps no background.
		Bitmap bottomBackground = ImageLoader.loadBitmap(context, ImageLoader.Images.BOTTOM_BACKGROUND, (int)(720*scale), baseHeight, false);
		if (bottomBackground != null)
			footer.setBackgroundDrawable(new BitmapDrawable(bottomBackground));
		
		layout.addView(footer);
		
		// Circle layout. The footer holds, from left to right, the center icon, the left guide,
		// the hint, the right guide and the unlock icon; the reward row and the circle are added
		// on top of it afterwards.
		if (layoutMode != 0 && layoutMode != 2) {
			footer.setGravity(Gravity.CENTER);
			footer.setLayoutParams(footerLayout);
			
			centerIcon = new ImageView(context);
			LinearLayout.LayoutParams centerIconLayout = new LinearLayout.LayoutParams((int)(98*scale), (int)(98*scale));
            centerIconLayout.leftMargin = (int) (74 * scale);
			centerIcon.setLayoutParams(centerIconLayout);
			
			footer.addView(centerIcon);
			
			leftGuide = new ImageView(context);
			LinearLayout.LayoutParams leftGuideLayout = new LinearLayout.LayoutParams((int) (78 * scale), (int) (43 * heightScale));
			leftGuideLayout.leftMargin = (int) (25 * scale);
			leftGuideLayout.rightMargin = (int) (23 * scale);
			leftGuide.setLayoutParams(leftGuideLayout);
			leftGuide.setBackgroundDrawable(leftGuideFrames);
			
			footer.addView(leftGuide);
			
			hintText = new TextView(context);
			LinearLayout.LayoutParams guideHintLayout = new LinearLayout.LayoutParams((int) (124 * scale), (int) (124 * scale));
			hintText.setLayoutParams(guideHintLayout);
			// Both layouts give their hint view id 4.
			hintText.setId(4);
			
			footer.addView(hintText);
			
			rightGuide = new ImageView(context);
			LinearLayout.LayoutParams rightGuideLayout = new LinearLayout.LayoutParams((int) (78 * scale), (int) (43 * heightScale));
			rightGuideLayout.leftMargin = (int) (23 * scale);
			rightGuideLayout.rightMargin = (int) (25 * scale);
			rightGuide.setLayoutParams(rightGuideLayout);
			footer.addView(rightGuide);
			rightGuide.setBackgroundDrawable(rightGuideFrames);
			
			unlockIcon = new ImageView(context);
			LinearLayout.LayoutParams lockIconLayout = new LinearLayout.LayoutParams((int)(98*scale), (int)(98*scale));
            lockIconLayout.rightMargin = (int) (74 * scale);
			unlockIcon.setLayoutParams(lockIconLayout);
			
			// The unlock icon starts with its default image here; updateButtons replaces it later.
			Bitmap lockBitmap = ImageLoader.loadBitmap(context, "igaworks/pluslock/res/ic_unlock_r_default.png", (int)(98 * scale), (int)(98 * heightScale), false);
			if (lockBitmap != null)
				unlockIcon.setImageBitmap(lockBitmap);
			
			footer.addView(unlockIcon);
			
			// Added before the reward row and the circle so those draw over the footer.
			addView(layout);
			
			// A bottom row 90 units tall whose weighted empty middle pushes the two reward labels,
			// each 246 units wide, out to the edges under the end icons.
			LinearLayout rewardText = new LinearLayout(context);
			LayoutParams layoutRewardText = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(90*heightScale));
			layoutRewardText.gravity = Gravity.BOTTOM;
			rewardText.setLayoutParams(layoutRewardText);
			rewardText.setOrientation(LinearLayout.HORIZONTAL);
			
			leftRewardText = new TextView(context);
			LinearLayout.LayoutParams leftRewardTextLayout = new LinearLayout.LayoutParams((int)(246*scale), (int)(90*heightScale));
			leftRewardTextLayout.gravity = Gravity.CENTER;
			leftRewardText.setGravity(Gravity.CENTER);
			leftRewardText.setLayoutParams(leftRewardTextLayout);
			leftRewardText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			leftRewardText.setTextColor(Color.parseColor("#ffffff"));
			leftRewardText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * heightScale));
			
			TextView space = new TextView(context);
			LinearLayout.LayoutParams spaceLayout = new LinearLayout.LayoutParams(0, (int)(90*heightScale), 1);
			space.setLayoutParams(spaceLayout);
			
			rightRewardText = new TextView(context);
			LinearLayout.LayoutParams rightRewardTextLayout = new LinearLayout.LayoutParams((int)(246*scale), (int)(90*heightScale));
			rightRewardTextLayout.gravity = Gravity.CENTER;
			rightRewardText.setGravity(Gravity.CENTER);
			rightRewardText.setLayoutParams(rightRewardTextLayout);
			rightRewardText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			rightRewardText.setTextColor(Color.parseColor("#ffffff"));
			rightRewardText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * heightScale));
			
			rewardText.addView(leftRewardText);
			rewardText.addView(space);
			rewardText.addView(rightRewardText);
			
			addView(rewardText);
			
			
			// The circle starts centred; its bottom margin subtracts topOffset to match the
			// shortened footer.
			unlockCircle = new FrameLayout(context);
			LayoutParams unlockCircleLayout = new LayoutParams((int)(138*scale), (int)(138*scale));
			unlockCircleLayout.bottomMargin = (int)(68*heightScale) - topOffset;
			unlockCircleLayout.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
			unlockCircle.setLayoutParams(unlockCircleLayout);
			unlockCircle.setBackgroundDrawable(transparentCircleGradient);

			// Only sets the flags and returns false, so the event is not consumed here; when the
			// circle does not consume the DOWN either, it reaches this layout's onTouchEvent,
			// which does the dragging.
			unlockCircle.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						isSwiping = false;
						isBlocked = false;
						isGuideTouched = true;
						break;
					case MotionEvent.ACTION_UP:
						isSwiping = false;
						isBlocked = false;
						isGuideTouched = false;
						break;
					}
					return false;
				}
			});
			
			progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
			// A 108-unit ring inset by 15 on the top and left sits centred in the 138-unit circle
			// (15 + 108 + 15 = 138).
			LayoutParams progressLayout = new LayoutParams((int)(108*scale), (int)(108*scale));
			progressLayout.gravity = Gravity.TOP;
			progressLayout.topMargin = (int)(15*scale);
			progressLayout.leftMargin = (int)(15*scale);
			progressBar.setLayoutParams(progressLayout);
			
			progressBar.setProgressDrawable(ringProgressDrawable);
			
			progressBar.setMax(100);
			
			// Same size as the circle and centred, so the countdown number sits inside the ring.
			countdownText = new TextView(context);
			LayoutParams countDownLayout = new LayoutParams((int)(138*scale), (int)(138*scale));
			countdownText.setGravity(Gravity.CENTER);
			countdownText.setLayoutParams(countDownLayout);
			countdownText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			countdownText.setTextColor(Color.parseColor("#ffffff"));
			countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(48 * heightScale));
			
			unlockCircle.addView(progressBar);
			unlockCircle.addView(countdownText);
			
			addView(unlockCircle);
		} else {
			// Button layout. The footer holds, from left to right, leftButton, leftCaption, a
			// weighted title, rightCaption and rightButton, each lifted by bottomOffset.
			footer.setGravity(Gravity.CENTER_VERTICAL);
			footer.setLayoutParams(footerLayout);
			
			leftButton = new ImageView(context);
			LinearLayout.LayoutParams leftLayout = new LinearLayout.LayoutParams((int)(90*scale), (int)(90*scale));
			leftLayout.leftMargin = (int)(64*scale);
			leftLayout.bottomMargin = bottomOffset;
			leftButton.setLayoutParams(leftLayout);
			
			Bitmap leftBitmap = ImageLoader.loadBitmap(context, ImageLoader.Images.LEFT_BUTTON, (int)(90*scale), (int)(90*scale), false);
			if (leftBitmap != null)
				leftButton.setImageBitmap(leftBitmap);
			
			// Reports on every touch event the button receives, not only the press, and returns
			// false so the event keeps travelling to the parent.
			leftButton.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View touchedView, MotionEvent event) {
					if (listener != null)
						listener.onButtonTouch(true);
					return false;
				}
			});
			
			footer.addView(leftButton);
			
			leftCaption = new ImageView(context);
			LinearLayout.LayoutParams captionLayout = new LinearLayout.LayoutParams((int)(106*scale), (int)(26*heightScale));
			captionLayout.rightMargin = (int)(9*scale);
			captionLayout.bottomMargin = bottomOffset;
			leftCaption.setLayoutParams(captionLayout);
			
			Bitmap leftCaptionBitmap = ImageLoader.loadBitmap(context, ImageLoader.Images.LEFT_CAPTION, (int)(106*scale), (int)(26*heightScale), false);
			if (leftCaptionBitmap != null)
				leftCaption.setImageBitmap(leftCaptionBitmap);
			
			footer.addView(leftCaption);
			
			
			titleText = new TextView(context);
			// Width 0 with weight 1 makes the title take whatever space the buttons and captions
			// leave.
			LinearLayout.LayoutParams titleLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			titleLayout.bottomMargin = bottomOffset;
			titleText.setLayoutParams(titleLayout);
			titleText.setGravity(Gravity.CENTER);
			titleText.setTextColor(Color.parseColor("#ffffff"));
			
			// Falls back to the plain sans-serif face when the light variant cannot be created.
			Typeface titleFont = Typeface.create("sans-serif-light", Typeface.NORMAL);
			if (titleFont == null)
				titleFont = Typeface.SANS_SERIF;
			
			titleText.setTypeface(titleFont);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * heightScale));
			
			footer.addView(titleText);
			
			rightCaption = new ImageView(context);
			LinearLayout.LayoutParams rightCaptionLayout = new LinearLayout.LayoutParams((int)(106*scale), (int)(26*heightScale));
			rightCaptionLayout.bottomMargin = bottomOffset;
			rightCaptionLayout.leftMargin = (int)(9*scale);
			rightCaption.setLayoutParams(rightCaptionLayout);
			
			Bitmap rightCaptionBitmap = ImageLoader.loadBitmap(context, ImageLoader.Images.RIGHT_CAPTION, (int)(106*scale), (int)(26*heightScale), false);
			if (rightCaptionBitmap != null)
				rightCaption.setImageBitmap(rightCaptionBitmap);
			
			// Starts hidden; updateState shows one caption at a time depending on the side being
			// dragged.
			rightCaption.setVisibility(View.INVISIBLE);
			footer.addView(rightCaption);
			
			rightButton = new ImageView(context);
			LinearLayout.LayoutParams rightLayout = new LinearLayout.LayoutParams((int)(90*scale), (int)(90*scale));
			rightLayout.bottomMargin = bottomOffset;
			rightLayout.rightMargin = (int)(64*scale);	
			rightButton.setLayoutParams(rightLayout);
			
			// Starts with the download image for every locker type; updateGuide replaces it to
			// match the type.
			Bitmap rightBitmap = ImageLoader.loadBitmap(context, ImageLoader.Images.DOWNLOAD_BUTTON, (int)(90*scale), (int)(90*scale), false);
			if (rightBitmap != null)
				rightButton.setImageBitmap(rightBitmap);
			
			rightButton.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View touchedView, MotionEvent event) {
					if (listener != null)
						listener.onButtonTouch(false);
					return false;
				}
			});
			
			footer.addView(rightButton);
			
			// Both glows start hidden and are added before the footer, so the buttons draw over
			// them and the glow shows as a halo behind each button.
			leftRewardGlow = new LinearLayout(context);
			FrameLayout.LayoutParams leftRewardGlowLayout = new FrameLayout.LayoutParams((int)(90*scale), (int)(90*scale)); 
			leftRewardGlowLayout.gravity = Gravity.LEFT|Gravity.BOTTOM;
			leftRewardGlowLayout.leftMargin = (int)(64*scale);
			leftRewardGlowLayout.bottomMargin = (int)(60*heightScale) + bottomOffset;
			leftRewardGlow.setLayoutParams(leftRewardGlowLayout);

			leftRewardGlow.setVisibility(View.INVISIBLE);
			addView(leftRewardGlow);
			
			rightRewardGlow = new LinearLayout(context);
			FrameLayout.LayoutParams rightRewardGlowLayout = new FrameLayout.LayoutParams((int)(90*scale), (int)(90*scale)); 
			rightRewardGlowLayout.gravity = Gravity.RIGHT|Gravity.BOTTOM;
			rightRewardGlowLayout.rightMargin = (int)(64*scale);
			rightRewardGlowLayout.bottomMargin = (int)(60*heightScale) + bottomOffset;
			rightRewardGlow.setLayoutParams(rightRewardGlowLayout);
			rightRewardGlow.setVisibility(View.INVISIBLE); 
			addView(rightRewardGlow);
			
			// Full-size layer with right-bottom gravity that positions the hint toward the
			// right-hand side above the bottom edge.
			LinearLayout centerLayer = new LinearLayout(context);
			centerLayer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			centerLayer.setGravity(Gravity.RIGHT|Gravity.BOTTOM);
			centerLayer.setOrientation(LinearLayout.HORIZONTAL);
			
			hintText = new TextView(context);
			LinearLayout.LayoutParams layoutRewardHintLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Lifted by half of bottomOffset, unlike the other views, which use the whole offset.
			layoutRewardHintLayout.bottomMargin = (int)(70*heightScale) + bottomOffset/2;
			layoutRewardHintLayout.rightMargin = (int)(38*scale);
			hintText.setLayoutParams(layoutRewardHintLayout);
			hintText.setMinHeight((int)(90*heightScale));
			hintText.setMinWidth((int)(134*scale));
			hintText.setMaxWidth((int)(250*scale));
			hintText.setPadding((int)(15*scale), 0, (int)(15*scale), (int)(24*heightScale));
			hintText.setGravity(Gravity.CENTER);
			hintText.setId(4);
			
			centerLayer.addView(hintText);
			
			addView(centerLayer);
			
			// Footer added after the glows and the hint so it draws over them; the countdown views
			// added next draw over the footer.
			addView(layout);
			
			// A 144-unit ring background with a 132-unit progress bar centred in it, leaving 6
			// units of ring visible on each side.
			rightProgressContainer = new LinearLayout(context);
			LayoutParams rightProgressLayout = new FrameLayout.LayoutParams((int)(144*scale), (int)(144*scale));
			rightProgressLayout.gravity = Gravity.BOTTOM|Gravity.RIGHT;
			rightProgressLayout.rightMargin = (int)(54*scale);
			rightProgressLayout.bottomMargin = (int)(36*heightScale) + bottomOffset;
			rightProgressContainer.setLayoutParams(rightProgressLayout);
			rightProgressContainer.setOrientation(LinearLayout.VERTICAL);
			rightProgressContainer.setGravity(Gravity.CENTER);
			rightProgressContainer.setBackgroundDrawable(rightGradientRing);
			
			progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
			LinearLayout.LayoutParams rightProgressBarLayout = new LinearLayout.LayoutParams((int)(132*scale), (int)(132*scale));
			progressBar.setLayoutParams(rightProgressBarLayout);
			
			// A separate drawable with its own gradient colours and stroke; updateProgress in the
			// button layout never swaps it out.
			RingProgressDrawable rightProgressDrawable = new RingProgressDrawable();
			rightProgressDrawable.setColors(new int[] {0xffd26cc2, 0xfffd2d00});
			rightProgressDrawable.setStrokeWidth(10.0f);
			
			progressBar.setProgressDrawable(rightProgressDrawable);
			
			progressBar.setMax(100);
			
			rightProgressContainer.addView(progressBar);
			
			addView(rightProgressContainer);
			
			countdownText = new TextView(context);
			// Uses the same size and margins as rightProgressContainer, so the countdown text is
			// centred over the ring.
			LayoutParams countdownLayout = new FrameLayout.LayoutParams((int)(144*scale), (int)(144*scale));
			countdownLayout.gravity = Gravity.BOTTOM|Gravity.RIGHT;
			countdownLayout.rightMargin = (int)(54*scale);
			countdownLayout.bottomMargin = (int)(36*heightScale) + bottomOffset;
			
			countdownText.setLayoutParams(countdownLayout);
			countdownText.setGravity(Gravity.CENTER);
			countdownText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			countdownText.setTextColor(Color.parseColor("#000000"));
			
			addView(countdownText);
			
			rightPulseRing = new LinearLayout(context);
			LayoutParams rightPulseRingLayout = new LayoutParams((int)(190 * scale), (int)(190 * scale));
			rightPulseRingLayout.gravity = Gravity.RIGHT|Gravity.BOTTOM;
			rightPulseRingLayout.rightMargin = (int)(30*scale);
			rightPulseRingLayout.bottomMargin = (int)(12*heightScale) + bottomOffset;
			rightPulseRing.setLayoutParams(rightPulseRingLayout);
			rightPulseRing.setOrientation(LinearLayout.VERTICAL);
			rightPulseRing.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			rightPulseRing.setBackgroundDrawable(rightPulseGradient);
			
			rightCircleBackground = new LinearLayout(context);
			LayoutParams rightCircleBackgroundLayout = new LayoutParams((int)(144*scale), (int)(144*scale));
			rightCircleBackgroundLayout.gravity = Gravity.RIGHT|Gravity.BOTTOM;
			rightCircleBackgroundLayout.rightMargin = (int)(54*scale);
			rightCircleBackgroundLayout.bottomMargin = (int)(36*heightScale) + bottomOffset;
			rightCircleBackground.setLayoutParams(rightCircleBackgroundLayout);
			rightCircleBackground.setOrientation(LinearLayout.VERTICAL);
			rightCircleBackground.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			rightCircleBackground.setBackgroundDrawable(rightCircleGradient);
			
			// Icon inside the filled circle, filled in by updateGuide for lockerType 16.
			rightButtonIcon = new ImageView(context);
			LinearLayout.LayoutParams rightButtonIconLayout = new LinearLayout.LayoutParams((int)(90*scale), (int)(90*scale));
			rightButtonIcon.setLayoutParams(rightButtonIconLayout);
			rightCircleBackground.addView(rightButtonIcon);
			
			addView(rightPulseRing);
			addView(rightCircleBackground);
			
			// Pulse ring and circle stay gone until updateProgress receives mode 3.
			rightPulseRing.setVisibility(View.GONE);
			rightCircleBackground.setVisibility(View.GONE);
		}
		
		
        // Added after both layouts' views so it dims all of them; it starts at alpha 0 through
        // updateOverlayAlpha(sliderClosedMargin).
        overlay = new LinearLayout(context);
        overlay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        overlay.setBackgroundColor(Color.parseColor("#000000"));
        addView(overlay);
        updateOverlayAlpha(sliderClosedMargin);
		
		// The drawer starts at the closed margin and is added last, so it draws above the overlay
		// and everything else.
		slider = new DrawerUILayout(context, appList, newsItems, this, activity);
		FrameLayout.LayoutParams sliderLayout = new FrameLayout.LayoutParams(sliderWidth, FrameLayout.LayoutParams.MATCH_PARENT);
		sliderLayout.gravity = Gravity.TOP;
		sliderLayout.leftMargin = sliderClosedMargin;
		
		slider.setLayoutParams(sliderLayout);
		
		addView(slider);
		
		// Looked up only after the drawer has been built, since the arrow is one of its children.
		arrowIcon = slider.findViewById(0);
		
		// Any DOWN or MOVE inside the drawer marks a drawer drag and UP ends it; returning false
		// lets the drawer handle the event itself, and whatever it leaves unconsumed goes up to
		// onTouchEvent.
		slider.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isSwiping = true;
                    isGuideTouched = false;
                    isBlocked = false;
					break;
				case MotionEvent.ACTION_UP:
					isSwiping = false;
                    isGuideTouched = false;
                    isBlocked = false;
					break;
				default:
					break;
				}
				
				return false;
			}
		});
		
		// Applies the locker type to the freshly created buttons or icons.
		setType(lockerType);
        
        if (layoutMode == 0 || layoutMode == 2) {
            updateGuide(0);
        } else {
            if (layoutMode == 1 || layoutMode == 3) {
                updateButtons(false, false);
            }
        }
        // getWidth is still 0 while building, so the measured width is read after the first layout
        // pass; a width of 0 keeps the value passed to the constructor.
        post(new Runnable() {
				@Override
				public void run() {
					try {
						int width = getWidth();
						Logger.log(context, logTag, "lockerUILayoutWidth : " + width, 2);
						if(width > 0)
							viewWidth = width;
					} catch (Exception e) {
					}
				}
			});
        
		slider.setFocusable(true);
		slider.setFocusableInTouchMode(true);
	}
	

    /**
     * Calls enableLockerTouch on the drawer only while it is open.
     */
    public void startGuide() {
        if (slider != null && isSliderOpen) {
            slider.enableLockerTouch();
        }
    }
	
    
    /**
     * Stores the type and refreshes the images at once: updateGuide(0) for the button layout, or
     * both icons reset for layoutMode 1 and 3.
     */
    public void setType(int type) {
    	lockerType = type;
        if (layoutMode == 0 || layoutMode == 2) {
            updateGuide(0);
        } else {
            if (layoutMode == 1 || layoutMode == 3) {
                updateButtons(false, false);
            }
        }
    }
    
	/**
	 * mode 0 resets the countdown, 1 shows remaining time, 3 shows the finished state, 4 hides the
	 * countdown and 5 shows an empty countdown; any other value only updates currentMode. duration
	 * and time are in milliseconds and are read only by mode 1.
	 */
	public void updateProgress(int mode, int duration, int time) {
		try {
			// Stored before the switch so updateState, called from mode 3 below, already sees the
			// new mode.
			currentMode = mode;
			switch (mode) {
			case 0:
				if (layoutMode == 0 || layoutMode == 2) {
					rightProgressContainer.setVisibility(View.VISIBLE);
					countdownText.setVisibility(View.VISIBLE);
					hintText.setVisibility(View.INVISIBLE);
					rightPulseRing.setVisibility(View.INVISIBLE);
					rightCircleBackground.setVisibility(View.INVISIBLE);
					rightPulseRing.clearAnimation();
					progressBar.setMax(100);
					progressBar.setProgress(0);
				} else {
					// In the circle layout a reset swaps in the wide ring and empties it.
					progressBar.setProgressDrawable(normalProgressDrawable);
					progressBar.setMax(100);
					progressBar.setProgress(0);
				}
				isCounting = false;
				break;
                
			case 1:
				// Whole seconds left, truncated: duration 15000 and time 4200 give 10, shown as
				// "10s'" in the button layout and "10" in the circle layout, while the bar is
				// filled to 4200 out of 15000.
				int remainSeconds = (duration-time)/1000;
				
				if (layoutMode == 0 || layoutMode == 2) {
					// When less than a second remains, the visibility changes are skipped and the
					// views keep their current state.
					if (remainSeconds != 0) { 
						rightProgressContainer.setVisibility(View.VISIBLE);
						countdownText.setVisibility(View.VISIBLE);
						rightPulseRing.setVisibility(View.INVISIBLE);
						rightCircleBackground.setVisibility(View.INVISIBLE);
						rightPulseRing.clearAnimation();
						hintText.setVisibility(View.INVISIBLE);
					}
					
					// A zero duration leaves the text and the bar unchanged in the button layout;
					// in the circle layout it only swaps to the thin ring.
					if (duration != 0) {
						countdownText.setText(remainSeconds+"s'");
						progressBar.setMax(duration);
						progressBar.setProgress(time);
					}
				} else {
					if (duration != 0) {
						progressBar.setProgressDrawable(normalProgressDrawable);
						countdownText.setText(remainSeconds+"");
						progressBar.setMax(duration);
						progressBar.setProgress(time);
					} else {
						progressBar.setProgressDrawable(ringProgressDrawable);
					}
				}
				
				break;
                
			case 3:
				if (layoutMode == 0 || layoutMode == 2) {
					rightProgressContainer.setVisibility(View.INVISIBLE);
					countdownText.setVisibility(View.INVISIBLE);
					rightPulseRing.setVisibility(View.VISIBLE);
					rightCircleBackground.setVisibility(View.VISIBLE);
					
					rightPulseRing.clearAnimation();
					// The pulse fades from full to 30% opacity over one second and back, repeating
					// until another mode clears the animation.
					Animation ani = new AlphaAnimation(1, 0.3f);
					ani.setDuration(1000);
					ani.setInterpolator(new LinearInterpolator());
					ani.setRepeatCount(Animation.INFINITE);
					ani.setRepeatMode(Animation.REVERSE);
					rightPulseRing.startAnimation(ani);
					
					// Passing 0 as the amount overwrites the stored rewardAmount with 0, while the
					// empty name keeps rewardName; the false side argument writes the right-side
					// hint into the title.
					updateState(false, false, false, 0, 0L, "");
				} else {
					progressBar.setProgressDrawable(ringProgressDrawable);
					countdownText.setText("");
					progressBar.setMax(100);
					// In the circle layout a finished countdown shows a full thin ring with no
					// text.
					progressBar.setProgress(100);
					updateButtons(false, false);
					unlockCircle.setVisibility(View.VISIBLE);
				}
				
				isCounting = true;
				break;
                
			case 4:
				if (layoutMode == 0 || layoutMode == 2) {
					rightProgressContainer.setVisibility(View.INVISIBLE);
					countdownText.setVisibility(View.INVISIBLE);
					rightPulseRing.setVisibility(View.INVISIBLE);
					rightCircleBackground.setVisibility(View.INVISIBLE);
					rightPulseRing.clearAnimation();
					countdownText.setText("");
				} else {
					progressBar.setProgressDrawable(ringProgressDrawable);
					countdownText.setText("");
					progressBar.setMax(100);
					progressBar.setProgress(100);
				}
				break;
                
			case 5:
				if (layoutMode == 0 || layoutMode == 2) {
					rightProgressContainer.setVisibility(View.VISIBLE);
					countdownText.setVisibility(View.VISIBLE);
					hintText.setVisibility(View.INVISIBLE);
					
					rightPulseRing.setVisibility(View.INVISIBLE);
					rightCircleBackground.setVisibility(View.INVISIBLE);
					rightPulseRing.clearAnimation();
					
					progressBar.setMax(100);
					progressBar.setProgress(0);
					
					// Clears isCounting and shows a zero countdown on an empty ring in the button
					// layout.
					isCounting = false;
					countdownText.setText("0s'");

				} else {
					progressBar.setProgressDrawable(ringProgressDrawable);
					
					countdownText.setText("");
					
					progressBar.setMax(100);
					progressBar.setProgress(100);
				}
				
				break;
			}
		} catch (Exception e) {
		}
	}
	
    /**
     * Circle layout only, since it writes leftRewardText and rightRewardText. Once rewarded, only
     * the left label changes, to an action text chosen by ad type, and the right label keeps its
     * text. Otherwise the left label shows the positive reward or an action text for the locker
     * type, and the right label shows its reward or the unlock text.
     */
    public void setRewardText(long rightReward, String rightRewardUnit, long leftReward, String leftRewardUnit, boolean isRewarded) {
    	try {
    		if (isRewarded) {
    			Contents contents = activity.getContents(PlusLockActivity.ON_SCREEN);
    			if (contents != null && contents.getAdInfo() != null && contents.getAdInfo().getAdType() == 1) {
    				leftRewardText.setText(strings.downloadActionText);
    			} else {
    				leftRewardText.setText(strings.webActionText);
    			}
	        } else {
	        	if (leftReward > 0) {
	        		// Units longer than two characters move to a new line: reward 50 with unit
	        		// "points" gives "+50\npoints", with unit "P" it gives "+50P".
	        		if (leftRewardUnit != null && leftRewardUnit.length() > 2) {
	        			leftRewardUnit = "\n" + leftRewardUnit;
	        		}
	        		// For type 16 the reward is shown only while isExistData does not find the ad
	        		// key in the stored list; once it does, the label switches to the download or
	        		// web action text by ad type.
	        		if (lockerType == 16) {
	        			if (activity != null) {
	        				Contents contents = activity.getContents(PlusLockActivity.ON_SCREEN);
	        				String videoAdKey = "";
	        				if (contents != null && contents.getAdInfo() != null) {
	        					videoAdKey = contents.getAdInfo().getAdKey();
	        				}
	        				if (!PlusLockCore.getInstance(context).isExistData(context, "pluslock_already_complete_video_list", videoAdKey)) {
	        					leftRewardText.setText("+" + leftReward + leftRewardUnit);
	        				} else if (contents != null && contents.getAdInfo() != null && contents.getAdInfo().getAdType() == 1) {
	        					leftRewardText.setText(strings.downloadActionText);
	        				} else {
	        					leftRewardText.setText(strings.webActionText);
	        				}
	        			} else {
	        				leftRewardText.setText("+" + leftReward + leftRewardUnit);
	        			}
	        		} else {
	        			leftRewardText.setText("+" + leftReward + leftRewardUnit);
	        		}
	        	} else if (lockerType == 0 || lockerType == 1) {
	        		leftRewardText.setText(strings.webActionText);
	        	} else if (lockerType == 2) {
	        		leftRewardText.setText(strings.signActionText);
	        	} else if (lockerType == 6 || lockerType == 7 || lockerType == 12) {
	        		leftRewardText.setText(strings.downloadActionText);
	        	} else if (lockerType == 16) {
	        		if (activity != null) {
	        			Contents contents = activity.getContents(PlusLockActivity.ON_SCREEN);
	        			String videoAdKey = "";
	        			if (contents != null && contents.getAdInfo() != null) {
	        				videoAdKey = contents.getAdInfo().getAdKey();
	        			}
	        			if (!PlusLockCore.getInstance(context).isExistData(context, "pluslock_already_complete_video_list", videoAdKey)) {
	        				leftRewardText.setText(strings.videoActionText);
	        			} else if (contents != null && contents.getAdInfo() != null && contents.getAdInfo().getAdType() == 1) {
	        				leftRewardText.setText(strings.downloadActionText);
	        			} else {
	        				leftRewardText.setText(strings.webActionText);
	        			}
	        		} else {
	        			leftRewardText.setText(strings.videoActionText);
	        		}
	        	} else {
	        		leftRewardText.setText(strings.webActionText);
	        	}
	            
	    	    // A reward of 0 or less shows the unlock text instead of a number.
	    	    if (rightReward > 0) {
	    			rightRewardText.setText("+" + rightReward + rightRewardUnit);
	    	    } else {
	    	    	rightRewardText.setText(strings.unlockText);
	    	    }
	        }
    	} catch (Exception e) {
    	}
    }
    
	/**
	 * Moves the drawer to the closed margin: animated from the open margin over 250 ms when
	 * startAnimation is true, otherwise at once with the overlay cleared. The animated path
	 * reports onDrawerClosed from its final frame, while the immediate one does not.
	 */
	public void showSlider(boolean startAnimation) { 
		try {
            arrowIcon.setVisibility(View.VISIBLE);
			if (startAnimation) {
				// The animation always starts from the open margin, not from sliderOffset, so it
				// travels the full closed-minus-open distance, 556 at scale 1.0.
				final int travelDistance = sliderClosedMargin - sliderOpenMargin;
				Animation slideAnimation = new Animation() {
					
					@Override
					protected void applyTransformation(float interpolatedTime, Transformation t) {
						FrameLayout.LayoutParams sliderParams = new FrameLayout.LayoutParams(sliderWidth, LayoutParams.MATCH_PARENT);
						sliderParams.gravity = Gravity.TOP;
						sliderParams.leftMargin = sliderOpenMargin + ((int) (travelDistance * interpolatedTime));
						slider.setLayoutParams(sliderParams);
						
						isSliderOpen = false;
						
						if (interpolatedTime == 1.f) {
							if (listener != null)
								listener.onDrawerClosed();
						}
						
						updateOverlayAlpha(sliderOpenMargin + ((int) (travelDistance * interpolatedTime)));
					}
					
					@Override
					public boolean willChangeBounds() {
						return true;
					}
				};
				
				slider.clearAnimation();
				slideAnimation.setDuration(250);
				slider.startAnimation(slideAnimation);
			} else {
                updateOverlayAlpha(sliderClosedMargin);
				FrameLayout.LayoutParams sliderParams = new FrameLayout.LayoutParams(sliderWidth, LayoutParams.MATCH_PARENT);
				sliderParams.gravity = Gravity.TOP;
				sliderParams.leftMargin = sliderClosedMargin;
				slider.setLayoutParams(sliderParams);
                isSliderOpen = false;
			}
		} catch (Exception e) {
		}
	}
		
	/**
	 * Button layout only. It picks the side whose glow, caption and title to show, sizes the glow
	 * from the drag distance, and stores the reward used in the left-side title. An amount of -1
	 * or an empty name leaves the stored value as it is.
	 */
	public void updateState(boolean isLeftSide, boolean showGlow, boolean highlightButton, float distance, long rAmount, String rName) {
		try {
		    if (rAmount != -1) {
		        rewardAmount = rAmount;
		    }
		    if (rName != null && rName.length() > 0) {
		        rewardName = rName;
		    }
			if (layoutMode == 0 || layoutMode == 2) {
				if (isLeftSide) {
					if (showGlow) {
						// The glow grows with the drag distance up to 90 units. The margins
						// subtract half the size, keeping its centre fixed at 109 = 64 + 90/2 from
						// the side edge and 105 = 60 + 90/2 above the bottom, which is the centre
						// of the button it sits behind.
						int size = (int) Math.abs(distance);
						if (size > (int)(scale * 90))
							size = (int)(scale * 90);
						LayoutParams params = new LayoutParams(size, size);
						params.gravity = Gravity.LEFT | Gravity.BOTTOM;
						params.leftMargin = (int)(109*scale) - size/2;
						params.bottomMargin = (int)(105*heightScale) + bottomOffset - size/2;
						
						leftRewardGlow.setLayoutParams(params);
						leftRewardGlow.setVisibility(View.VISIBLE);
						rightRewardGlow.setVisibility(View.INVISIBLE);
						leftRewardGlow.setBackgroundDrawable(rewardGlowGradient);
						// highlightButton tints the matching button through updateGuide; otherwise
						// the buttons are shown plain.
						if (highlightButton) {
							updateGuide(1);
						} else {
							updateGuide(0);
						}
					} else {
						leftRewardGlow.setVisibility(View.INVISIBLE);
						rightRewardGlow.setVisibility(View.INVISIBLE);
						updateGuide(0);
					}

					leftCaption.setVisibility(View.VISIBLE);
					rightCaption.setVisibility(View.INVISIBLE);
					// A stored reward adds a first line, e.g. amount 100 and name "P" give "+100
					// P" above the unlock hint.
					if (rewardAmount > 0) {
						titleText.setText("+"+rewardAmount+" "+rewardName+"\n"+strings.unlockHintText);
					} else {
						titleText.setText(strings.unlockHintText);
					}
						
				} else {
					if (showGlow) {
						int size = (int) Math.abs(distance);
						if (size > (int)(scale * 90))
							size = (int)(scale * 90);
						LayoutParams params = new LayoutParams(size, size);
						params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
						params.rightMargin = (int)(109*scale) - size/2;
						params.bottomMargin = (int)(105*heightScale) + bottomOffset - size/2;

						rightRewardGlow.setLayoutParams(params);
						leftRewardGlow.setVisibility(View.INVISIBLE);
						rightRewardGlow.setVisibility(View.VISIBLE);
						
						rightRewardGlow.setBackgroundDrawable(rewardGlowGradient);
						if (highlightButton) {
							updateGuide(2);
						} else {
							updateGuide(0);
						}
					} else {
						leftRewardGlow.setVisibility(View.INVISIBLE);
						rightRewardGlow.setVisibility(View.INVISIBLE);
						updateGuide(0);
					}
					
					leftCaption.setVisibility(View.INVISIBLE);
					rightCaption.setVisibility(View.VISIBLE);
					
					// The right-side title follows the locker type; types 2 and 12 and any
					// unlisted type share the default hint.
					if (lockerType == 0 || lockerType == 1) {
						titleText.setText(strings.webHintText);
					} else if (lockerType == 2) {
						titleText.setText(strings.defaultHintText);
					} else if (lockerType == 6 || lockerType == 7) {
						titleText.setText(strings.downloadHintText);
					} else if (lockerType == 16) {
				        // For type 16 the hint stays the video text until the countdown has
				        // finished (mode 3), then follows the ad type.
				        if (isCounting || currentMode == 3) {
				            if (activity != null) {
								Contents contents = activity.getContents(PlusLockActivity.ON_SCREEN);
				                if (contents != null && contents.getAdInfo() != null && contents.getAdInfo().getAdType() == 1) {
				                    titleText.setText(strings.downloadHintText);
                                } else {
                                	titleText.setText(strings.webHintText);
                                }
				            } else {
				            	titleText.setText(strings.webHintText);
				            }
				        } else {
				        	titleText.setText(strings.videoHintText);
				        }
					} else if (lockerType == 12) {
						titleText.setText(strings.defaultHintText);
					} else {
						titleText.setText(strings.defaultHintText);
					}
				}
			}
		} catch (Exception e) {
		}
	}
    
	/**
	 * Clears both drag flags and asks the drawer to clear its icon cache, if the drawer exists.
	 */
	public void reset() {
		isSwiping = false;
		isBlocked = false;
		if(slider != null)
			slider.clearIconCache();
	}
	
	/**
	 * Circle layout only: resets both icons and shows the circle back in the centre.
	 */
	public void showProgress() {
		if (layoutMode == 1 || layoutMode == 3) {
			updateButtons(false, false);
			setCircleLayout(0, true);
            if(unlockCircle != null)
                unlockCircle.setVisibility(View.VISIBLE);
		}
	}
    
    /**
     * Calls disableLockerTouch on the drawer only while it is open.
     */
    public void stopGuide() {
        try {
            if (slider != null) {
                if (isSliderOpen)
                slider.disableLockerTouch();
            }
        } catch (Exception e) {
        }
    }
	
	/**
	 * Handles the drawer drag and the circle drag, which the child listeners flag. Returning false
	 * before anything is flagged makes the view skip the rest of that gesture, while returning
	 * true at the end keeps the MOVE and UP events coming here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			if (isSwiping == false && isGuideTouched == false) {
				return false;
			}
			
			if (isTouchDisabled) {
				return false;
			}
			
			if (isBlocked)
				return false;
			
			// Raw screen x clamped between the open and closed margins; with scale 1.0 a touch at
			// x=700 counts as 694 and one at x=100 as 138.
			touchX = ev.getRawX();
			
			if (touchX > sliderClosedMargin)
				touchX = sliderClosedMargin;
			
			if (touchX < sliderOpenMargin)
				touchX = sliderOpenMargin;
			
			if (isSwiping) {
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					swipeStartX = touchX;
					swipeDelta = 0.f;
				} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
					// The drawer follows the finger from its resting margin: closed at 694, a drag
					// from 690 to 500 gives a delta of -190 and a margin of 504, clamped to the
					// open and closed limits.
					swipeDelta = touchX - swipeStartX;
					FrameLayout.LayoutParams sliderParams = new FrameLayout.LayoutParams(sliderWidth , LayoutParams.MATCH_PARENT);
					sliderParams.gravity = Gravity.TOP;
					int newLayoutMargin;
					if (isSliderOpen)
						newLayoutMargin = sliderOpenMargin + (int) swipeDelta;
					else
						newLayoutMargin = sliderClosedMargin + (int) swipeDelta;
					
					if (newLayoutMargin < sliderOpenMargin)
						newLayoutMargin = sliderOpenMargin;
					else if (newLayoutMargin > sliderClosedMargin)
						newLayoutMargin = sliderClosedMargin;
					
					sliderParams.leftMargin = newLayoutMargin;
					slider.setLayoutParams(sliderParams);
					
					// Saved so animateSlider can continue from this point when the finger lifts.
					sliderOffset = newLayoutMargin;
					
					updateOverlayAlpha(newLayoutMargin);
					
				} else if (ev.getAction() == MotionEvent.ACTION_UP) {
					// A release without movement leaves the drawer where it is. Otherwise the
					// drawer opens when the clamped x is at or left of 540 units, e.g. 540 at
					// scale 1.0, and closes beyond that.
					if (swipeDelta != 0.f) {
						if (touchX <= ((int)(540 * scale))) {
							animateSlider(true);
						} else {
							animateSlider(false);
						}
					}
					
					isSwiping = false;
                    isGuideTouched = false;
                    isBlocked = false;
				}
			} else if(isGuideTouched) {
				// A fresh press on the circle resets both icons and restarts both guide animations
				// in the centre state.
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					updateButtons(false, false);
					leftGuide.setBackgroundDrawable(leftGuideFrames);
					rightGuide.setBackgroundDrawable(rightGuideFrames);
					leftGuideFrames.start();
					rightGuideFrames.start();
					currentState = stateCenter;
                } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    // The circle's left edge is the touch x minus 75 units. With scale 1.0 and a
                    // width of 720, a left of 200 or less snaps it to 54 in the left state, 420 or
                    // more puts it at 528 in the right state, and anything between follows the
                    // finger.
                    int left = (int) ev.getX()-(int)(75*scale);
                    if (left <= (int)(200*scale)) {
                        left = (int)(54*scale);
                        // The circle hides at either end so only the highlighted end icon shows.
                        unlockCircle.setVisibility(View.GONE);
                        if (currentState!=stateLeft) {
                            updateButtons(true, false);
                            currentState = stateLeft;
                            leftGuideFrames.stop();
                            rightGuideFrames.stop();
                            
                            // One still frame replaces the looping animation to point at the
                            // chosen side.
                            leftGuide.setBackgroundDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/img_left_guide_04.png", (int)(78 * scale), (int)(43 * heightScale), false)));
                            rightGuide.setBackgroundDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/img_right_guide_default.png", (int)(78 * scale), (int)(43 * heightScale), false)));
                        }
                    } else if (left >= viewWidth-(int)(300*scale)) {
                        left = viewWidth - (int)(192*scale);
                        unlockCircle.setVisibility(View.GONE);
                        if (currentState!=stateRight) {
                            updateButtons(false, true);
                            currentState = stateRight;
                            leftGuideFrames.stop();
                            rightGuideFrames.stop();
                            leftGuide.setBackgroundDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/img_left_guide_default.png", (int)(78 * scale), (int)(43 * heightScale), false)));
                            rightGuide.setBackgroundDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/img_right_guide_04.png", (int)(78 * scale), (int)(43 * heightScale), false)));
                        }
                    } else {
                        unlockCircle.setVisibility(View.VISIBLE);
                        if (currentState!=stateCenter) {
                            updateButtons(false, false);
                            currentState = stateCenter;
                            leftGuide.setBackgroundDrawable(leftGuideFrames);
                            rightGuide.setBackgroundDrawable(rightGuideFrames);
                            leftGuideFrames.start();
                            rightGuideFrames.start();
                        }
                    } 
                    // Runs for all three zones, so the circle always moves to the computed or
                    // snapped position.
                    setCircleLayout(left, false);
                } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                    // Uses the same 75-unit shift and thresholds as the move branch to decide the
                    // outcome from the release point.
                    int left = (int) ev.getX();
                    leftGuideFrames.stop();
                    rightGuideFrames.stop();
                    leftGuide.setBackgroundDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/img_left_guide_default.png", (int)(98 * scale), (int)(98 * heightScale), false)));
                    rightGuide.setBackgroundDrawable(new BitmapDrawable(ImageLoader.loadBitmap(context, "igaworks/pluslock/res/img_right_guide_default.png", (int)(98 * scale), (int)(98 * heightScale), false)));
                    left -= (int)(75*scale);
                    isGuideTouched = false;
                    // A release in the middle zone, not in the left or right state, snaps the
                    // circle back to the centre. The right zone or state reports onUnlockSelected,
                    // and the left zone or state reports onActionSelected. The state test means
                    // the last zone reached during the move decides when the release point sits on
                    // a boundary.
                    if (left > (int)(200*scale) && currentState!=stateLeft) {
                        if (left < viewWidth-(int)(300*scale) && currentState!=stateRight) {
                            updateButtons(false, false);
                            unlockCircle.setVisibility(View.VISIBLE);
                            setCircleLayout(0, true);
                        } else {
                            try {
                                if (listener != null) 
                                    listener.onUnlockSelected();
                                updateButtons(false, true);
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        try {
                            if (listener != null) 
                                listener.onActionSelected();
                            updateButtons(true, false);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
		// Consumes every event that got past the checks above, so this layout keeps receiving the
		// rest of the gesture.
		return true;
	}
}
