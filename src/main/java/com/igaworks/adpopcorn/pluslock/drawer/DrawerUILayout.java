/*
 * Builds the lock screen's side drawer entirely in code: a handle image, then a black column with
 * the host app's icon and label, a reward point readout, a list of news titles, a row of five
 * favorite-app slots and, when the offerwall class loads, an offerwall banner. The constructor
 * fixes the scale factors and offerwall availability and loads the saved favorite packages before
 * building any view, because slot contents, list height and row count all depend on them. Favorite
 * icons load on worker threads through a shared weak cache and are posted back to the main thread.
 * List touches are forwarded to the LockerUILayout so the locker can still be swiped over the
 * list. The point text is filled later by an asynchronous history callback.
 */
package com.igaworks.adpopcorn.pluslock.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.igaworks.adpopcorn.IgawAdpopcorn;
import com.igaworks.adpopcorn.IgawAdpopcornExtension;
import com.igaworks.adpopcorn.pluslock.IgawPlusLock;
import com.igaworks.adpopcorn.pluslock.activity.PlusLockActivity;
import com.igaworks.adpopcorn.pluslock.core.ImageLoader;
import com.igaworks.adpopcorn.pluslock.core.PlusLockCore;
import com.igaworks.adpopcorn.pluslock.dialog.AppPickerDialog;
import com.igaworks.adpopcorn.pluslock.model.NewsItem;
import com.igaworks.adpopcorn.pluslock.model.RewardHistoryModel;
import com.igaworks.adpopcorn.pluslock.net.IPlusLockRewardHistoryCallback;
import com.igaworks.adpopcorn.pluslock.util.LaunchPolicy;
import com.igaworks.adpopcorn.pluslock.util.Logger;
import com.igaworks.adpopcorn.pluslock.util.PlusLockConfig;
import com.igaworks.adpopcorn.pluslock.util.ScreenUtil;
import com.igaworks.adpopcorn.pluslock.rounded.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class DrawerUILayout extends LinearLayout {
	
	// ViewComponents
	private TextView pointView;
	private TextView unitView;
	private LinearLayout appRow;
	private ListView newsList;
	private AppPickerDialog appPickerDialog;
    private final String TAG = "DrawerUILayout";
    /**
     * Maps package name to icon bitmap. Weak keys let an entry drop once its key string is no
     * longer referenced elsewhere. The map is synchronized because every BitmapLoaderThread reads
     * and writes it.
     */
    private Map iconCache = Collections.synchronizedMap(new WeakHashMap());
    /**
     * Only used with Class.forName in the constructor to test whether the offerwall class can be
     * loaded.
     */
    private final String OFFERWALL_CLASS_NAME = "com.igaworks.adpopcorn.IgawAdpopcorn";
    private NewsAdapter newsAdapter;
	// Objects
	private ArrayList appList, newsItems, favoriteApps;
	/**
	 * Must be an Activity, because the constructor casts it for ScreenUtil.init.
	 */
	private Context context;
	private PlusLockActivity lockActivity;
	private LockerUILayout lockerView;
	private PlusLockConfig textConfig;
	
	// Values
	private double widthScale, heightScale;
	/**
	 * Decides three things in buildLayout and the adapter: whether the banner is added, the news
	 * list height (578 or 698 scaled) and the row count (6 or 7).
	 */
	private boolean isOfferwallAvailable = false;
	
	
	/**
	 * Order matters here. Scales come first, then texts, then the offerwall flag, then favorites,
	 * then the views, because buildLayout and createSlotView read all of them. A non-Activity
	 * context fails at the cast below. lockerView and activity may be null, since every use checks
	 * them.
	 */
	public DrawerUILayout(Context context, ArrayList appList, ArrayList newsItems, LockerUILayout lockerView, PlusLockActivity activity) {
		super(context);
		
		this.context = context;
		this.appList = appList;
		this.newsItems = newsItems;
		this.lockerView = lockerView;
		this.lockActivity = activity;
		
		//  setScale
		ScreenUtil.init((Activity)context);
		widthScale = ScreenUtil.getWidthScale();
		heightScale = ScreenUtil.getHeightScale();
		
		setOrientation(HORIZONTAL);
		textConfig = PlusLockConfig.getInstance(context);
		// Texts must be loaded before buildLayout reads drawerPointTitle and drawerOfferwallText.
		textConfig.loadTexts();
		isOfferwallAvailable = false;
		// The flag turns true only if both the class lookup and the call succeed. A missing class
		// throws ClassNotFoundException, which the last catch handles. NoClassDefFoundError and
		// NoSuchMethodError are Errors, not Exceptions, so they need their own catches for link
		// failures in useFlagShowWhenLocked.
		try {
            Class.forName(OFFERWALL_CLASS_NAME);
            IgawAdpopcornExtension.useFlagShowWhenLocked(context, true);
            isOfferwallAvailable = true;
        }
        catch (NoClassDefFoundError e) {
            isOfferwallAvailable = false;
        }
        catch (NoSuchMethodError e) {
            isOfferwallAvailable = false;
        }
        catch (Exception e) {
            isOfferwallAvailable = false;
        }
		
		loadFavoriteApps();
		buildLayout();
	}
	
	/**
	 * Slot i shows the favorite at index i if the list is that long, otherwise an add button. For
	 * example, with two favorites, slots 0 and 1 launch apps and slots 2 to 4 open the picker.
	 * Slots 0 to 3 get a right margin and slot 4 gets none, so gaps fall only between the five
	 * icons.
	 */
	private View createSlotView(int slotNumber) {
		View slot = null;
        if (favoriteApps != null && slotNumber < favoriteApps.size()) {
            // Set icon view
        	RoundedImageView imgAppIcon = new RoundedImageView(context, (float)(10 * widthScale));
            LayoutParams iconParams = new LayoutParams((int)(67 * widthScale), (int)(67 * widthScale));
            iconParams.gravity = Gravity.CENTER;
            if (slotNumber < 4) {
                iconParams.rightMargin = (int)(35 * widthScale);
            }
            imgAppIcon.setLayoutParams(iconParams);
            // The tag stores the slot index, not the package name. The click handler therefore
            // reads favoriteApps at click time.
            imgAppIcon.setTag(slotNumber);
            imgAppIcon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        int iTag = (Integer)v.getTag();
                        // If the package has no launch intent, the following call throws and the
                        // catch swallows it, so the tap does nothing.
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage((String)favoriteApps.get(iTag));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The icon arrives asynchronously. Until the worker posts the bitmap, the rounded view
            // shows nothing.
            new BitmapLoaderThread((String)favoriteApps.get(slotNumber), imgAppIcon).start();
            slot = imgAppIcon;
        } else {
            // Set default icon view            
            ImageView imgIconDefault = new ImageView(context);
            LayoutParams iconParams = new LayoutParams((int)(67 * widthScale), (int)(67 * widthScale));
            iconParams.gravity = Gravity.CENTER;
            if (slotNumber < 4) {
                iconParams.rightMargin = (int)(35 * widthScale);
            }
            
            imgIconDefault.setLayoutParams(iconParams);     
            
            // A null bitmap from the asset loader leaves the add button without an image, but it
            // still responds to taps.
            Bitmap bmpAppIcon = ImageLoader.loadBitmap(context,"igaworks/pluslock/res/btn_add.png", (int)(67 * widthScale), (int)(67 * widthScale), false);
            if (bmpAppIcon != null) {
                imgIconDefault.setImageBitmap(bmpAppIcon);
            }
            imgIconDefault.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A picker that is still showing is dismissed before a new one is made, so
                    // taps on several add slots don't stack dialogs.
                    if (appPickerDialog != null) {
                        if (appPickerDialog.isShowing()) {
                            appPickerDialog.dismiss();
                            appPickerDialog = null;
                        }                        
                    }
                    // The picker gets this drawer, the full app list and the live favoriteApps
                    // list.
                    appPickerDialog = new AppPickerDialog(context, DrawerUILayout.this, appList, favoriteApps, android.R.style.Theme_Translucent_NoTitleBar);
                    appPickerDialog.show();
                }
            });
            slot = imgIconDefault;
        }         
        return slot;
    }
    
    /**
     * getPackageInfo throws for an unknown package. Any exception is mapped to false, so
     * unreadable packages count as uninstalled.
     */
    private boolean isAppInstalled(String appPackageName) {
        try {
            context.getPackageManager().getPackageInfo(appPackageName, 0);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }
    
    /**
     * The stored value is a JSON object whose keys are package names. Its values are never read.
     * Installed packages are appended to favoriteApps, and the constructor calls this once on a
     * fresh list. A missing or empty string leaves the list empty. A parse error is swallowed,
     * leaving whatever was added before it.
     */
    private void loadFavoriteApps() {
        try {

            if (favoriteApps == null) {
            	favoriteApps = new ArrayList();
            }

            ArrayList uninstalledApps = new ArrayList();
            
            String jsonStr = PlusLockCore.getInstance(context).loadStringData(context,"pluslock_favorite_app_info_list", "");
            if (jsonStr != null && jsonStr.length() > 0) {
            	JSONObject jsonObj = new JSONObject(jsonStr);
                if (jsonObj != null) {
                    Iterator i = jsonObj.keys();
                    while (i.hasNext()) {
                        String appPackageName = (String)i.next();
                        if (isAppInstalled(appPackageName)) {
                            favoriteApps.add(appPackageName);
                        }
                        else {
                        	uninstalledApps.add(appPackageName);
                        }
                    }
                    // Keys are removed only after the loop, so the keys() iterator is not changed
                    // while being walked. The pruned object is then saved back, so uninstalled
                    // packages are not checked again on the next load.
                    for (int k=0; k < uninstalledApps.size(); k++) {
                        jsonObj.remove((String)uninstalledApps.get(k));
                    }
                    
                    // Save the list without uninstalled apps
                    PlusLockCore.getInstance(context).saveStringData(context,"pluslock_favorite_app_info_list", jsonObj.toString());
                }
            }
        }
        catch (Exception e) {
        }
    }
	
	/**
	 * This horizontal layout holds the handle and a container that takes the remaining width. The
	 * container stacks the title (148), a 2px divider, the point area (248), the news list (578 or
	 * 698), the app row, an optional 120 banner and a filler, all scaled. Since 578 + 120 = 698,
	 * the list and banner take the same height as the larger list alone.
	 */
	private void buildLayout() {
		// 드로어 손잡이(퀵 버튼) 이미지
        ImageView quickButton = new ImageView(context);
        LayoutParams quickButtonParams = new LayoutParams((int)(26 * widthScale), (int)(153 * heightScale));
        // Pushes the handle down by 832 height-scaled pixels, as the handle is top-aligned in this
        // layout.
        quickButtonParams.topMargin = (int)(832 * heightScale);
        Bitmap bmpImage = ImageLoader.loadBitmap(context, "igaworks/pluslock/res/btn_quick.png", (int)(26 * widthScale), (int)(153 * heightScale), false);
        if (bmpImage != null) {
            quickButton.setImageBitmap(bmpImage);
        }
        quickButtonParams.gravity = Gravity.TOP;
        quickButton.setLayoutParams(quickButtonParams);     
        // Ids here need only be unique within their own subtree. The adapter also uses ids 0 and
        // 1, but findViewById there searches a single row.
        quickButton.setId(0);
        this.addView(quickButton);
		
		// Container Layout
		LinearLayout containerLayer = new LinearLayout(context);
		// Zero width with weight 1 gives the container all the width left after the handle.
		LayoutParams containerParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
		containerLayer.setLayoutParams(containerParams);
		containerLayer.setBackgroundColor(Color.parseColor("#000000"));
		containerLayer.setOrientation(VERTICAL);
		
		// Title Area
		LinearLayout titleArea = new LinearLayout(context);
		LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(148 * heightScale));
		titleParams.gravity = Gravity.CENTER;
		titleArea.setLayoutParams(titleParams);
		titleArea.setOrientation(HORIZONTAL);
		titleArea.setGravity(Gravity.CENTER_VERTICAL);
		titleArea.setPadding((int)(44 * widthScale), 0, (int)(44 * widthScale), 0);
		containerLayer.addView(titleArea);
		
			// AppIcon Layer
        	RoundedImageView iconView = new RoundedImageView(context, (int)(8 * widthScale),ColorStateList.valueOf(Color.parseColor("#ffffff")),0f);
			LayoutParams iconParams = new LayoutParams((int)(95 * widthScale), (int)(95 * widthScale));
			iconView.setLayoutParams(iconParams);
			iconView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The host app's own icon is converted to a 95-pixel scaled bitmap. On any failure the
			// view stays blank and the title row still builds.
			try {
				Drawable dr = context.getPackageManager().getApplicationIcon(context.getPackageName());
				Bitmap iconBitmap = ScreenUtil.drawableToBitmap(dr, (int)(95 * widthScale), (int)(95 * widthScale));
				if (iconBitmap != null) {
		            iconView.setImageBitmap(iconBitmap);
		        }
		    } catch (PackageManager.NameNotFoundException e) {
		        e.printStackTrace();
		    }  catch (Exception e) {
		        e.printStackTrace();
		    }
			titleArea.addView(iconView);
			
			// AppName Layer
			TextView appName = new TextView(context);
			// Zero width with weight 1 lets the label take the rest of the title row after the
			// icon and its 34-pixel margin.
			LayoutParams appNameParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
			appNameParams.leftMargin = (int)(34 * widthScale);
			appName.setLayoutParams(appNameParams);
			appName.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
			appName.setGravity(Gravity.CENTER_VERTICAL);
			appName.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			// Sizes are given in raw pixels scaled by heightScale, so the text follows the screen
			// scale rather than the user's font size setting.
			appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(35 * heightScale));
			appName.setTextColor(Color.parseColor("#ffffff"));
			titleArea.addView(appName);
		
		// 구분자
		LinearLayout lineDiv = new LinearLayout(context);
		// The divider width is scaled, but its 2-pixel height is fixed.
		LayoutParams lineDivParams = new LayoutParams((int)(500 * widthScale), 2);
		lineDivParams.gravity = Gravity.CENTER_HORIZONTAL;
		lineDiv.setLayoutParams(lineDivParams);
		lineDiv.setBackgroundColor(Color.parseColor("#343a40"));
		lineDiv.setOrientation(HORIZONTAL);
		containerLayer.addView(lineDiv);
		
		// PointView
		LinearLayout pointArea = new LinearLayout(context);
		pointArea.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)(248 * heightScale)));
		pointArea.setBackgroundColor(Color.parseColor("#000000"));
		pointArea.setOrientation(VERTICAL);
		pointArea.setGravity(Gravity.CENTER);
		pointArea.setPadding((int)(44 * widthScale), 0, (int)(44 * widthScale), 0);
		containerLayer.addView(pointArea);
		
			// PointTitle
			TextView pointTitle = new TextView(context);
			LayoutParams pointTitleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			pointTitle.setLayoutParams(pointTitleParams);
			pointTitle.setText(textConfig.drawerPointTitle);
			pointTitle.setGravity(Gravity.CENTER);
			pointTitle.setTextColor(Color.parseColor("#ffffff"));
			pointTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * heightScale));
			
			pointArea.addView(pointTitle);
			
			// PointValue
			pointView = new TextView(context);
			LayoutParams pointParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			pointView.setLayoutParams(pointParams);
			pointView.setGravity(Gravity.CENTER);
			pointView.setTextColor(Color.parseColor("#3bf0bf"));
			pointView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(85 * heightScale));
			
			pointArea.addView(pointView);
			
			// Unit
			unitView = new TextView(context);
			LayoutParams unitParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			unitView.setLayoutParams(unitParams);
			unitView.setGravity(Gravity.CENTER);
			unitView.setTextColor(Color.parseColor("#3bf0bf"));
			unitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30 * heightScale));
			
			pointArea.addView(unitView);
			
		// NewsListView
        newsList = new ListView(context);
		LayoutParams newsListParams;
		
		if(isOfferwallAvailable){
			newsListParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(578 * heightScale));
		}else{
			newsListParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(698 * heightScale));
		}
		
		newsList.setBackgroundColor(Color.parseColor("#ffffff"));
		newsList.setLayoutParams(newsListParams);
		newsList.setVerticalScrollBarEnabled(false);
        newsAdapter = new NewsAdapter(context);
		newsList.setAdapter(newsAdapter);
		// An empty StateListDrawable as the selector means pressed or focused rows draw no
		// highlight.
		newsList.setSelector(new StateListDrawable());
		newsList.setDivider(new ColorDrawable(0xFFF1F3F5));
        // Dividers are drawn only between rows. Seven rows of 94 plus six dividers of 2 make 670,
        // and six rows with five dividers make 574, both within their list heights.
        newsList.setDividerHeight((int)(2 * heightScale));
        newsList.requestDisallowInterceptTouchEvent(true);
        
        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The swipe check truncates the absolute delta to an int before comparing. A delta
                // of -12 gives 12 and the tap is ignored, while a delta of 10 still opens the
                // item.
                try {
                    // Ignore clicks while the locker is being swiped
                    if (lockerView == null || !((int) Math.abs(lockerView.swipeDelta) > 10f)){
                        // Rows past the last news item hold no link and do nothing.
                        if (position < newsItems.size()) {
                        	// When the launch must be deferred, the URL is only stored under its
                        	// key instead of being opened. Either way, the lock activity is
                        	// finished afterwards.
                        	if(LaunchPolicy.shouldDeferLaunch(context)){			    				
			    				PlusLockCore.getInstance(context).saveStringData(context,"pluslock_news_url",((NewsItem) newsItems.get(position)).getLinkUrl());
			    			}else{
			    				Intent intent = new Intent(Intent.ACTION_VIEW);
			                    intent.setData(Uri.parse(((NewsItem) newsItems.get(position)).getLinkUrl()));
			                    context.startActivity(intent);			    				
			    			}
                            
                            if (lockActivity != null) {
                                lockActivity.finish();
                            }
                        }                    
                    }                    
                }
                catch (Exception e) {
                }
            }});
		// Returning false leaves the event to the list, so it still scrolls and delivers item
		// clicks while the locker also sees the touch.
		newsList.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                // Forward list touches to the locker so it can still be swiped
                switch (event.getAction()) {
                // On touch down, the locker is marked as swiping and unblocked before it receives
                // the event, so it can record the start of a drag.
                case MotionEvent.ACTION_DOWN:
                    if (lockerView != null) {
                    	lockerView.isSwiping = true;
                    	lockerView.isBlocked = false;
                        lockerView.onTouchEvent(event);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.d("TEST111", "lockerUILayout.ACTION_MOVE");
                    if (lockerView != null) {
                    	lockerView.isSwiping = true;
                    	lockerView.isBlocked = true;
                        lockerView.onTouchEvent(event);
                    }
                // ACTION_MOVE has no break, so every move also runs the ACTION_UP branch and ends
                // with isBlocked = false and a second onTouchEvent for the same event. The first
                // call returns at once, as isBlocked is set, so the drawer follows the drag once.
                case MotionEvent.ACTION_UP:
                    if (lockerView != null) {
                        lockerView.isBlocked = false;
                        lockerView.onTouchEvent(event);
                    }
                    break;
                }
                return false;
            }
		    
		});
		containerLayer.addView(newsList);
		
		// ApplicationList View
		appRow = new LinearLayout(context);
		// The row height is scaled by widthScale, like the 67-pixel icons inside it, not by
		// heightScale.
		LayoutParams appRowParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(134 * widthScale));
		appRowParams.gravity = Gravity.CENTER;
		appRow.setLayoutParams(appRowParams);
		appRow.setPadding((int)(44 * widthScale), 0, (int)(44 * widthScale), 0);
		appRow.setOrientation(HORIZONTAL);
		appRow.setBackgroundColor(Color.parseColor("#ffffff"));
		appRow.setGravity(Gravity.CENTER);
		
		// There are always exactly five slots, whatever the number of favorites.
		// refreshFavoriteApps rebuilds them the same way.
		for (int i = 0; i < 5; i++) {
			appRow.addView(createSlotView(i));
		}
        
		// The empty listener makes the row clickable, so taps in the gaps between icons are
		// consumed by the row and go no further.
		appRow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // do nothing
            }
        });
		
        containerLayer.addView(appRow);
        
		if(isOfferwallAvailable){
			
			// OfferwallLayer
			LinearLayout offerwallLayer = new LinearLayout(context);
			LayoutParams offerwallLayerParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(120 * heightScale));
			offerwallLayerParams.gravity = Gravity.CENTER;
			offerwallLayer.setLayoutParams(offerwallLayerParams);
			offerwallLayer.setOrientation(HORIZONTAL);
			offerwallLayer.setGravity(Gravity.CENTER);
			offerwallLayer.setBackgroundColor(Color.parseColor("#26bb93"));
			
				// PlusLockDLIcon
				ImageView pluslockDLIcon = new ImageView(context);
				LayoutParams pluslockDLIconParams = new LayoutParams((int)(36 * widthScale), (int)(34 * heightScale));
				pluslockDLIconParams.gravity = Gravity.CENTER;
				pluslockDLIcon.setLayoutParams(pluslockDLIconParams);
				
				Bitmap offerIcon =ImageLoader.loadBitmap(context, "igaworks/pluslock/res/ic_pluslock_small.png", (int)(36 * widthScale), (int)(34 * heightScale), false);
				if (offerIcon != null) {
					pluslockDLIcon.setImageBitmap(offerIcon);
		        }
				offerwallLayer.addView(pluslockDLIcon);
				
				// Description
				TextView description = new TextView(context);
				LayoutParams descParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
				descParams.leftMargin = (int)(20 * widthScale);
				descParams.rightMargin = (int)(34 * widthScale);
				description.setLayoutParams(descParams);
				description.setText(textConfig.drawerOfferwallText);
				description.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
				description.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(38 * heightScale));
				description.setGravity(Gravity.CENTER_VERTICAL);
				description.setTextColor(Color.parseColor("#ffffff"));
				offerwallLayer.addView(description);
				
				// Arrow
				ImageView arrow = new ImageView(context);
				LayoutParams arrowParams = new LayoutParams((int)(21 * widthScale), (int)(22 * heightScale));
				arrowParams.gravity = Gravity.CENTER;
				arrow.setLayoutParams(arrowParams);	
				
				Bitmap bitmapArrow = ImageLoader.loadBitmap(context, "igaworks/pluslock/res/btn_arrow.png", (int)(21 * widthScale), (int)(22 * heightScale), false);
				if (bitmapArrow != null) {
					arrow.setImageBitmap(bitmapArrow);
		        }				
				offerwallLayer.addView(arrow);
				
				offerwallLayer.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							// A stored deep link takes precedence. Only an empty or missing one
							// falls back to opening the offerwall directly. The Error catches
							// cover offerwall classes that fail to link at call time.
							String deepLink = PlusLockCore.getInstance(context).loadStringData(context, "pluslock_drawer_offerwall_deeplink", "");
							Logger.log(context, TAG, "go to offerwall deepLink : " +deepLink , 2);
							if(deepLink != null && deepLink.length() > 0) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setData(Uri.parse(deepLink));
								context.startActivity(intent);
							}else{
								IgawAdpopcorn.openOfferWall(context);
							}
							
						}catch (NoClassDefFoundError e) {
							
						}catch (NoSuchMethodError e) {
							
                        }catch (Exception e) {
                            
                        }
					}
				});
			containerLayer.addView(offerwallLayer);
		}
		
		// Zero height with weight 1 lets this filler absorb whatever vertical space the
		// fixed-height sections leave.
		LinearLayout bottomBlankArea = new LinearLayout(context);
		LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0,1);
		bottomBlankArea.setLayoutParams(bottomParams);
		containerLayer.addView(bottomBlankArea);
		
		this.addView(containerLayer);
		// Called last, because the callback writes pointView and unitView, which must exist by
		// then.
		loadRewardHistory();
	}
		
	private void loadRewardHistory() {
		
		IgawPlusLock.getPlusLockSavedHistory(context, true, new IPlusLockRewardHistoryCallback() {

			@Override
			public void onResult(RewardHistoryModel savedRewardHistory) {
				try {
					if (savedRewardHistory != null) {
						// A missing or empty point string is shown as "0"; the unit is shown as
						// given, with " >" appended, and a missing unit as nothing.
						if (savedRewardHistory.getPoint() != null && savedRewardHistory.getPoint().length() > 0) {
							pointView.setText(savedRewardHistory.getPoint());
						} else {
							pointView.setText("0");
						}

						unitView.setText((savedRewardHistory.getUnit() != null ? savedRewardHistory.getUnit() : "") + " >");
					}	
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * Shows the locker's slider. The disable path below does the opposite and also swallows any
	 * exception from the locker.
	 */
	public void enableLockerTouch() {
        if (lockerView != null) {
            lockerView.showSlider(true);
        }
    }
	
	public void disableLockerTouch() {
        try {
            if (lockerView != null) {
                lockerView.showSlider(false);
            }
        }
        catch (Exception e) {
            
        }
    }
	
	/**
	 * One thread is started per filled favorite slot. It resolves the package icon through
	 * iconCache and converts it to the 67-pixel scaled size. Only the posted Runnable touches the
	 * ImageView, because views must be updated on the main thread.
	 */
	public class BitmapLoaderThread extends Thread {
        private Bitmap icon;
        private String packageName;
        private ImageView iconView;
        
        public BitmapLoaderThread(String packageName, ImageView iconView) {
            this.packageName = packageName;
            this.iconView = iconView;
        }
        
        @Override
        public void run() {
            super.run();
            
            // iconCache is shared by all loader threads, so it is a synchronized map.
            if (iconCache == null) {
                iconCache = Collections.synchronizedMap(new WeakHashMap());
            }
            
            try {
                // A package that was already loaded reuses its cached bitmap. For example, an icon
                // can be reused when refreshFavoriteApps rebuilds the slots.
                if (iconCache.containsKey(packageName)) {
                    icon = (Bitmap)iconCache.get(packageName);
                }
                else {
                    Drawable dr = context.getPackageManager().getApplicationIcon(packageName);
                    icon = ScreenUtil.drawableToBitmap(dr, (int)(67 * widthScale), (int)(67 * widthScale));
                    if (icon != null) {
                        iconCache.put(packageName, icon);
                    }
                }
                // The Handler is bound to the main looper, so the Runnable runs on the UI thread
                // regardless of which worker posts it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() { 
                        if (icon != null) {
                            iconView.setImageBitmap(icon);
                        }
                    }
                });            
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	
	/**
	 * Works from a snapshot of the keys, so removing entries does not disturb iteration over the
	 * live key set. The final clear() also drops entries whose bitmap was null. If anything
	 * throws, the map is still cleared.
	 */
	public void clearIconCache() {
        try {
            if (iconCache != null) {
                Object[] keys = iconCache.keySet().toArray();
                for (int i=0; i<keys.length; i++) {
                    String key = (String)keys[i];
                    Bitmap bmp = (Bitmap)iconCache.get(key);
                    if (bmp != null) {
                        iconCache.remove(key);
                    }
                }
                iconCache.clear();
            }
        }
        catch (Exception e) {
            if (iconCache != null) {
                iconCache.clear();
            }
        } 
    }
	
	/**
	 * Rebuilds the five slots from the in-memory favoriteApps, without rereading storage.
	 * removeAllViewsInLayout skips the layout request, but each addView requests one.
	 */
	public void refreshFavoriteApps() {
        if (appRow != null) {
            appRow.removeAllViewsInLayout();            
            for (int i = 0; i < 5; i++) {
                appRow.addView(createSlotView(i));
            }            
        }
    }
	    
	/**
     * 뉴스 제목을 보여주는 리스트뷰 어댑터
     */
    public class NewsAdapter extends BaseAdapter {
        
        /**
         * This field shadows the outer class's context. Both come from the same constructor
         * argument.
         */
        private Context context;
        
        public NewsAdapter(Context context) {
            this.context = context;
        }
        
        @Override
        public int getCount() {
            // The row count is fixed and does not depend on newsItems. Rows past the end of the
            // news list have no title, and the item click handler ignores them.
            return isOfferwallAvailable ? 6 : 7;
        }

        @Override
        public Object getItem(int position) {
            // Item lookups bypass the adapter. getView and the click listener index newsItems
            // directly by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        /**
         * Each row is a 94-pixel container with id 0 holding a single-line title with id 1, which
         * is cut with an ellipsis. getView finds both parts by these ids.
         */
        public View createItemView(int position) {
            LinearLayout container = new LinearLayout(context);
            AbsListView.LayoutParams containerParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int)(94*heightScale));
            container.setLayoutParams(containerParams);
            container.setGravity(Gravity.CENTER);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setPadding((int)(44 * widthScale), 0, (int)(44 * widthScale), 0);
            container.setId(0);
            
            
            // Title
            TextView title = new TextView(context);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            title.setLayoutParams(titleParams);
            title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            title.setId(1);
            title.setTextColor(Color.parseColor("#495057"));
            title.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            title.setSingleLine();
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(22 * heightScale));
            
            container.addView(title);
            
            return container;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            
            // A recycled row carries its ItemHolder as a tag, so its title view is reused without
            // another lookup.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ItemHolder)convertView.getTag();
            }
            else {
               convertView = createItemView(position);
               holder = new ItemHolder();
               // findViewById checks the view itself first, so id 0 returns the row container.
               holder.container = convertView.findViewById(0);
               holder.titleView = convertView.findViewById(1);
               convertView.setTag(holder); 
            }    
               
            // Titles are set only for positions inside newsItems. A freshly built row beyond that
            // keeps an empty title.
            if (position < newsItems.size()) {
                holder.titleView.setText(((NewsItem)newsItems.get(position)).getTitle());
            }
            return convertView;
        }

        /**
         * Caches the row's views once per created row, so getView does not search the tree on
         * every bind.
         */
        public class ItemHolder {
            LinearLayout container;
            TextView titleView;
        }

    }

}
