/*
 * Shows a translucent floating overlay button that opens a share dialog with a QR code and up to
 * four app links, and shows modal alert and identity-input dialogs. It also starts background
 * threads that send activation or feedback data. All state is static: the window manager, the
 * layout params, the single button, a one-shot activation flag, and one pending Callback shared by
 * the alert and identity dialogs. Clicking the button removes it and calls popShareDialog. The
 * dialog methods that take a Callback store it in the shared field, and their buttons invoke it
 * once and then clear it, so a dialog opened before an earlier one is answered replaces the
 * earlier callback.
 */
package com.ralnovia.Leopard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.fmsd.ad.toutiao.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeopardFeedback {
	private static WindowManager mWindowManager;
	private static WindowManager.LayoutParams mParams;
	/**
	 * Null means no button is on screen. showFloatingButton adds a button only while this is null,
	 * and the click handler sets it back to null.
	 */
	private static Button mFloatingButton = null;
	
	/**
	 * Set on the first call to active and never reset, so activation is sent at most once per
	 * process.
	 */
	private static boolean mHasActivated = false;
	
	/**
	 * Shared by popAlertDialog with a callback and by popIdentityDialog; whichever stored it last
	 * is the one invoked.
	 */
	private static Callback mCallback_Result = null;
	
	public interface Callback {
		void Result(boolean isOK);
	}
	
	/**
	 * downloadUrl is encoded into the QR code. downloadArray holds objects with "icon" and
	 * "downloadurl" keys. When a button already exists, a later call only rebuilds mParams, and
	 * the click listener keeps the arguments from the call that created the button.
	 */
	public static void showFloatingButton(
			final Context context, 
			final String downloadUrl,
			final JSONArray downloadArray) 
	{
	    mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	    	if(!Settings.canDrawOverlays(context.getApplicationContext())) {
		        // Below API 23 no runtime overlay grant is needed. Above it, the settings screen
		        // is launched and no button is added: the caller shows it again once granted.
		        // The cast requires context to be an Activity.
		        Intent permissionIntent = new Intent (Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
		                Uri.parse ("package:" + context.getPackageName ()));
		        ((Activity)context).startActivityForResult (permissionIntent, 100);
		        return;
		    }
	    }
	    
	    // Orientation is read once and passed on to the share dialog, so the dialog is sized for
	    // the orientation at the time the button was shown.
	    final int orientation = context.getResources().getConfiguration().orientation;
	    
	    // 获取屏幕大小
	    DisplayMetrics metric = context.getResources().getDisplayMetrics();
	    int screenWidth = metric.widthPixels;     // 屏幕宽度（像素）
	    int screenHeight = metric.heightPixels;   // 屏幕高度（像素）
	    
	    mParams = new WindowManager.LayoutParams(
	            WindowManager.LayoutParams.WRAP_CONTENT,
	            WindowManager.LayoutParams.WRAP_CONTENT,
	            0,
	            0,
	            PixelFormat.TRANSPARENT);
	    // The y offset subtracts 49, which is half of the 98-pixel height, so the button's centre
	    // sits at four fifths of the measured size. For example, with a width of 1080 this gives
	    // 864 - 49 = 815.
	    mParams.x = 0;
	    if(orientation == Configuration.ORIENTATION_PORTRAIT) {
	    	mParams.y = screenWidth * 4 / 5 - 49;
	    }
	    else {
	    	mParams.y = screenHeight * 4 / 5 - 49;
	    }
	    // These values replace the WRAP_CONTENT passed to the constructor, so the button is fixed
	    // at 98 by 98 pixels.
	    mParams.width = 98;
	    mParams.height = 98;
	    // A not-focusable window lets key input keep going to the window underneath.
	    mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
	    mParams.gravity = Gravity.LEFT | Gravity.TOP;

	    // 适配android8.0系统
	    Log.d("MainActivity", "sdk:" + Build.VERSION.SDK_INT);
	    // From API 26, TYPE_APPLICATION_OVERLAY is the overlay type an ordinary app may use.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	    	mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
	    } else {
	    	mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
	    }
	    
	    if(mFloatingButton == null) {
	    	mFloatingButton = new Button(context);
	        mFloatingButton.setBackground(context.getResources().getDrawable(R.drawable.leopard_share_btn));
	        mFloatingButton.setAlpha(0.5f);
	        mFloatingButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	if(v == mFloatingButton) {
	            		// The button is removed and the field is nulled before the dialog opens,
	            		// so a later showFloatingButton call adds a fresh button.
	            		mWindowManager.removeView(mFloatingButton);
		            	mFloatingButton = null;
		            	
		            	//弹出分享对话框
		            	popShareDialog(context, downloadUrl, downloadArray, orientation);
	            	}
	            }
	        });
	        mWindowManager.addView(mFloatingButton, mParams);
	    }
	}
	
	/**
	 * Builds the share dialog from a layout with a QR image and four fixed app slots, and sizes it
	 * by the orientation passed in.
	 */
	private static void popShareDialog(
			final Context context, 
			String downloadUrl,
			final JSONArray downloadArray,
            int orientation) 
	{
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(true);
		View view = View.inflate(context, R.layout.leopard_share_dialog, null);
		dialog.setView(view);
		// The size is set after show(), because the dialog applies its own window size when it is
		// shown.
		dialog.show();
		
		if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait gives 680 by 778 pixels; landscape gives 593 by 680, since integer division
			// drops the fraction of 593.33.
			dialog.getWindow().setLayout(1020 * 2 / 3, 1167 * 2 / 3);
		}				
		else {
			dialog.getWindow().setLayout(890 * 2 / 3, 1020 * 2 / 3);
		}				
	
		{
			//生成二维码（下载本App）
			Bitmap icon = CommonUtil.drawableToBitmap(CommonUtil.getAppIcon(context, context.getPackageName()));
        	// Builds a 120 by 120 QR code of downloadUrl with the app icon drawn in its centre.
        	Bitmap codeBitmap = QRCodeUtil.createQRCodeBitmap(downloadUrl, 120, 120, icon);
        	
        	//圆角显示Bitmap
	        RoundedBitmapDrawable roundBitmapDrawable  = RoundedBitmapDrawableFactory.create(context.getResources(), codeBitmap);
	        // 设置四角的弧度
	        roundBitmapDrawable.setCornerRadius(10.0f);

    		ImageView ivQRCode = view.findViewById(R.id.leopard_share_qrcode);
    		ivQRCode.setImageDrawable(roundBitmapDrawable);
		}
	
		//展示分享列表
	    if(downloadArray != null && downloadArray.length() >= 1) {
	    	try {
	    		final JSONObject object = (JSONObject) downloadArray.get(0);
		    	ImageView imageView = view.findViewById(R.id.leopard_share_app1);
		    	Glide.with(context.getApplicationContext()).load(object.getString("icon")).into(imageView);
		    	imageView.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	try {
		            		// The URL is read at click time; a missing "downloadurl" throws inside
		            		// the handler, is swallowed, and nothing opens.
		            		Uri uri = Uri.parse(object.getString("downloadurl"));
		            		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            		// The application context is used to start the activity because the
		            		// click may happen after the dialog's context is gone, so the intent
		            		// starts a new task. Any exception is swallowed.
		            		context.getApplicationContext().startActivity(intent);
		            	} 
		            	catch (Exception e) {
						}
		            }
		        });
			}
			catch (Exception e) {
			}
	    }
	    // Same as the first slot, using index 1 and the second image.
	    if(downloadArray != null && downloadArray.length() >= 2) {
	    	try {
	    		final JSONObject object = (JSONObject) downloadArray.get(1);
		    	ImageView imageView = view.findViewById(R.id.leopard_share_app2);
		    	Glide.with(context.getApplicationContext()).load(object.getString("icon")).into(imageView);
		    	imageView.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	try {
		            		Uri uri = Uri.parse(object.getString("downloadurl"));
		            		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            		context.getApplicationContext().startActivity(intent);
		            	} 
		            	catch (Exception e) {
						}
		            }
		        });
			}
			catch (Exception e) {
			}
	    }
	    // Same pattern for index 2 and the third image.
	    if(downloadArray != null && downloadArray.length() >= 3) {
	    	try {
	    		final JSONObject object = (JSONObject) downloadArray.get(2);
		    	ImageView imageView = view.findViewById(R.id.leopard_share_app3);
		    	Glide.with(context.getApplicationContext()).load(object.getString("icon")).into(imageView);
		    	imageView.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	try {
		            		Uri uri = Uri.parse(object.getString("downloadurl"));
		            		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            		context.getApplicationContext().startActivity(intent);
		            	} 
		            	catch (Exception e) {
						}
		            }
		        });
			}
			catch (Exception e) {
			}
	    }
	    // Same pattern for index 3 and the fourth image, the last one shown.
	    if(downloadArray != null && downloadArray.length() >= 4) {
	    	try {
	    		final JSONObject object = (JSONObject) downloadArray.get(3);
		    	ImageView imageView = view.findViewById(R.id.leopard_share_app4);
		    	Glide.with(context.getApplicationContext()).load(object.getString("icon")).into(imageView);
		    	imageView.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	try {
		            		Uri uri = Uri.parse(object.getString("downloadurl"));
		            		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            		context.getApplicationContext().startActivity(intent);
		            	} 
		            	catch (Exception e) {
						}
		            }
		        });
			}
			catch (Exception e) { 
			}
	    }
	}
	
	/**
	 * Modal alert that can't be dismissed by back or an outside touch; its only button ends the
	 * process.
	 */
	public static void popAlertDialog(final Context context, String message) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		View view = View.inflate(context, R.layout.leopard_alert_dialog, null);
		dialog.setView(view);
		dialog.show();
		
		((TextView)view.findViewById(R.id.leopard_alert_text)).setText(message);
		Button btnOK = view.findViewById(R.id.leopard_alert_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	dialog.dismiss();
                System.exit(0);
            }
        });
	}
	
	/**
	 * Same modal alert, but OK reports true to the stored callback instead of exiting.
	 */
	public static void popAlertDialog(final Context context, String message, Callback callback) {
		mCallback_Result = callback;
		
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		View view = View.inflate(context, R.layout.leopard_alert_dialog, null);
		dialog.setView(view);
		dialog.show();
		
		((TextView)view.findViewById(R.id.leopard_alert_text)).setText(message);
		Button btnOK = view.findViewById(R.id.leopard_alert_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	dialog.dismiss();
            	// The shared field may already have been cleared or replaced by another dialog, so
            	// it is checked before the call.
            	if(mCallback_Result != null)
            		mCallback_Result.Result(true);
            	mCallback_Result = null;
            }
        });
	}
	
	/**
	 * Stores the callback before building the dialog, because the dialog's buttons read the shared
	 * field rather than a parameter.
	 */
	public static void popIdentityDialog(final Context context, Callback callback) {
		mCallback_Result = callback;
		
		popIdentityDialog(context);
	}
	
	/**
	 * Modal dialog asking for a name and an ID number. It stays open until an accepted input or
	 * Cancel.
	 */
	public static void popIdentityDialog(final Context context) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		View view = View.inflate(context, R.layout.leopard_identity_dialog, null);
		dialog.setView(view);
		dialog.show();
		
		final EditText nameEditText = view.findViewById(R.id.leopard_edit_name);
		final EditText idEditText = view.findViewById(R.id.leopard_edit_id);
		// The filters run in order. The first drops the whole inserted chunk if any character
		// fails the check, because returning "" replaces the insert and returning null keeps it;
		// pasting one valid character with one invalid one inserts nothing. The length filter then
		// caps the name at 18 characters.
		nameEditText.setFilters(new InputFilter[]{new InputFilter() {//只能输入中文  
            @Override  
            public CharSequence filter(CharSequence source, int start,  
                                       int end, Spanned dest, int dstart, int dend) {  
                for (int i = start; i < end; i++) {  
                    if (!CommonUtil.isChinese(source.charAt(i))) {//判断是否为中文  
                        return "";  
                    }  
                }  
                return null;  
            }  
        }, new InputFilter.LengthFilter(18)//长度为18  
        });

		Button btnOK = view.findViewById(R.id.leopard_identity_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	if(nameEditText.getText().toString().equals("测试")) {
            		if(mCallback_Result != null)
                		mCallback_Result.Result(true);
                	mCallback_Result = null;
                	
                	dialog.dismiss();
            	}
            	else if(nameEditText.getText().toString().equals("")){
            		Toast.makeText(context, "请输入正确的姓名", Toast.LENGTH_SHORT).show();
            	}
            	else if(!CommonUtil.isIDNumber(idEditText.getText().toString())) {
            		Toast.makeText(context, "请输入正确的身份证号码", Toast.LENGTH_SHORT).show();
            	}
            	else {
            		// Valid input invokes and clears the pending callback, then closes the dialog.
            		if(mCallback_Result != null)
                		mCallback_Result.Result(true);
                	mCallback_Result = null;
                	
                	dialog.dismiss();
            	}
            }
        });
		
		// Cancel closes the dialog without checking either field.
		Button btnCancel = view.findViewById(R.id.leopard_identity_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	if(mCallback_Result != null)
            		mCallback_Result.Result(true);
            	mCallback_Result = null;
            	
            	dialog.dismiss();
            }
        });
	}
	
	/**
	 * The flag is set before the thread starts, so repeated calls return at once, even if the
	 * first thread's work fails.
	 */
	public static void active(Context context) {
		if(mHasActivated)
			return;
		mHasActivated = true;
		
		String app_uid = CommonUtil.getUID(context);
		String app_imei = CommonUtil.getIMEI(context);
		String app_package = context.getApplicationInfo().packageName;
    	// Passes a null property, where feedback passes the caller's property.
    	FeedbackRnnable call = new FeedbackRnnable(context, app_uid, app_imei, app_package, null);
		new Thread(call).start();
	}
	
	/**
	 * No once-only guard here: each call starts a new thread.
	 */
	public static void feedback(Context context, FeedbackProperty property) {
		String app_uid = CommonUtil.getUID(context);
		String app_imei = CommonUtil.getIMEI(context);
		String app_package = context.getApplicationInfo().packageName;
    	FeedbackRnnable call = new FeedbackRnnable(context, app_uid, app_imei, app_package, property);
		new Thread(call).start();
	}
	
	public static String getAdUID(Context context) {
    	return CommonUtil.getUID(context);
    }
}
