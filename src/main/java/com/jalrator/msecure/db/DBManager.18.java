package com.jalrator.msecure.db;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.jalrator.msecure.CustomExceptionHandler;
import com.jalrator.msecure.GoPremium;
import com.jalrator.msecure.InternalStorageContentProvider;
import com.jalrator.msecure.R;
import com.jalrator.msecure.SamsungPayment;
import com.jalrator.msecure.billing.util.IabHelper;
import com.jalrator.msecure.billing.util.IabResult;
import com.jalrator.msecure.billing.util.Inventory;
import com.jalrator.msecure.billing.util.Purchase;
import com.jalrator.msecure.cropimage.CropImage;
import com.jalrator.msecure.data.Constants;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

public class DBManager {
	
	
    /**
     * Stop Flurry Analytic Session.
     */
    public static void StopFlurryAnalyticSession(Context mContext){
        if(Constants.DEBUG){
            Log.d("Parth","StopFlurryAnalyticSession");
        }
    	FlurryAgent.onEndSession(mContext);
    }

    /**
     * Check and Increment Trial Counter value. i.e. Trial Day value.
     */
    public static void CheckAndIncrementTrialCounter(Context mContext,boolean ShowDialog){
        if(Constants.DEBUG){
            Log.d("Parth3","CheckAndIncrementTrialCounter");
        }
    	
    	/*
		 * Check, is Application Freemium Version & Sync Not purchased.
		 */
    	if(GetBooleanFlag(mContext,Constants.IsFreemiumVersion,false) && !GetBooleanFlag(mContext,Constants.SyncBackupPurchased,false)){
    	    if(Constants.DEBUG){
                Log.d("Parth3","Constants.SyncBackupPurchased="+Constants.SyncBackupPurchased);
    	    }
    	    
    		long TrialDaysCounder = GetLongSharedPrefValue(mContext,"trial_days_counter",0);
    		
    		if(Constants.DEBUG){
                Log.d("Parth3","TrialDaysCounder = "+TrialDaysCounder);
    		}
    		
    		// Increment Trial Counter Value with check. i.e. Trial Day value should <30
    		if(TrialDaysCounder < 30){
	    		SimpleDateFormat dfDate  = new SimpleDateFormat("MM/dd/yyyy");
	    		String  TrialInDateStr = GetStringSharedPrefValue(mContext,"trial_installation_date","");
	    		Calendar cal = Calendar.getInstance();
				try {
					Date CurrentDate = dfDate.parse(dfDate.format(cal.getTime()));
					Date InStallDate    =  dfDate.parse(TrialInDateStr);
					int diffInDays = (int) ((CurrentDate.getTime() - InStallDate.getTime()) / (1000 * 60*60*24));

					if(Constants.DEBUG){
		                Log.d("Parth3","diffInDays = "+diffInDays);
		    		}  
					if(diffInDays >0 && diffInDays > TrialDaysCounder){
						if(diffInDays > 30){
							TrialDaysCounder = 30;
						}
						else{
							TrialDaysCounder = diffInDays;
						}
						
						setBooleanFlag(mContext, "ShowSyncExpireDialog", true);
						//Increment Trial Counter Value
						SetLongSharedPrefValue(mContext,"trial_days_counter",TrialDaysCounder);
					}
				} catch (ParseException e) {
				}
    		}
    		
    		if(TrialDaysCounder >=20 && TrialDaysCounder < 30 && ShowDialog){
    			if(GetBooleanFlag(mContext,"ShowSyncExpireDialog",false)){
    				setBooleanFlag(mContext,"ShowSyncExpireDialog", false);
    				String msg = String.format(mContext.getString(R.string.SyncExpireAfterDaysStr),30 - TrialDaysCounder);
    				ShowBuyNowDialog(mContext,msg);
    			}
    		}
    		else if(TrialDaysCounder==30 && ShowDialog){
    			if(GetBooleanFlag(mContext,"ShowSyncExpireDialog",false))
    			{
    				setBooleanFlag(mContext,"ShowSyncExpireDialog", false);
    				ShowBuyNowDialog(mContext,mContext.getString(R.string.SyncExpiredStr));
    			}
	    	}
    	}
    }
    
    
    /**
     * Show Buy Now Dialog.
     * @param MessageId
     */
    public static void ShowBuyNowDialog(final Context mContext,String MessageId){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(MessageId);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.okBtnStr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //Do nothing
                    
                }
            });
        
        builder.setNegativeButton(R.string.BuyNowStr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	Intent intent = new Intent(mContext,GoPremium.class);
                	mContext.startActivity(intent);
                }
            });
        
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    
    /**
     * Check, is Trial Expired. Return true if Trial Expired. 
     * @param mContext
     * @return
     */
    public static boolean CheckTrialExpired(Context mContext){
    	boolean IsTrialExpired= false;
    	
    	/*
		 * Check, is Application Freemium Version & Sync Not purchased.
		 */
    	if(GetBooleanFlag(mContext,Constants.IsFreemiumVersion,false) && !GetBooleanFlag(mContext,Constants.SyncBackupPurchased,false)){
    		long TrialDaysCounder = GetLongSharedPrefValue(mContext,"trial_days_counter",0);
    		if(TrialDaysCounder>= 30)
    		{
    			IsTrialExpired= true;
    		}
    	}
    
    	return IsTrialExpired;
    }
    
    
    /**
     * Write Freemium Installation Time to SDCard.
     * @param mcontext
     */
    public static void WriteFreemiumInstallationProcess(Context mcontext){
    	    	
    	SimpleDateFormat dfDate  = new SimpleDateFormat("MM/dd/yyyy");
	    Calendar cal = Calendar.getInstance();
	    String InstallDate = dfDate.format((cal.getTime()));
	    SetStringSharedPrefValue(mcontext,"trial_installation_date",InstallDate);
	    SetLongSharedPrefValue(mcontext,"trial_days_counter",0);  
	    
    	final File mSecureDir = new File("/sdcard/data");
    	if(!mSecureDir.isDirectory() && !mSecureDir.mkdirs()){
    		CustomExceptionHandler.putlog("'/sdcard/data' folder is not created...");
    	}
    	final File file = new File("/sdcard/data","BX0012AU6B.prc");
		
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				CustomExceptionHandler.putlog(e,"'BX0012AU6B.prc' file is not created...");
			}			
			try {
				final FileWriter fileWriter = new FileWriter(file, true);
				fileWriter.write(InstallDate);
				fileWriter.flush();
				fileWriter.close();
			} catch (IOException e) {
				CustomExceptionHandler.putlog(e,"'BX0012AU6B.prc' file written error...");
			}
		}
		else{
			try {
				final BufferedReader br = new BufferedReader(new FileReader(file));
				String PrevInstallDate = br.readLine();
				SetStringSharedPrefValue(mcontext,"trial_installation_date",PrevInstallDate);
				CheckAndIncrementTrialCounter(mcontext,false);
			} catch (IOException e) {
			}
		}
    }
    
    
    /**
     * Check, is Application Purchased and write purchased in preference.
     * @param mContext
     */
    public static void CheckAndMarkApplicationPurchased(final Context mContext){
    	/*
		 * Check, is Application Freemium Version.
		 */
    	if(GetBooleanFlag(mContext,Constants.IsFreemiumVersion,false)){
    		if(Constants.DEBUG){
            Log.d("Parth", "Creating IAB helper.");
    		}
            final IabHelper mHelper = new IabHelper(mContext, Constants.Base64EncodedPublicKey);
            
            if(Constants.DEBUG){
            Log.d("Parth", "Starting setup.");
            }
            
    		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
	    			if(Constants.DEBUG){
	                Log.d("Parth", "Setup finished.");
	    			}
	                if (!result.isSuccess()) {
	                    // There was a problem setting up billing.
	                   	if(Constants.DEBUG){
	                    Log.d("Parth", "Problem setting up in-app billing: " + result);
	                   	}
	                   	Constants.Billing_Supported = false;

	                   	if(Constants.DEBUG){
	                   	Log.d("Parth3", "The supported value =" + result);
	        			}
	                    return;
	                }
	                
	                // Billing is set up; query the inventory of owned items.
	    			if(Constants.DEBUG){
	                Log.d("Parth", "Setup successful. Querying inventory.");
	    			}
	                
	    			Constants.Billing_Supported = true;
	    			if(Constants.DEBUG){
	                Log.d("Parth3", "billing_Supported = " + Constants.Billing_Supported);
	    			}
	                
	                //Get user "Inventory"
	                mHelper.queryInventoryAsync(true, new IabHelper.QueryInventoryFinishedListener() {
	                	public void onQueryInventoryFinished(IabResult result,Inventory inventory) {
	                		if(Constants.DEBUG){
	                        Log.d("Parth", "Purchase query inventory was successful.");
	                		}
	                		if (result.isFailure()) {
	    	                    // handle error here
	                    		if(Constants.DEBUG){
	                            Log.d("Parth", "Failed to query inventory: " + result);
	                    		}
	                        } else {
	                        	boolean IsTrialExpired= false;
	                        	// does the user have the given item(s)?
	                        	boolean SyncBackupPurchased = inventory.hasPurchase(Constants.TK_ProductId_RemoveAdsAndEnableBackup);
	                        	
	                        	if(Constants.DEBUG){
	                        		Log.d("Parth", "User " + (SyncBackupPurchased ? "HAS" : "HAS NO") + " permission to " + "sync purchased.");
	                        	}
	                        	 if(SyncBackupPurchased){              
	                        		setBooleanFlag(mContext, Constants.SyncBackupPurchased, true);
	            	             }
	                        	/*
	                        	 * Check, is trial expired.
	                        	 */
	                        	else if(GetBooleanFlag(mContext, Constants.TK_TrialDayCounterInitialized, false))
	                        	{
	                        		IsTrialExpired = CheckTrialExpired(mContext);
	                        	}
	                        	else
	                        	{
	                        		WriteFreemiumInstallationProcess(mContext);
	                        		IsTrialExpired = CheckTrialExpired(mContext);
	                        	}
	                        	
	                        	 /*
	                        	 * Check, is "Remove Ads" item purchased.
	                        	 */
	        					boolean RemoveAdPurchased = inventory.hasPurchase(Constants.TK_Productid);
	        					if(RemoveAdPurchased){
	        						//Set "IsExpired" flag to true if ads removed.
	        						IsTrialExpired= true;
	        	                	if(Constants.DEBUG){
		                            	Log.d("Parth3", "5..billing...(ads))=");
	        	                	}
	        					}
	        					
	        					if(IsTrialExpired){        					
	        						setBooleanFlag(mContext, Constants.TK_IsExpired, true);
	        						SetHomeScreenTextHeight(mContext);
	        						if(Constants.DEBUG){
			                            Log.d("Parth3", "5.billing...Expire(Ads)=");
	        						}
	        	                }
	        					else{							
									setBooleanFlag(mContext, Constants.TK_IsExpired, false);
	        	                	if(Constants.DEBUG){
		                            	Log.d("Parth3", "5.billing...Active(Ads)=");
	        	                	}
								}
	        					
								try{
		                        	Purchase BackupSyncPurchase = inventory.getPurchase(Constants.TK_ProductId_RemoveAdsAndEnableBackup);
		                        	if(BackupSyncPurchase != null && verifyDeveloperPayload(BackupSyncPurchase)){
		        		            	Log.d("Parth", "We have backup upgrade. Consuming it.");
		                            	mHelper.consumeAsync(inventory.getPurchase(Constants.TK_ProductId_RemoveAdsAndEnableBackup), null);
		                        	}
								}catch(Exception e){
									Log.d("Parth", "Exception",e);
								}
	                        }
	                        
	                     	Constants.localinventory = inventory;
	                    }
	                	
	                });
	             }
	       });
    	}
    }
    
    
    /**
     * Verify DeveloperPayload. 
     * @param p
     * @return
     */
    public static boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();

        return true;
    }
    
    
    /**
     * Compare two tables and return true if currentTable has more columns than lastMemTable.
     */
    public static Boolean WarnUserOnTypeChange(Context mContext,String currentTable,String lastMemTable) {
        Boolean warnuser = false;
        int OldTableColumnCount =0,NewTableColumnCount = 0;
        try
        {
            SQLiteDatabase db = mContext.openOrCreateDatabase("MSDB.db",0, null);
            Cursor c = db.query(currentTable, null,null, null, null, null, null);
            
            if(c != null){
                if(c.getColumnCount()>0)
                    OldTableColumnCount = c.getColumnCount();
            }
            c.close();
            
           c = db.query(lastMemTable, null, null, null, null, null, null);
            if(c != null){
                if(c.getColumnCount()>0)
                    NewTableColumnCount = c.getColumnCount();
            }
            c.close();
            if(OldTableColumnCount > NewTableColumnCount)
            {
                warnuser = true;
            }
            db.close();
        }
        catch(Exception e) {
        }
        
        return warnuser;
        
    
    }
    
    
    /**
     * Process For Samsung Version. Start Payment if required.
     */
    public static void SamsungBuildProcess(final Context mContext){
    	if(Constants.DEBUG){
            Log.d("Parth3", "IsSamsungVersion = " + GetBooleanFlag(mContext,Constants.IsSamsungVersion,false));
    	}
    	if(Constants.DEBUG){
            Log.d("Parth3", "SamsungPurchased = " + GetBooleanFlag(mContext,"samsung_purchased",false));
    	}
    	if(GetBooleanFlag(mContext,Constants.IsSamsungVersion,false) && !GetBooleanFlag(mContext,"samsung_purchased",false)){
    		int diffInDays=0;
    		SimpleDateFormat dfDate  = new SimpleDateFormat("MM/dd/yyyy");
    		String  TrialInDateStr = GetStringSharedPrefValue(mContext,"samsung_trial_lauchdate","");
    		Calendar cal = Calendar.getInstance();
    		Date CurrentDate = null;
			try {
				CurrentDate = dfDate.parse(dfDate.format(cal.getTime()));
				Date InStallDate    =  dfDate.parse(TrialInDateStr);
				diffInDays = GetTwoDateDiffinDays(CurrentDate.getTime(), InStallDate.getTime());
			} catch (ParseException e) {
			}
			
			if(diffInDays > 90 || diffInDays < 0){
				//if trial expired
				new AlertDialog.Builder(mContext)
				.setMessage(R.string.SamsungBuildExpiredStr)
				.setCancelable(true)
				.setPositiveButton(R.string.BuyNowStr, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					StartSamsungPaymentActivity(mContext);
					}
				})
				.setNegativeButton(R.string.ExitStr, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						((Activity)mContext).finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						((Activity)mContext).finish();
					}
				})
				.show();
			}
			else if(diffInDays >=76 && diffInDays > 0){
				//if trial last two weeks
				int difflastweeksInDays=0;
				long lastpromdate = GetLongSharedPrefValue(mContext, "samsung_trial_lastpromp_date", 0);
				if(lastpromdate >0){
					difflastweeksInDays = GetTwoDateDiffinDays(CurrentDate.getTime(),lastpromdate);
				}
				if(difflastweeksInDays >= 4 || lastpromdate == 0){
				
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					String msg = String.format(mContext.getString(R.string.SamsungBuildLastTwoWeekStr),90L - diffInDays);
					builder.setMessage(msg)
					.setCancelable(true)
					.setPositiveButton(R.string.BuyNowStr, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						StartSamsungPaymentActivity(mContext);
						}
					})
					.setNegativeButton(R.string.RemindMeLaterStr, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					})
					.show();
					
					SetLongSharedPrefValue(mContext, "samsung_trial_lastpromp_date",CurrentDate.getTime() );
				}
			}
    	}
    }
    
    private static int GetTwoDateDiffinDays(long FirstDate,long SecondDate){
    	return (int) ((FirstDate - SecondDate) / (1000 * 60*60*24));
    }
    
    /**
     * Start Samsung Payment Activity.
     * @param mContext
     */
    public static void StartSamsungPaymentActivity(Context mContext){
		Intent act = new Intent(mContext,SamsungPayment.class);
		mContext.startActivity(act);
    }

    
    /**
     * Check, is image exist in given String Array List.
     * @param mContext
     * @param imagename
     * @return
     */
    public static Boolean ImageExistinArrayList(Context mContext,String imagename){
		Boolean validpath = false;
		String[] Assetlist = null;
		Assetlist = loadIcon();
		if (Assetlist != null) {
			for (String fileName : Assetlist) {
				if(fileName.equals(imagename)){
					validpath = true;
					break;
				}
			}
		}
		
		return validpath;
	}
    
    
    
    public static String FormatStringAsPhoneNumber(String input) {
        String output;
        switch (input.length()) {
            case 7:
                output = String.format("%s-%s", input.substring(0, 3), input.substring(3, 7));
                break;
            case 10:
                output = String.format("(%s) %s-%s", input.substring(0, 3), input.substring(3, 6), input.substring(6, 10));
                break;
            case 11:
                output = String.format("%s (%s) %s-%s", input.substring(0, 1), input.substring(1, 4), input.substring(4, 7), input.substring(7, 11));
                break;
            case 12:
                output = String.format("+%s (%s) %s-%s", input.substring(0, 2), input.substring(2, 5), input.substring(5, 8), input.substring(8, 12));
                break;
            default:
                output = input;
                break;
        }
        return output;
    }
    
	
	public static int getRelativeTop(View myView) 
	{
		if (myView.getParent() == myView.getRootView())
			return myView.getTop();
		else
			return myView.getTop() + getRelativeTop((View) myView.getParent());
	}
	
	public static int ConvertDPToPixcelSize(Context mContext,int SizeinDP){
		float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (( SizeinDP * scale) + 0.5f);
	}
	
	public static int GetItemStyle(Context mContext){
		return (int) GetLongSharedPrefValue(mContext, "IconStyle", 1);
	}
	
	public static void SetImageView(Context mContext,ImageView Imgview){
		if(GetItemStyle(mContext)==1){
			Imgview.setColorFilter(Color.rgb(0, 122, 255), PorterDuff.Mode.SRC_ATOP);
		}
		
	}
	
	
	public static boolean SetImageViewByItemStyle(Context mContext,ImageView Imgview,String imageId){
		/*
		 * First check, is it user defined image. A user defined image name starts with "mc_"
		 * or it equals '-1'
		 */
		boolean RtnexistStatus = false;
		boolean isUserDefinedImage = false;
		if(imageId.startsWith("mc_") || imageId.equals("-1")){
			isUserDefinedImage = true;
		}
		
		
		if(!isUserDefinedImage){
			try{
				DisplayDefaultTemplateIcon(mContext,imageId,Imgview);
				RtnexistStatus = true;
				}
				catch (Exception ex) {
					CustomExceptionHandler.putlog(ex,
							"DBManager > SetImageViewByItemStyle (" + imageId + ")");
				}
		}
		else{
			 File file = new File(DBManager.getIconsPath(mContext), imageId);
			 if(Constants.DEBUG){
	             Log.d("Parth", imageId+" exist:" + file.exists());
			 }
			 if (file.exists()){
				
				RtnexistStatus = true;
			 	Picasso.with(mContext).load(file).into(Imgview);
			 	Imgview.setColorFilter(null);
			 }
		}
		if(!RtnexistStatus){
			Imgview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.imageplaceholder));
			Imgview.setColorFilter(null);
		}
		return RtnexistStatus;
	}
	
	public static void DisplayDefaultTemplateIcon(Context mContext,String imageId,ImageView Imgview){
		int index = GetItemStyle(mContext);
		
		if (index == 1
				|| index == 2) {
			imageId = imageId.replace(".png", "_template.png");
		}
		
		imageId = imageId.replace(".png", "");
		
		boolean AllowTinted = false; 
		if(index==1){
			AllowTinted = true;
		}
		DisplayDefaultIcon(mContext,Imgview,imageId,AllowTinted);
	}
	
	public static Drawable DisplayDefaultIcon(Context mContext,ImageView Imgview,String imageId,Boolean AllowTinted)
	{
		
		
		imageId = imageId.replace(".png", "");
		imageId = imageId.replace("nodpi/","");
		
		int resourceId  = mContext.getResources().getIdentifier(imageId, "drawable", mContext.getPackageName());
		Drawable icon_d = mContext.getResources().getDrawable(resourceId);
		
		if(AllowTinted){
			Imgview.setColorFilter(Color.rgb(0, 122, 255), PorterDuff.Mode.SRC_ATOP);
		}
		else{
			Imgview.setColorFilter(null);
		}
			
		Imgview.setImageDrawable(icon_d);
		
		return icon_d;
	}
	
	public static int getResId(String variableName, Class<?> c) {
	 	    Field idField;
	 	    int resourceId = -1;
	 	    try {
	 	        idField = c.getDeclaredField(variableName);
	 	        resourceId = idField.getInt(idField);
	 	    } catch (Exception e) {
	 	        e.printStackTrace();
	 	    } 
	 	    return resourceId;
	 	}
	public static void SetTintStyle(Context mContext,ImageView Imgview){
			Imgview.setColorFilter(Color.rgb(0, 122, 255), PorterDuff.Mode.SRC_ATOP);
	}
	
	
	public static void SetTextColorList(Context mContext,TextView txtView,int DrawableXMLId){
		XmlResourceParser parser = mContext.getResources().getXml(DrawableXMLId);
		ColorStateList colors = null;
		try {
			colors = ColorStateList.createFromXml(mContext.getResources(), parser);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		txtView.setTextColor(colors);
	}
	

    public static void DrawPhotoPickerDialog(final Context mContext, final File mFileTemp,final int REQUEST_CODE_TAKE_PICTURE,final int REQUEST_CODE_GALLERY, boolean AskForIcon){
        String[] items = new String[]{mContext.getResources().getString(R.string.TakeFromCameraStr), mContext.getResources().getString(R.string.SelectFromGalleryStr)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.select_dialog_item, items);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        String str ;
        if(AskForIcon)
        	str= mContext.getResources().getString(R.string.ImportIconStr);
        else
        	str= mContext.getResources().getString(R.string.ImportPhotoStr);
        builder.setTitle(str);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    takePicture(mContext, mFileTemp,REQUEST_CODE_TAKE_PICTURE);
                } else {
                    openGallery(mContext, REQUEST_CODE_GALLERY);
                }
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    
    public static void takePicture(Context mContext, final File mFileTemp,int REQUEST_CODE_TAKE_PICTURE) {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri mImageCaptureUri = null;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
            	mImageCaptureUri = Uri.fromFile(mFileTemp);
            } else {
            	// Without external storage, the picture goes through the internal storage content provider.
            	mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            
            ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
            
        } catch (ActivityNotFoundException e) {
            Log.d("Parth", "cannot take picture", e);
        }
    }
    
    public static void openGallery(Context mContext,int REQUEST_CODE_GALLERY) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        ((Activity) mContext).startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }
    
 public static void startCropImage(Context mContext,final File mFileTemp,int REQUEST_CODE_CROP_IMAGE){
        Intent intent = new Intent(mContext, CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }
	
}
