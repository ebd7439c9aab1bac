/*
 * Lets the user add a new custom field or edit an existing one, then hands the result back to the
 * calling activity instead of storing it. onCreate reads the intent. With an "editmode" extra it
 * prefills the name, the type, both toggles and the sync id; otherwise it starts blank with sync
 * id -1. The Save button, the menu and the Back key all go through localSave, which checks the
 * name and, on success, sets result code 2 for an add or 3 for an edit. Each public lifecycle
 * override runs a private helper that makes the super call, then forwards the same event to Kiwi.
 */
package com.jalrator.msecure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.amazon.android.Kiwi;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.util.DecodeColumnName;
import com.jalrator.msecure.util.Util;

public class NewField extends Activity implements View.OnClickListener
{
	Button fieldTypeBtn;
	private EditText fieldValue;
	private ToggleButton showFieldToggle, SensitiveDataToggle;
	/**
	 * True when started with an editmode extra; it selects result code 3 and the extra field_ind.
	 */
	private boolean editType;
	/**
	 * Set by localSave when a check failed and already showed its own message, so callers skip the
	 * generic empty-name alert.
	 */
	private boolean othererror;
	/**
	 * Static flag set in onCreate and cleared, together with ReorderFields.launched, on save,
	 * cancel, Back and destroy.
	 */
	public static boolean launched = false;
	/**
	 * Names of the existing fields separated by "__" delimiters; localSave searches it for
	 * "__name__" to detect duplicates.
	 */
	private String TypeFieldListStr;
	private int requestItemIndex;
	private TextView showBtnTv,fieldStrType, fieldNameStrType,showBtnTv1;
	/**
	 * Sync id of the field being edited, taken from extra_ID, or -1 when adding; returned as
	 * field_ID.
	 */
	private int FieldSyncID;
	private Context context;
	private Context mContext;
	private LinearLayout mainLayout;
	private ImageButton SaveFieldImagebtn , LockFieldImagebtn, CanceFieldlImagebtn; 
	
    /**
     * Called from onStart, so super.onStart runs before the analytics session starts.
     */
    private void onStartNewField()
    {
        super.onStart();

        DBManager.StartFlurryAnalyticSession(this);
    }
    
    private void onStopNewField()
    {
        super.onStop();

        DBManager.StopFlurryAnalyticSession(this);
    }
	
	
	private void onCreateNewField(Bundle savedInstanceState) 
    {
		mContext = this;
		Constants.ApplicationPaused = false;
		Constants.AllowToRunBackgroundAutoSync = false;
		
        DBManager.DisableScreenCaptureAbility(this);
		DBManager.ChangeLanguage(this, getBaseContext().getResources());
		// When auto-lock triggers, this clears the stored auth, opens Login and finishes this
		// screen.
		if (Constants.AutoLockSystem(this, true))
	        {
	        	DBManager.ClearAuthStr(this);
	        	Intent login =new Intent(this, Login.class);
	        	login.putExtra("value", "dummy");        	
	        	startActivity(login);
	        	
	            finish(); 
	        }
     

		launched = true;
		// The theme is set before super.onCreate and setContentView so the layout inflates with
		// it. Values outside 0 to 3 keep the default theme.
		int theme = DBManager.getTheme(this);

		// Apply
		if (theme == 0) 
		{
		  setTheme(R.style.Theme_Black);         
		} 
		else if (theme == 1) 
		{
		  setTheme(R.style.Theme_Light);
		}
		else if (theme == 2) 
		{
		  setTheme(R.style.Theme_Gray);
		} 
		else if (theme == 3)
		{
			setTheme(R.style.Theme_Blue);
		}
		

	    //Orientation 
	    super.onCreate(savedInstanceState);
	    // Mode 2 forces landscape and mode 1 forces portrait; any other value leaves orientation
	    // unconstrained.
	    int mode = DBManager.getMode(this);
	    
	    if (DBManager.getMode(this) == 2)
	    {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }
	    else if (mode == 1)
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.newfield);
        
        context = this;
        fieldTypeBtn = (Button) findViewById(R.id.fieldTypeBtn);
        fieldValue = (EditText) findViewById(R.id.fieldValue);
        showFieldToggle = (ToggleButton) findViewById(R.id.showFieldToggle);
        SensitiveDataToggle =  (ToggleButton) findViewById(R.id.SensitiveDataToggle);
        
        fieldNameStrType = (TextView)findViewById(R.id.fieldNameStrType);
        fieldStrType = (TextView)findViewById(R.id.fieldStrType);
        showBtnTv = (TextView)findViewById(R.id.showBtnTv);
        showBtnTv1 = (TextView)findViewById(R.id.showBtnTv1);
        
        mainLayout= (LinearLayout)findViewById(R.id.mainLayout);
        
        SaveFieldImagebtn=(ImageButton)findViewById(R.id.SaveFieldImagebtn);
        LockFieldImagebtn=(ImageButton)findViewById(R.id.LockFieldImagebtn);
        
        SaveFieldImagebtn.setOnClickListener(this);
        LockFieldImagebtn.setOnClickListener(this);
        
        fieldTypeBtn.setOnClickListener(this);
        
        // Both toggles start checked. Add mode then unchecks the sensitive toggle, and edit mode
        // copies both from the extras.
        showFieldToggle.setChecked(true);
        SensitiveDataToggle.setChecked(true);
        
       Util.setFontSize(context , fieldValue , Constants.FIELD_EDIT_FIELD); 
       Util.setFontSize(context , fieldNameStrType , Constants.FIELD_EDIT_LABEL);
       
       Util.setFontSize(context , showBtnTv , Constants.FIELD_EDIT_LABEL);
       Util.setFontSize(context , showBtnTv1 , Constants.FIELD_EDIT_LABEL);
       Util.setFontSize(context , fieldStrType , Constants.FIELD_EDIT_LABEL);
               
        fieldValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        
        // getExtras() is used without a null check, so callers must always pass extras, including
        // TypeFieldList.
        if(getIntent().getExtras().getString("editmode")!=null)
        {
        	if (Constants.DEBUG)Log.d("DevTrace" , "NewField - Edit Mode");
        	editType = true;
        	// extra_type indexes this array, which is also the list the type dialog shows, so the
        	// two must stay in the same order.
        	String[] myFields = getResources().getStringArray(R.array.select_dialog_items);
        	String fieldvalue = DecodeColumnName.GetValue(getIntent().getExtras().getString("extra_name"));
        	TypeFieldListStr = getIntent().getExtras().getString(Constants.TypeFieldList);
        		
        	// Removes the field's own name from the in-use list so that saving under an unchanged
        	// name is not counted as a duplicate. For example, "__user__pass__" while editing
        	// "User" becomes "__pass__".
        	TypeFieldListStr = TypeFieldListStr.replace("__"+ fieldvalue.toLowerCase() + "__" , "__");
        		
        	fieldTypeBtn.setText(myFields[getIntent().getExtras().getInt("extra_type")]);
        	fieldValue.setText(fieldvalue);
            fieldValue.setSelection(fieldValue.length());
            fieldValue.requestFocus();
            showFieldToggle.setChecked(getIntent().getExtras().getBoolean("extra_show"));
            SensitiveDataToggle.setChecked(getIntent().getExtras().getBoolean("extra_sensitive"));
        		
            FieldSyncID = getIntent().getExtras().getInt("extra_ID");
        }
        else
        {
        	if (Constants.DEBUG)Log.d("DevTrace" , "NewField - Add Mode");
        	    TypeFieldListStr = getIntent().getExtras().getString(Constants.TypeFieldList);
        		
        		FieldSyncID = -1;
        		SensitiveDataToggle.setChecked(false);
        }
        
        if (Constants.DEBUG)Log.d("DevTrace" , "TypeFieldListStr = " + TypeFieldListStr);
        if (Constants.DEBUG)Log.d("DevTrace" , "FieldSyncID = " + FieldSyncID);
    }
    
    
    private void onResumeNewField()
    {
    	Constants.ApplicationPaused = false;
    	// Restarts the recurring auto-sync thread with the immediate check interval.
    	DBManager.StartAutoSyncRecurringThread(Constants.DropboxFileCheckingImmidiateSeconds);
      	if (Constants.DEBUG)Log.d("DevTrace" , "NewField - onResume");
				
		DBManager.AutoLogOutProcess(this ,false);
		
		super.onResume();
    }
    
    @Override
    public void onClick(View v)
    {
    	// The type button opens dialog 0; the save and lock buttons call their process methods.
    	if(v.getId()==R.id.fieldTypeBtn)
    	{
    		showDialog(0);
    	}
    	else if(v.getId()==R.id.SaveFieldImagebtn)
    	{
    		SaveFieldProcess();
    	}
    	else if(v.getId()==R.id.LockFieldImagebtn)
    	{
    		LockFieldProcess();
    	}
    }
    
    /**
     * Builds dialog 0, a list of field types in which the user's choice only relabels
     * fieldTypeBtn. That label text is what localSave returns as field_type.
     */
    private Dialog onCreateDialogNewField(int id) 
    {
        Dialog dialog;
        switch(id) 
        {
        case 0:
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            
            DBManager.GetDialogTitleView(this, builder, R.string.fieldTypeStr);
            builder.setItems(R.array.select_dialog_items, new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int which) 
                {
                    String[] items = getResources().getStringArray(R.array.select_dialog_items);
                    fieldTypeBtn.setText(items[which]);
                }});
            dialog = builder.create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
  	  MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.type_menu, menu);
  	  
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // Handle item selection
    	int id = item.getItemId();
    	if (id == R.id.saveMenuBut) 
    	{
    		SaveFieldProcess();
    	}
    	else if (id ==  R.id.cancelMenuButMenuBut)
    	{
    		CancelFieldProcess();
    	}
        
  		return super.onOptionsItemSelected(item);
    }
    
    private void SaveFieldProcess()
    {
    	// On success, clears both launched flags and finishes. If localSave returned false and no
    	// other check failed, the name was empty, so the alert asks for one.
    	if(fieldValue.getText()!=null)
    	{
    		if(localSave())
    		{
    			launched = false;
    			ReorderFields.launched = false;
    			finish();
    		}
    		else if(!othererror)
    		{
    			DBManager.ShowAlertDialog(this, R.string.emptyFieldNameStr);
    		}
    	}
    }
    
    private void CancelFieldProcess()
    {
    	launched = false;
		ReorderFields.launched = false;
		finish();
		// Hides the keyboard using the field's window token. No result is set on this path.
		Util.HideSoftKeyboard(this, fieldValue.getWindowToken());
    }
    
    //Implement Lock function
    private void LockFieldProcess()
    {
    	// Lock clears the auth and opens Login on top of this screen without finishing it.
    	if (!DBManager.IsLoggedIn.equals(""))  // Logged in
    	{
    		DBManager.ClearAuthStr(this);
    		Intent login = new Intent(NewField.this, Login.class);
    		login.putExtra("value", "dummy");
			startActivity(login);
    		
    	}
    	else
    	{
    		Toast.makeText(this, R.string.LockMsg, Toast.LENGTH_SHORT).show();
    	}
    }
    
    private void onDestroyNewField()
    {
    	launched = false;
		ReorderFields.launched = false;
		super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
    	{
    		 // Back tries to save first; only a successful localSave lets the default Back
    		 // handling close the activity.
    		 if(localSave())
	    		{
	    			launched = false;
	    			ReorderFields.launched = false;
	    			return super.onKeyDown(keyCode, event);
	    		}
	    		else if(!othererror)
	    		{
	    			Toast.makeText(this, R.string.emptyFieldNameStr, Toast.LENGTH_SHORT).show();
	    		}
    		 // Back is consumed while the field cannot be saved
    		 return false;
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onSearchRequested() 
    {
    	// Returning false keeps the search UI from opening on this screen.
    	return false;
    }
    
    /**
     * Runs the checks in order: the name is not empty, has no "__", is not already in
     * TypeFieldListStr (ignoring case), and is not a reserved system name. Only when all pass does
     * it build the result Intent and return true. An empty name returns false with othererror left
     * false.
     */
    private boolean localSave()
    {
		boolean ret=false;
		othererror=false;
		if(fieldValue.getText()!=null && fieldValue.getText().toString().length() > 0)
		{
			 String _FieldName = fieldValue.getText().toString().toLowerCase();
	    	 
	    	 if (fieldValue.getText().toString().indexOf("__") > -1)
	    	 {
	    		 othererror = true;
	    		 Toast.makeText(this, "Error: The '__' character not allowed in Field Name", Toast.LENGTH_SHORT).show();
	    	 }
	    	 
			else if(TypeFieldListStr.toLowerCase().indexOf("__" + fieldValue.getText().toString().toLowerCase() + "__")>-1				
					)
			{
				// Reached when the lowercased name wrapped in "__" appears in the lowercased list;
				// for example, "Pass" against "__user__pass__".
				othererror=true;
				if (Constants.DEBUG)Log.d("DevTrace" , "TypeFieldListStr = " + TypeFieldListStr);
				Toast.makeText(this, R.string.duplicateFieldNameOnAdd, Toast.LENGTH_LONG).show();
			}
			else if(_FieldName.equals("__id__") || _FieldName.equals("description") || _FieldName.equals("__tImage__") || _FieldName.equals("tactive") || _FieldName.equals("__modDate__") ||_FieldName.equals("__favFlag__") || _FieldName.equals("__groupid__"))
			{
				// System field names are reserved
				othererror=true;
				String Errormsg = getString(R.string.SystemFieldNameError);
				// The localized message contains a [[FIELD_NAME]] placeholder, which is replaced
				// with the name as typed.
				Errormsg = Errormsg.replace("[[FIELD_NAME]]" , fieldValue.getText().toString());
				Toast.makeText(this, Errormsg, Toast.LENGTH_LONG).show();
				
			}
			else
			{
				Intent data = new Intent();
				
				// field_type holds the button's current label text, not an index.
				data.putExtra("field_type", fieldTypeBtn.getText());
				data.putExtra("field_value", fieldValue.getText().toString());
				data.putExtra("field_showable", showFieldToggle.isChecked());
				data.putExtra("field_sensitive", SensitiveDataToggle.isChecked());
				data.putExtra("field_ID", FieldSyncID);
				if(editType)
				{
					// Result code 3 marks an edit and also returns extra_index as field_ind; an
					// add uses code 2 without it.
					setResult(3, data);
					data.putExtra("field_ind", getIntent().getExtras().getInt("extra_index"));
				}
				else
				{
					setResult(2, data);
				}
				ret=true;
			}
		}
		return ret;
	}
    
    //Other system Methods
    private void onPauseNewField()
    {
    	if (Constants.DEBUG) Log.d("NewField" , "onPause");
    	// Starts an immediate auto-sync and records the current time through setCurrentMilies
    	// before the pause completes.
    	DBManager.ImmediateFireAutoSyncProcess(this.mContext);
    	DBManager.setCurrentMilies(this);
    	
        super.onPause();
    }
    
    //Kiwi Amazon
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
      // Kiwi sees the result first; super only gets results that Kiwi does not claim.
      if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) 
      {
        super.onActivityResult(requestCode, resultCode, data);
      }
    }

    
    
    @Override
    public void onCreate(Bundle bundle) 
    {
      // The activity's own setup, including super.onCreate, runs before Kiwi is notified; the
      // other lifecycle overrides follow the same order.
      this.onCreateNewField(bundle);
      Kiwi.onCreate(this, false);
    }

    @Override
    public Dialog onCreateDialog(int i) 
    {
      // Kiwi may supply a dialog for this id; the field-type builder runs only when it returns
      // null.
      Dialog dialog = Kiwi.onCreateDialog(this, i);
      if (dialog != null) return dialog;

      return this.onCreateDialogNewField(i);
    }
    
    @Override
    public Dialog onCreateDialog(int i, Bundle bundle) 
    {
      Dialog dialog = Kiwi.onCreateDialog(this, i);
      if (dialog != null) return dialog;

      // Falls back to super, whose default implementation calls the one-argument onCreateDialog
      // above.
      return super.onCreateDialog(i, bundle);
    }

    @Override
    public void onDestroy() 
    {
    	this.onDestroyNewField();
      Kiwi.onDestroy(this);
    }

    @Override
    public void onPause() 
    {
    	this.onPauseNewField();
      Kiwi.onPause(this);
    }

    @Override
    public void onResume() 
    {
      
    this.onResumeNewField();
    Kiwi.onResume(this);
    }

    @Override
    public void onStart() 
    {
      this.onStartNewField();
      Kiwi.onStart(this);
    }

    @Override
    public void onStop() 
    {
      this.onStopNewField();
      Kiwi.onStop(this);
    }
}
