/*
 * Runs the lock-screen SDK's activation flow and keeps its settings, through one shared instance.
 * requestAccountPermissions checks the permissions it needs, and either asks the system for them
 * or shows a dialog that points to app settings. The host activity must pass permission results to
 * onRequestPermissionResult and activity results to onActivityResult. On API 26 and above, both
 * paths require a Google account before activateLockScreen sends the request through ApiClient and
 * stores the activation flag and package name. The result callback, the current dialog and the
 * cash-reward flag are instance fields shared across these steps. The load and save helpers go
 * through PreferenceStorage and first run a one-time copy of values from an older
 * SharedPreferences file; other helpers write SharedPreferences files directly.
 */
package com.igaworks.adpopcorn.pluslock.core;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.igaworks.adpopcorn.pluslock.IgawPlusLockService;
import com.igaworks.adpopcorn.pluslock.storage.PreferenceStorage;
import com.igaworks.adpopcorn.pluslock.parser.ResponseParser;
import com.igaworks.adpopcorn.pluslock.dialog.PlusLockDialog;
import com.igaworks.adpopcorn.pluslock.util.DeviceInfo;
import com.igaworks.adpopcorn.pluslock.util.Logger;
import com.igaworks.adpopcorn.pluslock.util.PlusLockConfig;
import com.igaworks.adpopcorn.pluslock.model.ResultModel;
import com.igaworks.adpopcorn.pluslock.net.ApiClient;
import com.igaworks.adpopcorn.pluslock.net.IPlusLockResultCallback;
import com.igaworks.adpopcorn.pluslock.net.IPlusLockRewardHistoryCallback;
import com.igaworks.adpopcorn.pluslock.net.IPlusLockRewardInfoCallback;
import com.igaworks.adpopcorn.pluslock.net.ResponseCallback;
import com.igaworks.impl.CommonFrameworkFactory;
import com.igaworks.impl.CommonFrameworkImpl;

import java.util.HashMap;
import java.util.Map;

public class PlusLockCore {
	
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static PlusLockCore instance;
	/**
	 * Request code passed to the account chooser; onActivityResult ignores results carrying any
	 * other code.
	 */
	private final int requestCodePickAccount = 10026;
	private CommonFrameworkImpl commonFramework;
	
	/**
	 * Set by requestAccountPermissions and activateLockScreen. The later asynchronous steps
	 * (permission result, account pick) report to whichever callback was stored last.
	 */
	private IPlusLockResultCallback resultCallback;
	private IPlusLockRewardInfoCallback rewardInfoCallback;
	
	/**
	 * The dialog currently on screen. The click listeners read this field when clicked, not when
	 * built, so they dismiss whatever dialog it holds at that moment.
	 */
	private PlusLockDialog.DialogBuilder dialog;
	
	/**
	 * In-memory copy of the stored "pluslock_sp_migration" flag, so migrateLegacyData stops
	 * reading storage once it is true.
	 */
	private boolean migrated = false;
	
	/**
	 * Starts false in every process. Only saveCashRewardAppFlag or loadCashRewardAppFlag sets it;
	 * while it is true, READ_PHONE_STATE joins the required permissions.
	 */
	private boolean cashRewardApp = false;
	
	
	
	public PlusLockCore() {}
	
	/**
	 * The context argument is not used. There is no locking, so the lazy creation assumes calls
	 * from a single thread.
	 */
	public static PlusLockCore getInstance(Context context) {
		if(instance == null) 
			instance = new PlusLockCore();
		
		return instance;
	}
	
	public void onStop(Context context) {
		
	}
	
	/**
	 * The confirm button dismisses the dialog and opens the system account chooser, limited to the
	 * "com.google" account type; the pick comes back through onActivityResult with
	 * requestCodePickAccount. The context must be an Activity: otherwise the cast throws inside
	 * the listener, the exception is swallowed and nothing opens.
	 */
	private void showAccountDialog(final Context context) {
		try {
			//show account dialog
			PlusLockConfig lockConfig = PlusLockConfig.load(context);
			dialog = new PlusLockDialog.DialogBuilder(context, 0.7f, true, PlusLockDialog.getTheme(context), 
					true, lockConfig.title, lockConfig.confirmText, lockConfig.cancelText, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {							
								
								if(dialog != null) {
									dialog.dismiss();
								}
								
								Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null);
								((Activity)context).startActivityForResult(intent, requestCodePickAccount);
							}
							catch(Exception e) {}
						}
					}, 
					lockConfig.description, 
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(dialog != null) {
								dialog.dismiss();
							}	
						}
					}, false);
			dialog.show();
		}
		catch(Exception e) {}
	}
	
	/**
	 * The context argument is not used; only the latest callback is kept.
	 */
	public void setRewardInfoCallback(Context context, IPlusLockRewardInfoCallback callback) {
		this.rewardInfoCallback = callback;
	}
    
    /**
     * Any exception thrown by the callback is swallowed, so a failing listener does not reach the
     * caller.
     */
    public void notifyRewardInfoChanged() {
    	try {
    		if(rewardInfoCallback != null) {
    			rewardInfoCallback.OnChanged();
    		}
    	}
    	catch(Exception e) {}
    }
    
    /**
     * On RESULT_OK the picked account in data is not read. The method lists every Google account
     * on the device and activates if there is at least one, reporting to the stored
     * resultCallback. Result codes other than OK and CANCELED are ignored.
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    	
    	if(requestCode == requestCodePickAccount) {
    		
    		Logger.log(context, "PlusLockSDK", "onActivityResult REQUEST_CODE_PICK_ACCOUNT", 2);
    		
			if(resultCode == Activity.RESULT_OK) {
				
				try {
					AccountManager accountManager = AccountManager.get(context);
	        		Account[] accountList = accountManager.getAccountsByType("com.google");
	        		
	        		for(Account account : accountList) {
		        		Logger.log(context, "PlusLockSDK", "onActivityResult >> name : " + account.name + ", type : " + account.type, 2);
		        	}
	        		
	        		if(accountList.length > 0) {
	        			activateLockScreen(context, true, resultCallback);
	        		}
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
			else if(resultCode == Activity.RESULT_CANCELED) {
				Logger.log(context, "PlusLockSDK", "onActivityResult >> RESULT_CANCELED", 2);
			}
    	}
    }
    
    /**
     * Activation is confirmed by the server before anything is stored. Deactivation is stored
     * locally and reported as successful at once, and the server request is then sent without a
     * callback.
     */
    public void activateLockScreen(final Context context, final boolean activate, IPlusLockResultCallback callback) {

    	resultCallback = callback;
    	
    	ApiClient apiClient = new ApiClient(context);

        DeviceInfo info = new DeviceInfo(context);
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("media_key", info.getMediaKey(context));
        parameters.put("google_ad_id", info.getGoogleAdId(context));
        parameters.put("usn", info.getUsn(context));
        // String concatenation gives "true" or "false" for the server.
        parameters.put("is_activate", activate + "");
        parameters.put("use_acnt", "true");
        parameters.put("acnt", info.getAccount(context));
        parameters.put("has_one_store", info.hasOneStore(context) + "");
        parameters.put("one_store_acnt", info.getOneStoreAccount(context));
        
        
        
        if(activate) {
        	
        	apiClient.request(0, parameters, true, new ResponseCallback() {
				
				@Override
				public void onResponse(int api, String response, long localTime) {
					try {
						// 0 is the same API id passed to request above, so only that response is
						// handled.
						if(api == 0) {
							
							ResultModel result = ResponseParser.parseResult(response);
							
							
							
							// The test-mode flag is stored whenever a response parses, even when
							// the server reports failure.
							if(result != null) {
								saveBooleanData(context, "pluslock_test_mode", result.isTest());
							}
							
							// Activation state and package name are saved only on a successful
							// result. isActivated compares that package name with the running
							// app's own package.
							if(result != null && result.isResult()) {
								saveBooleanData(context, "activate_lockcreen", activate);
								if(activate) {
									saveStringData(context, "activate_package_name", context.getPackageName());	
								}
								else {
									saveStringData(context, "activate_package_name", "");
								}
							}
							
							// The callback also runs when parsing failed, and then receives null.
							if(resultCallback != null) {
								resultCallback.onResult(result);
							}
						}
					}
					catch(Exception e) { 
						e.printStackTrace();
					}
				}
			});	
        }
        else {
        	
        	// Because these are written before the request, isActivated returns false right away,
        	// whatever the network outcome.
        	saveBooleanData(context, "activate_lockcreen", activate);
    		saveStringData(context, "activate_package_name", "");
    		
    		
        	ResultModel model = new ResultModel();
        	model.setResult(true);
        	
        	if(resultCallback != null) {
        		resultCallback.onResult(model);
        	}
        	// No callback is given, so the server's answer to a deactivation is not read.
        	apiClient.request(0, parameters, false, null);
        }
        
        
    }
    
    /**
     * The response is parsed twice. The generic parse acts as a validity check, and only when it
     * gives a result is the reward history parsed from the same text. Otherwise the callback
     * receives null.
     */
    public void loadRewardHistory(Context context, boolean includeComplete, final IPlusLockRewardHistoryCallback callback) {
    	ApiClient apiClient = new ApiClient(context);

    	DeviceInfo info = DeviceInfo.load(context);
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("media_key", info.getMediaKey(context));
        parameters.put("usn", info.getUsn(context));
        parameters.put("google_ad_id", info.getGoogleAdId(context));

    	apiClient.request(6, includeComplete, parameters, true, new ResponseCallback() {
			
			@Override
			public void onResponse(int api, String response, long localTime) {
				ResultModel result = ResponseParser.parseResult(response);

				if(result != null) {
					if(callback != null) {
						callback.onResult(ResponseParser.parseRewardHistory(response));	
					}
				}
				else {
					if(callback != null) {
						callback.onResult(null);
					}
				}
				
			}
		});
    }
    
    /**
     * A non-empty desc is appended after an underscore, so key "open" with desc "main" is sent as
     * "open_main"; a null or empty desc leaves the key unchanged. The framework is looked up once
     * and cached, and the event is dropped while the lookup gives null.
     */
    public void sendCustomEvent(String eventKey, String desc) {
    	try {
    		if(commonFramework == null) {
    			commonFramework = (CommonFrameworkImpl)CommonFrameworkFactory.getCommonFramework();
    		}
    		
    		String version = PlusLockUpdateLog.SDK_VERSION;
    		
    		if(desc != null && desc.length() > 0) {
    			eventKey = eventKey + "_" + desc;
    		}
    		
    		if(commonFramework != null) {
    			commonFramework.custom("pluslock", eventKey, version);
    		}
    	}
    	catch(Exception e) {}
    }
    
    /**
     * Runs only on API 23 and above. requestCode is not checked. Only GET_ACCOUNTS and
     * WRITE_EXTERNAL_STORAGE count, plus READ_PHONE_STATE when cashRewardApp is set; other
     * permissions in the arrays are skipped. The scan stops at the first denial. Example:
     * {GET_ACCOUNTS, WRITE_EXTERNAL_STORAGE} with grants {GRANTED, DENIED} leaves
     * grantAllPermissions false, so the callback receives code -1 "No Permissions". Empty arrays
     * count as all granted.
     */
    public void onRequestPermissionResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
    	
    	try {
    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    			boolean grantAllPermissions = true;
    			for(int i=0; i<permissions.length; i++) {
    				// grantResults is read at the same index, so both arrays must be the same
    				// length, as the system delivers them.
    				if(permissions[i].equals(Manifest.permission.GET_ACCOUNTS) || permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
    					Logger.log(context, "PlusLockSDK", "onRequestPermissionResult >> " + permissions[i] + " : " + grantResults[i], 2);	
    					
    					if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
    						grantAllPermissions = false;
        					break;
    					}
    				}
    				
    				if(cashRewardApp) {
    					if(permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
        					Logger.log(context, "PlusLockSDK", "onRequestPermissionsResult >> " + permissions[i] + " : " + grantResults[i], 2);	
        					
        					if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
        						grantAllPermissions = false;
            					break;
        					}
        				}	
    				}
    			}
    			
    			// When everything is granted, activation continues from here. On API 26 and above
    			// it either activates directly or asks the user to add or pick a Google account
    			// first; below 26 it activates directly, as requestAccountPermissions does.
    			if(grantAllPermissions) {
    				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    					AccountManager accountManager = AccountManager.get(context);
    					Account[] list = accountManager.getAccountsByType("com.google");
    					
    					if(list == null || list.length == 0) {
    						showAccountDialog(context);
    					}
    					else {
    						activateLockScreen(context, true, resultCallback);
    					}
    					
    				}
    				else {
    					activateLockScreen(context, true, resultCallback);
    				}
    			}
    			else {
    				// Failure reported as result false, code -1, message "No Permissions".
    				ResultModel model = new ResultModel();
    	    		model.setResult(false);
    	    		model.setResultCode(-1);
    	    		model.setResultMsg("No Permissions");
    	    		
    	    		if(resultCallback != null) {
    	    			resultCallback.onResult(model);
    	    		}
    			}
    		}
    	}
    	catch(Exception e) {}
    	
    }
    
    /**
     * Entry point for turning the lock screen on or off; turning it off skips every permission
     * check. When all permissions are held, any open dialog is closed and activation continues,
     * with the Google-account requirement on API 26 and above. Otherwise, on API 23 and above, the
     * first call asks the system for the permissions and later calls show an explanatory dialog
     * instead. Below API 23 with a permission missing, the method returns without delivering a
     * result.
     */
    public void requestAccountPermissions(final Context context, boolean activate, IPlusLockResultCallback callback) {
    	
    	try {
    			
    		resultCallback = callback;
    		
    		if(!activate) {		
    			activateLockScreen(context, activate, callback);
    			return;
    		}
    		
    		boolean getAccountPermission = true;
    		boolean writeExternalStoragePermission = true;
    		// Left true when cashRewardApp is false, so it never blocks the check below.
    		boolean readPhoneStatePermission = true;
    		
    		getAccountPermission = checkPermission(context, Manifest.permission.GET_ACCOUNTS);
    		writeExternalStoragePermission = checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    		
    		if(cashRewardApp) {
    			readPhoneStatePermission = checkPermission(context, Manifest.permission.READ_PHONE_STATE);	
    		}
   			      
	        PlusLockConfig lockConfig = PlusLockConfig.load(context);
	        if(getAccountPermission && writeExternalStoragePermission && readPhoneStatePermission) {
	        	if(dialog != null && dialog.isShowing()) {
	        		dialog.dismiss();
	        	}
	        	
	        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	        		AccountManager accountManager = AccountManager.get(context);
					Account[] list = accountManager.getAccountsByType("com.google");
					
					if(list != null && list.length > 0) {
						activateLockScreen(context, activate, callback);
					}
					else {
						//show account dialog
						showAccountDialog(context);
					}
	        	}
	        	else {
	        		activateLockScreen(context, activate, callback);
				}
	        	
	        	return;
	        }
	        
	        // Any previous dialog is closed and the field cleared, so a new dialog can take its
	        // place.
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	            if(dialog != null) {
	            	dialog.dismiss();
	            	dialog = null;
	            }
	             
		        // The flag is false on the first call, which takes the else branch, stores true
		        // and asks the system. Every later call shows this dialog. getInstance returns
		        // this same object.
		        if(getInstance(context).loadBooleanData(context, "pluslock_show_permission_desc_popup", false)) {
		        	
		        	dialog = new PlusLockDialog.DialogBuilder(context, 0.7f, true, PlusLockDialog.getTheme(context), 
		   					 true, lockConfig.title, lockConfig.permissionConfirmText, lockConfig.permissionCancelText, new View.OnClickListener() {
	                             @Override
	                             public void onClick(View v) {
	                                 try {
	                                     if (dialog != null) {
	                                         dialog.dismiss();
	                                     }
	                                 }
	                                 catch (Exception e) {
	                                     return;
	                                 }
	                                 
	                                 try {
	                                     Intent intent = new Intent();
	                                     // Opens this app's detail page in system settings, where
	                                     // the user can grant permissions by hand.
	                                     intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
	                                     Uri uri = Uri.fromParts("package", context.getPackageName(), null);
	                                     intent.setData(uri);
	                                     // NEW_TASK lets startActivity work even when the context
	                                     // is not an Activity.
	                                     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                                     context.startActivity(intent);
	                                 }
	                                 catch (ActivityNotFoundException e) {
	                                     try {
	                                         Intent intent = new Intent(Intent.ACTION_VIEW);
	                                         intent.setData(Uri.parse("http://contents.vendor.example/FAQ.html"));
	                                         context.startActivity(intent);
	                                     }
	                                     catch (Exception e2) {}
	                                 }
	                                 catch (Exception e) {
	                                     try {
	                                         Intent intent = new Intent(Intent.ACTION_VIEW);
	                                         intent.setData(Uri.parse("http://contents.vendor.example/FAQ.html"));
	                                         context.startActivity(intent);
	                                     }
	                                     catch (Exception e2) {}
	                                 }
	                             }
	                         }, lockConfig.description, new View.OnClickListener() {
	                             @Override
	                             public void onClick(View v) {
	                                 if (dialog != null) {
	                                     dialog.dismiss();
	                                 }
	                             }
	                         }, false);
		 			  dialog.show();
		        }
		        else {
		        	getInstance(context).saveBooleanData(context, "pluslock_show_permission_desc_popup", true);
		        	// Request code 0; the answer arrives in onRequestPermissionResult, which does
		        	// not check the code. The context must be an Activity for this cast.
		        	if(cashRewardApp) {
		        		((Activity)context).requestPermissions(new String[] {Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 0);
		        	}
		        	else {
		        		((Activity)context).requestPermissions(new String[] {Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);	
		        	}
	        		
		        }
	        }
    	}
    	catch(Exception e) {
    		
    		
    	}
    }
    
    /**
     * Asks PackageManager whether the permission is granted to this app's own package. The result
     * is false when an exception occurs, the same as a denial.
     */
    public boolean checkPermission(Context context, String item) {
    	
    	boolean result = false;
    	
    	try {
    		PackageManager pm = context.getPackageManager();
        	int hasPermission = pm.checkPermission(item, context.getPackageName());

        	if (hasPermission == PackageManager.PERMISSION_GRANTED) {
        		Logger.log(context, "PlusLockSDK", "checkPermission < " + item + "> PERMISSION_GRANTED", 2);
        		result = true;
        	}
        	else {
        		Logger.log(context, "PlusLockSDK", "checkPermission < " + item + "> PERMISSION_DENIED", 2);
        		result = false;
        	}
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    	
    	return result;
    }
    
    
    /**
     * The version string is only logged. The service is started with the application context, so
     * it is not tied to the calling component.
     */
    public void startLockScreenService(Context context) {
    	
    	String version = PlusLockUpdateLog.SDK_VERSION + "_" + "thirdParty";
        Logger.log(context, "PlusLockSDK", "startLockScreenService " + "version_ " + version, 2);
        context.startService(new Intent(context.getApplicationContext(), IgawPlusLockService.class));
    }
	
	/**
	 * The migration runs before the read, so values copied from the old file are present on the
	 * first load. A null context, or any exception, gives the default.
	 */
	public boolean loadBooleanData(Context context, String key, boolean defaultValue) {
		
		boolean value = defaultValue;
		if(context != null) {
			try {
				migrateLegacyData(context);
				value = PreferenceStorage.get(context, key, defaultValue);
				Logger.log(context, "PlusLockSDK", "loadBooleanData : key : " + key + ", value : " + value, 3);
			}catch(Exception e){}
		}
		return value;
	}
	
	/**
	 * The migration runs before the write. Otherwise a later first migration could overwrite this
	 * value with the old file's copy.
	 */
	public void saveBooleanData(Context context, String key, boolean data) {
		try {
			migrateLegacyData(context);
	        PreferenceStorage.put(context, key, data);
	        
	        Logger.log(context, "PlusLockSDK", "saveBooleanData : key : " + key + ", value : " + data, 3);
		}catch(Exception e){}
	} 
	
	/**
	 * Same pattern as loadBooleanData, for long values.
	 */
	public long loadLong(Context context, String key, long defaultValue) {
		long value = defaultValue;
		if(context != null) {
			try {
				migrateLegacyData(context);
				value = PreferenceStorage.get(context, key, defaultValue);
				Logger.log(context, "PlusLockSDK", "loadLongData : key : " + key + ", value : " + value, 3);
		        
			}catch(Exception e){}
		}
		return value;
	}
	
	/**
	 * Same pattern as saveBooleanData, for long values; migration runs first for the same reason.
	 */
	public void saveLong(Context context, String key, long data) {
		try {
			migrateLegacyData(context);
	        PreferenceStorage.put(context, key, data);
	        
	        Logger.log(context, "PlusLockSDK", "saveLongData : key : " + key + ", value : " + data, 3);
		}catch(Exception e){}
	}
	
	
	/**
	 * Writes straight to the older preferences file, not PreferenceStorage, and does not run the
	 * migration. On API 11 and above MODE_MULTI_PROCESS is added; MODE_PRIVATE is 0, so the sum
	 * equals the flag alone. This lets reads in another process see commits made here.
	 */
	public void saveCampaignData(Context context, String key, String data) {
		try {
			SharedPreferences pref;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				pref = context.getSharedPreferences("com.igaworks.adpopcorn.pluslock", Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
			}
			else {
				pref = context.getSharedPreferences("com.igaworks.adpopcorn.pluslock", Context.MODE_PRIVATE);
			}
        
	        SharedPreferences.Editor editor = pref.edit();
	        editor.putString(key, data);
	        // commit writes synchronously, so the value is on disk when this returns.
	        editor.commit();
	        
	        Logger.log(context, "PlusLockSDK", "saveCampaignData : key : " + key + ", value : " + data, 3);
		}catch(Exception e){}
	}
	
	
	/**
	 * Reads the same file saveCampaignData writes. A null context gives the default; there is no
	 * exception guard here.
	 */
	public String loadCampaignData(Context context, String key, String defaultValue) {
		String value = defaultValue;
		if(context != null) {
			SharedPreferences pref;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				pref = context.getSharedPreferences("com.igaworks.adpopcorn.pluslock", Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
			}
			else {
				pref = context.getSharedPreferences("com.igaworks.adpopcorn.pluslock", Context.MODE_PRIVATE);
			}
			value = pref.getString(key, defaultValue);
			Logger.log(context, "PlusLockSDK", "loadCampaignData : key : " + key + ", value : " + value, 3);
		}
		return value;
	}
	
	/**
	 * The file name comes from the caller, and it is opened without the multi-process flag.
	 */
	public void saveCustomInt(Context context, String spName, String key, int data) {
		try {
			SharedPreferences pref = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = pref.edit();
	        editor.putInt(key, data);
	        editor.commit();
	        Logger.log(context, "PlusLockSDK", "saveCustomIntData : key : " + key + ", value : " + data, 3);
		}catch(Exception e){}
	}
	
	
	/**
	 * A null context gives the default; other failures are not caught here.
	 */
	public int loadCustomInt(Context context, String spName, String key, int defaultValue) {
		int value = defaultValue;
		if(context != null) {
			SharedPreferences pref = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
	        value = pref.getInt(key, defaultValue);
	        
	        Logger.log(context, "PlusLockSDK", "loadCustomIntData : key : " + key + ", value : " + value, 3);
		}
		return value;
	}
	
	/**
	 * Same pattern as saveBooleanData, for strings.
	 */
	public void saveStringData(Context context, String key, String data) {
		try {
			migrateLegacyData(context);
	        PreferenceStorage.put(context, key, data);
	        
	        Logger.log(context, "PlusLockSDK", "saveStringData : key : " + key + ", value : " + data, 3);
		}catch(Exception e){}
	}
	
	
	/**
	 * Same pattern as loadBooleanData, for strings.
	 */
	public String loadStringData(Context context, String key, String defaultValue) {
		String value = defaultValue;
		if(context != null) {
			try {
				migrateLegacyData(context);
				value = PreferenceStorage.get(context, key, defaultValue);
				
				Logger.log(context, "PlusLockSDK", "loadStringData : key : " + key + ", value : " + value, 3);
			}catch(Exception e){}
		}
		return value;
	}
	
	
	
	/**
	 * Uses a file of its own, so clearInHousePushData can wipe it without touching other settings.
	 */
	public void saveInHousePushData(Context context, String key, String data) {
		try {
			SharedPreferences pref;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				pref = context.getSharedPreferences("pluslock_impress_inhouse_push_key", Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
			}
			else {
				pref = context.getSharedPreferences("pluslock_impress_inhouse_push_key", Context.MODE_PRIVATE);
			}
        
	        SharedPreferences.Editor editor = pref.edit();
	        editor.putString(key, data);
	        editor.commit();
	        
	        Logger.log(context, "PlusLockSDK", "saveInHousePushData : key : " + key + ", value : " + data, 3);
		}catch(Exception e){}
	}
	
	
	/**
	 * A null context gives the default; there is no exception guard.
	 */
	public String loadInHousePushData(Context context, String key, String defaultValue) {
		String value = defaultValue;
		if(context != null) {
			SharedPreferences pref;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				pref = context.getSharedPreferences("pluslock_impress_inhouse_push_key", Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
			}
			else {
				pref = context.getSharedPreferences("pluslock_impress_inhouse_push_key", Context.MODE_PRIVATE);
			}
			value = pref.getString(key, defaultValue);
			Logger.log(context, "PlusLockSDK", "loadInHousePushData : key : " + key + ", value : " + value, 3);
		}
		return value;
	}
	
	/**
	 * Removes every key in the in-house push file.
	 */
	public void clearInHousePushData(Context context) {
		try {
			SharedPreferences pref;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				pref = context.getSharedPreferences("pluslock_impress_inhouse_push_key", Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
			}
			else {
				pref = context.getSharedPreferences("pluslock_impress_inhouse_push_key", Context.MODE_PRIVATE);
			}
	        
	        SharedPreferences.Editor editor = pref.edit();
	        editor.clear();
	        editor.commit();
	        
	        Logger.log(context, "PlusLockSDK", "clearInHousePushData", 3);
		}catch(Exception e){}
	}
	 		
	/**
	 * Values are kept as one "/"-joined string. The duplicate check is isExistData's per-entry
	 * match, so with "abc/def" stored, saving "bc" adds it as an entry of its own.
	 */
	public void saveListData(Context context, String key, String data) {
		
		try {
	    	// Reads PreferenceStorage directly, without running the migration. Example: saving "a"
	    	// then "b" stores "a/b"; saving "A" afterwards changes nothing. When nothing is stored
	    	// yet, the value is written as-is with no check.
	    	String savedListData = PreferenceStorage.get(context, key, "");
	    	
	    	if(savedListData != null && savedListData.length() > 0) {
	        	if(!isExistData(context, key, data)) {
	            	savedListData = savedListData + "/" + data;
	            	PreferenceStorage.put(context, key, savedListData);
	        	}
	    	}
	    	else {
	    		savedListData = data;
	    		PreferenceStorage.put(context, key, data);
	    	}
	    	
	    	Logger.log(context, "PlusLockSDK", "saveListData : key : " + key + ", savedListData : " + savedListData, 3);
    	}catch(Exception e){}
		
	}
	
	
	
	/**
	 * Nothing stored, or an exception, gives false.
	 */
	public boolean isExistData(Context context, String key, String data) {
		
		boolean isExist = false;
		try {
	    	String savedListData = PreferenceStorage.get(context, key, "");
	    	
	    	
	        if(savedListData != null && savedListData.length() > 0) {
	        	
	        	Logger.log(context, "PlusLockSDK", "isExistData : savedListData : " + savedListData, 3);
		    	
	        	// Matching here is exact per entry and ignores case; saveListData uses it too.
	        	String[] tempList = savedListData.split("/");
	        	for(int i = 0; i < tempList.length; i++) {
		        	if(tempList[i].equalsIgnoreCase(data)) {
		        		isExist = true;
		        		break;
		        	}
		        }
	        }
    	}catch(Exception e){}
    	
    	return isExist;
	}
	
	
	/**
	 * An empty string is stored rather than removing the key; saveListData and isExistData both
	 * treat it as an empty list.
	 */
	public void clearListData(Context context, String key) {
		try {
			PreferenceStorage.put(context, key, "");
			Logger.log(context, "PlusLockSDK", "clearListData : key : " + key, 3);
		}catch(Exception e){}
	}
	
	
	/**
	 * Runs at most once per install. It copies selected keys from the older preferences file into
	 * PreferenceStorage.
	 */
	public void migrateLegacyData(Context context) {
		try {
			
			if(migrated == false) {
				
				migrated = PreferenceStorage.get(context, "pluslock_sp_migration", false);
				
				if(migrated == false) {
					
					Logger.log(context, "PlusLockSDK", "migrationData...", 3);
					
					// The flag is set before the copying. The copy calls go through
					// saveBooleanData, saveStringData and saveLong, which call this method again;
					// because migrated is already true, those nested calls return at once.
					migrated = true;
					PreferenceStorage.put(context, "pluslock_sp_migration", true);
					
					SharedPreferences sp;
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						sp = context.getSharedPreferences("com.igaworks.adpopcorn.pluslock", Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
					}
					else {
						sp = context.getSharedPreferences("com.igaworks.adpopcorn.pluslock", Context.MODE_PRIVATE);
					}
					
					
					// Only values that differ from their defaults are copied: activation only when
					// true, auto play only when false, strings only when non-empty. The
					// auto-download option is always copied.
					boolean is_activate = sp.getBoolean("activate_lockcreen", false);
					if(is_activate) {
						saveBooleanData(context, "activate_lockcreen", is_activate);
					}
					
					
					String package_name = sp.getString("activate_package_name", "");
					if(package_name != null && package_name.length() > 0) {
						saveStringData(context, "activate_package_name", package_name);
					}
					
					String pluslock_ad_id = sp.getString("pluslock_adid", "");
					if(pluslock_ad_id != null && pluslock_ad_id.length() > 0) {
						saveStringData(context, "pluslock_adid", pluslock_ad_id);
					}
					
					String pluslock_favorite_app_info_list = sp.getString("pluslock_favorite_app_info_list", "");
					if(pluslock_favorite_app_info_list != null && pluslock_favorite_app_info_list.length() > 0) {
						saveStringData(context, "pluslock_favorite_app_info_list", pluslock_favorite_app_info_list);
					}
					
					boolean auto_play = sp.getBoolean("pluslock_auto_play_onoff", true);
					if(!auto_play) {
						saveBooleanData(context, "pluslock_auto_play_onoff", auto_play);
					}
					
					long auto_download = sp.getLong("pluslock_auto_download_options", 0L);
					saveLong(context, "pluslock_auto_download_options", auto_download);
					
					String pluslock_gauge = sp.getString("pluslock_config_gauge", "");
					if(pluslock_gauge != null && pluslock_gauge.length() > 0) {
						saveStringData(context, "pluslock_config_gauge", pluslock_gauge);
					}
				}
			}	
		}
		catch(Exception e) {
			// After an exception the migration is marked done, so it is not retried and partly
			// copied values stay as they are.
			PreferenceStorage.put(context, "pluslock_sp_migration", true);
			migrated = true;
		}
		
		
	}

	/**
	 * Removes every key in the caller-named file.
	 */
	public void clearCustomData(Context context, String spName) {
		try {

			SharedPreferences pref = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.clear();
			edit.commit();
			
			Logger.log(context, "PlusLockSDK", "clearCustomData : spName : " + spName, 3);
		}catch(Exception e){}
	}

	/**
	 * Changes local state only; no request reaches the server, unlike activateLockScreen(false).
	 */
	public void deactivate(Context context) {
		saveBooleanData(context, "activate_lockcreen", false);
		saveStringData(context, "activate_package_name", "");
	}
	

	/**
	 * True only when the stored flag is true and the stored package name equals this app's
	 * package. Example: flag true with a stored name from another package gives false, and an
	 * empty name also gives false.
	 */
	public boolean isActivated(Context context) {
		boolean is_activate = loadBooleanData(context, "activate_lockcreen", false);	
		Log.d("PlusLockSDK", "is_activate : " + is_activate);
		
		if(is_activate) {
			String servicePackageName = loadStringData(context, "activate_package_name", "");
    		Log.d("PlusLockSDK", "servicePackageName : " + servicePackageName);
    		Log.d("PlusLockSDK", "context.getPackageName() : " + context.getPackageName());
    		if(servicePackageName.equals(context.getPackageName())) {
    			return true;
    		}
    		else {
    			return false;
    		}
		}
		else {
			return is_activate;
		}
	}
	
	
	public void sendLockScreenBroadcast(Context context) {
		// The action comes from PlusLockActions; receivers registered for it get a broadcast with
		// no extras.
		context.sendBroadcast(new Intent(PlusLockActions.LOCK_SCREEN_ACTION));
	}
	
	/**
	 * Updates both the in-memory flag used by the permission checks and its stored copy.
	 */
	public void saveCashRewardAppFlag(Context context, boolean data) {
		
		try {
			Logger.log(context, "PlusLockSDK", "PlusLock setCashRewardAppFlag: " + data, 0);
			cashRewardApp = data;
			saveBooleanData(context, "pluslock_is_cash_reward_app", data);
		}
		catch(Exception e) {}
		
	}
	
	/**
	 * Resets activation and cached data. "pluslock_all_info_model" is cleared in the older
	 * preferences file, not PreferenceStorage. The validate time returns to 0 and the UX type is
	 * set to 3. The in-house push file is emptied.
	 */
	public void logout(Context context) {
		try {
			Logger.log(context, "PlusLockSDK", "PlusLock Logout", 0);
			saveBooleanData(context, "activate_lockcreen", false);
			saveStringData(context, "activate_package_name", "");
			saveCampaignData(context, "pluslock_all_info_model", "");
			saveStringData(context, "pluslock_non_reward_info_model", "");
			saveStringData(context, "pluslock_config_gauge", "");
			saveStringData(context, "pluslock_impression_contents_key_list", "");
			saveStringData(context, "pluslock_cph", "");
			saveStringData(context, "pluslock_rpl", "");
			saveStringData(context, "pluslock_current_cph", "");
			saveStringData(context, "pluslock_adid", "");
			saveLong(context, "pluslock_validate_time_millis", 0L);
			saveLong(context, "pluslock_lockscreen_ux_type", 3L);
			clearInHousePushData(context);
		}
		catch(Exception e) {}
	}
	
	/**
	 * Reloads the in-memory flag from storage, so a new process sees the stored choice before
	 * requesting permissions.
	 */
	public boolean loadCashRewardAppFlag(Context context) {
		cashRewardApp = loadBooleanData(context, "pluslock_is_cash_reward_app", false);
		
		return cashRewardApp;
	}
}
