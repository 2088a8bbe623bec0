/*
 * Lets the user choose a seller logo, either picked from the gallery or taken with the camera and
 * then cropped when a crop activity exists, and stores it as the logo. Each button runs a select
 * method that, on API 23 and later, first requests storage permissions. onRequestPermissionsResult
 * calls the same method again once permission is granted, and onActivityResult sends each request
 * code to its next step. Both setBitmapAsLogo overloads end alike: they shrink the image, write a
 * PNG copy, encode it, show it, put the encoded string in the image view's tag and save it with
 * the file path and dirty flag through Regi. The image view's tag is the shared state, where an
 * empty string means no logo, and fillSellerData reads it back.
 */
package com.jalnevo.loyalty;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.jalnevo.loyalty.businessClasses.GoogleAnltcs;
import com.jalnevo.loyalty.businessClasses.Regi;
import com.jalnevo.loyalty.businessClasses.SellerData;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One step of the registration wizard. Unlike the other steps it writes the logo straight to the
 * saved seller data as soon as it changes, not only through fillSellerData.
 */
public class RegWiz5nFragment extends RegWizFragment 
							  implements RegWizFragmentInterface {
	/**
	 * Returned by getTheTag.
	 */
	public static final String TAG = "RegWiz5Tag";

	/**
	 * Hosts the help tooltips. Any touch on it removes the tooltip that is showing.
	 */
	private ToolTipRelativeLayout mToolTipFrameLayout;
	private ToolTipView mToolTipView;

	/**
	 * Its tag holds the Base64-style encoded logo string from Utils, or an empty string when there
	 * is no logo.
	 */
	private ImageView mLogoIV;
	private Button mLogoFromGalleryBtn;
	private Button mLogoFromCameraBtn;
	private TextWatcher mTheTextWatcher;

    private static final int REQUEST_PATH = 1;
    /**
     * The codes 100 to 102 are routed by onActivityResult and 200 to 201 by
     * onRequestPermissionsResult, so they must stay distinct.
     */
    private static final int REQUEST_SELECT_PHOTO = 100;
    private static final int REQUEST_SELECT_PHOTO_GAL_PERMISSION = 200;
    private static final int REQUEST_SELECT_CAMERA_PERMISSION = 201;
    private static final int REQUEST_TAKE_PHOTO = 101;
    private static final int REQUEST_CROP = 102;
    
    /**
     * The camera app writes to this file. It must still be set when the capture result and the
     * crop result come back, so it is kept in the saved instance state.
     */
    private File mFileFromCamera;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the fragment is recreated while the camera or crop activity is open, this restores
		// the file that onActivityResult reads.
		if ( savedInstanceState != null ) {
			mFileFromCamera = (File) savedInstanceState.getSerializable("fileFromCamera");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read in onCreate.
		outState.putSerializable("fileFromCamera", mFileFromCamera);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            				 Bundle savedInstanceState) {
		// Sets the handler for the whole process, and does so again each time the view is built.
		Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(this.getActivity()));	

		View v = inflater.inflate(R.layout.fragment_wiz_reg5n, container, false);
		GoogleAnltcs.sendDataToGooleAnalytics(this.getActivity(), "RegWiz5");

		// Keeps the soft keyboard hidden, since this step has no text fields.
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		this.mToolTipFrameLayout = (ToolTipRelativeLayout) v.findViewById(R.id.activity_main_tooltipframelayout);
		this.mToolTipFrameLayout.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the touch carry on to the views underneath.
				RegWiz5nFragment.this.removeToolTop();
				return false;
			}
		 });

		this.mLogoIV = (ImageView) v.findViewById(R.id.wiz4_logo_iv);
		// Starts as empty, the no-logo marker, until fillForm or a chosen image replaces it.
		this.mLogoIV.setTag("");
		this.mLogoIV.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opens the viewer only when a logo is set. The intent carries no extras.
				if ( !RegWiz5nFragment.this.mLogoIV.getTag().equals("") ) {
					Intent theIntent = new Intent(RegWiz5nFragment.this.getActivity(),ImageViewer.class);
					RegWiz5nFragment.this.getActivity().startActivity(theIntent);
				}
			}
		 });

		this.mLogoFromGalleryBtn = (Button) v.findViewById(R.id.wiz4_browse_logo_btn);
		this.mLogoFromGalleryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				RegWiz5nFragment.this.selectImageFromGallery();
            }
        });

		this.mLogoFromCameraBtn = (Button) v.findViewById(R.id.wiz4_camera_logo_btn);
		this.mLogoFromCameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				RegWiz5nFragment.this.selectImageFromCamera();
            }
        });

		
		Button mClearLogoBtn = (Button) v.findViewById(R.id.wiz4_clear_image_btn);
		mClearLogoBtn.setOnClickListener(new View.OnClickListener(){
 			@Override
			public void onClick(View v) {
 				// Clearing also writes the empty logo to the saved seller data at once and sets
 				// the dirty flag, so the removal is kept even if fillSellerData never runs.
 				RegWiz5nFragment.this.mLogoIV.setImageBitmap(null);
				RegWiz5nFragment.this.mLogoIV.setTag("");
 		        SellerData theSellerData = Regi.getInstance(RegWiz5nFragment.this.getActivity()).getSavedSellerData();
				theSellerData.setLogoBitmapString("");
				theSellerData.setLogoFilePath("");
				theSellerData.setLogoDirtyFlag(true);
	           	Regi.getInstance(RegWiz5nFragment.this.getActivity()).saveSellerData(theSellerData);
 			}
		 });
		
		this.clearErrors();
        return v;
    }    
    	
	/**
	 * Called to run the operation
	 */
	public void runOperation() {
	}
    
	/**
	 * Called to check if validation is valid 
	 * Only subclasses know how to fill the correct information from their business logic
	 * Any errors set on the view fields will not be removed
	 */
	public boolean isValid() {
		// The step has no required field, so it always passes.
		boolean theRetCode = true;
		return theRetCode;
	}
	
	/**
	 * Called to check/display errors if validation is not valid 
	 * Only subclasses know how to fill the correct information from their business logic
	 * Any errors set on the view fields will not be removed
	 */
	public void displayErrors() {
	}
	
	/**
	 * Called to fill the form from the sellerData
	 * Only subclasses know how to fill the correct information from their business logic
	 */
	protected void fillForm( SellerData sellerData ) {
		// An empty stored string leaves the view as it is, with its empty tag from onCreateView.
		String theLogoBitmapString = sellerData.getLogoBitmapString();
		if ( !theLogoBitmapString.equals("") ) {
			this.mLogoIV.setTag(theLogoBitmapString);
			this.mLogoIV.setImageBitmap(Utils.setEncodedImageLogo(theLogoBitmapString));
		}
	}

	/**
	 * Called to save the form fields to the sellerData
	 * Only subclasses know how to fill the correct information from their business logic
	 */
	protected void fillSellerData( SellerData sellerData ) {
		// Every setTag in this class stores a String, so the cast holds. An empty tag clears the
		// stored logo.
		sellerData.setLogoBitmapString((String) this.mLogoIV.getTag());
	}
	
	/**
	 * Called to clear error messages
	 */
	protected void clearErrors() {
	}

	/**
	 * Accessor for the activities tooltip 
	 */
	public ToolTipView getToolTipView() {
		return this.mToolTipView;
	}
	
	/**
	 * Accessor for the activities tooltip 
	 */
	public  void setToolTipView( ToolTipView theToolTip ) {
		this.mToolTipView = theToolTip;
	}

	/**
	 * Accessor for the activitys working frame layout
	 */
	public ToolTipRelativeLayout getToolTipFrameLayout() {
		return this.mToolTipFrameLayout;
	}
	
	/**
	 * Accessor for the activities text watcher 
	 */
	public TextWatcher getTextWatcher() {
		return this.mTheTextWatcher;
	}

	/**
	 * Setter for the activities text watcher 
	 */
	public void setTextWatcher( TextWatcher theTextWatcher ) {
		this.mTheTextWatcher = theTextWatcher;
	}
	
	public String getTheTag() {
		return RegWiz5nFragment.TAG;
	}
    
    private File createImageFile() throws IOException {
   	    // createTempFile adds random digits between this prefix and the suffix, so two captures in
   	    // the same second still get different names.
   	    String theFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
    	// The image goes to the public Pictures folder on external storage, which is why the
    	// camera path needs write permission.
    	File theAlbumDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    	File theImage = File.createTempFile(theFileName,  /* prefix */
    				       				    ".jpg",       /* suffix */
    			      			            theAlbumDir   /* directory */
    			               			   );
    	return theImage;
    }
    
    private void selectImageFromGallery() {
        // Runtime permission checks exist only from API 23. Below that, permissions are granted at
        // install time and the picker opens at once.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
	        if ( this.getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	    		// The answer arrives in onRequestPermissionsResult with code 200, which calls this
	    		// method again.
	    		this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
	    										,Manifest.permission.WRITE_EXTERNAL_STORAGE}
								   ,REQUEST_SELECT_PHOTO_GAL_PERMISSION);
	        } else {
	    		// The picker returns a content Uri in the result intent's data, which
	    		// onActivityResult decodes.
	    		Intent theGetFromGalleryIntent = new Intent(Intent.ACTION_PICK);
	    		theGetFromGalleryIntent.setType("image/*");
	            startActivityForResult(theGetFromGalleryIntent, REQUEST_SELECT_PHOTO);
	        }
        } else {
    		Intent theGetFromGalleryIntent = new Intent(Intent.ACTION_PICK);
    		theGetFromGalleryIntent.setType("image/*");
            startActivityForResult(theGetFromGalleryIntent, REQUEST_SELECT_PHOTO);
        }
    }

    private void selectImageFromCamera() {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
	        // The camera path checks write permission because the camera app writes into the file
	        // created below.
	        if ( this.getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	    		this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
	    										,Manifest.permission.WRITE_EXTERNAL_STORAGE}
								   ,REQUEST_SELECT_CAMERA_PERMISSION);
	        } else {
	            // If file creation fails, the capture does not start.
	            try {
	            	// The file must exist before the capture starts, since its Uri goes into
	            	// EXTRA_OUTPUT and is read again when the result comes back.
	            	mFileFromCamera = createImageFile();
			    } catch ( Exception e ) {
			    	e.printStackTrace();
			    	return;
			    }
	            try {
	            	// An empty VmPolicy turns off the VM checks, including the one that throws on
	            	// API 24 and later when a file Uri is passed to another app.
	            	StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
	            } catch ( Exception e ) {
	            	e.printStackTrace();
	            }

			    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	            // With EXTRA_OUTPUT set, the camera writes the full image to the file, and the
	            // result intent may have no data, so the file is used instead.
	            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileFromCamera));
	            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
	        }
        } else {
        	try {
        		mFileFromCamera = createImageFile();
		    } catch ( Exception e ) {
		    	e.printStackTrace();
		    	return;
		    }
        	try {
            	StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            } catch ( Exception e ) {
            	e.printStackTrace();
            }

		    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileFromCamera));
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first grant result is checked, and it is the read-storage permission. A
        // cancelled request gives an empty array and opens nothing.
        if ( requestCode == REQUEST_SELECT_PHOTO_GAL_PERMISSION && grantResults.length > 0 &&
        	 grantResults[0]== PackageManager.PERMISSION_GRANTED )
        {
            // Permission is now granted, so this call takes the branch that opens the picker.
            selectImageFromGallery();
        } else if ( requestCode == REQUEST_SELECT_CAMERA_PERMISSION && grantResults.length > 0 &&
          	        grantResults[0]== PackageManager.PERMISSION_GRANTED )
        {
            selectImageFromCamera();
        }
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode == REQUEST_SELECT_PHOTO &&
    		resultCode == Activity.RESULT_OK )
    	{
            // A gallery result is a single Uri, so it goes straight to the Uri overload.
            setBitmapAsLogo(data.getData());
    	} else if (requestCode == REQUEST_TAKE_PHOTO &&
    			   resultCode == Activity.RESULT_OK )
    	{
        	Uri theImageFileUri = Uri.fromFile(mFileFromCamera);
        	        	
            // This crop action is not part of the public SDK, so isIntentAvailable checks that
            // some activity handles it. If none does, the uncropped capture is used.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setData(theImageFileUri);
            intent.setDataAndType(theImageFileUri,"image/*");
            intent.putExtra("scale", true);
            // Asks the crop activity to return the bitmap in the "data" extra, which the
            // REQUEST_CROP branch reads when no Uri comes back.
            intent.putExtra("return-data", true);
            if ( Utils.isIntentAvailable(this.getActivity(), intent ) ) {
                startActivityForResult(intent, REQUEST_CROP);
            } else {
            	setBitmapAsLogo(theImageFileUri);
            }
	    } else if (requestCode == REQUEST_CROP &&
	    		   resultCode == Activity.RESULT_OK )
	    {
	    	try {       		    	
		    	// Crop results are tried in order: a returned Uri, then the bitmap extra, then the
		    	// uncropped camera file.
		    	Uri croppedUri = data.getData();
			    if (croppedUri != null) {
	            	setBitmapAsLogo(croppedUri);
		        } else {
		    	    Bundle extrasBundle = data.getExtras();
		    	    if (extrasBundle != null) {
		    	    	Bitmap theFinalBitmap = extrasBundle.getParcelable("data");
		    	    	setBitmapAsLogo(theFinalBitmap);
	    	        } else {
	    	        	setBitmapAsLogo(Uri.fromFile(mFileFromCamera));
		    	    }
	            }
    	    } catch ( Exception e ) {
            	// Any failure while reading the crop result falls back to the uncropped capture.
            	setBitmapAsLogo(Uri.fromFile(mFileFromCamera));
		    }
		}
    }

    private void setBitmapAsLogo( Uri theUri ) {
    	// Images wider than this are scaled down with their aspect ratio kept, and narrower ones
    	// are kept at their size.
    	final int MAX_IMG_WIDTH = 300;
    	try {
    		Bitmap theBitmap =null;
    		try {
    			// The content resolver opens both content Uris from the gallery and file Uris from
    			// the camera.
    			InputStream theInStream = this.getActivity().getContentResolver().openInputStream(theUri);
    			theBitmap = BitmapFactory.decodeStream(theInStream);
    			theInStream.close();
    		} catch (IOException e) {
	    		e.printStackTrace();
    		}
    		// If decoding gives no bitmap, this call throws and the outer catch ends the method,
    		// so the view and the seller data stay unchanged.
    		int theWidth = theBitmap.getWidth();
    		int theHeight = theBitmap.getHeight();
    		
    		File theExtStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    		String theOutFileStr = null;
    		FileOutputStream fOut = null;
			try {
				// Each call makes a new temp PNG in Pictures. Earlier copies are not deleted here.
				File file = File.createTempFile("image", ".png", theExtStorageDir);
				theOutFileStr = file.getAbsolutePath();
				fOut = new FileOutputStream(theOutFileStr);
			} catch (Exception e) {
	    		e.printStackTrace();
			} 

			if ( theWidth > MAX_IMG_WIDTH ) {
	    		// Example: 1200x900 becomes 300 wide and 900*300/1200 = 225 high. The integer
	    		// division rounds down.
	    		theBitmap = Bitmap.createScaledBitmap(theBitmap, MAX_IMG_WIDTH, (theHeight * MAX_IMG_WIDTH ) / theWidth, false);
			}
			// A PNG copy goes to a new temp file in Pictures, and its path is saved as the logo
			// file path.
			theBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.close();
			
			// The same encoded string goes into the view tag and the seller data, so
			// fillSellerData and fillForm stay consistent with what is saved.
			String theEncodedImage = Utils.getEncodedImage(theBitmap); 			
 			this.mLogoIV.setImageBitmap(theBitmap);
 			this.mLogoIV.setTag(theEncodedImage);
 	        // Reads the saved seller data, changes only the logo fields and saves it back.
 	        SellerData theSellerData = Regi.getInstance(this.getActivity()).getSavedSellerData();
			theSellerData.setLogoBitmapString(theEncodedImage);
			theSellerData.setLogoFilePath(theOutFileStr);
			theSellerData.setLogoDirtyFlag(true);
            Regi.getInstance(this.getActivity()).saveSellerData(theSellerData);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Takes the bitmap from the crop result's "data" extra, so it needs no decoding. Otherwise it
     * follows the same resize, write, encode and save steps as the Uri overload.
     */
    private void setBitmapAsLogo( Bitmap theBitmap ) {
    	final int MAX_IMG_WIDTH = 300;
    	int theWidth = theBitmap.getWidth();
    	int theHeight = theBitmap.getHeight();
    		
    	File theExtStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    	String theOutFileStr = null;
    	FileOutputStream fOut = null;
    	try {
    		File file = File.createTempFile("image", ".png", theExtStorageDir);
			theOutFileStr = file.getAbsolutePath();
    		fOut = new FileOutputStream(theOutFileStr);
    	} catch ( Exception e ) {
    	    	e.printStackTrace();
    	}

		if ( theWidth > MAX_IMG_WIDTH ) {
    			theBitmap = Bitmap.createScaledBitmap(theBitmap, MAX_IMG_WIDTH, (theHeight * MAX_IMG_WIDTH ) / theWidth, false);
    	}
    	// PNG is lossless, so the quality value of 100 has no effect.
    	theBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
    	try {
    		// A failure on close is only printed, and the logo is still shown and saved.
    		fOut.close();
    	} catch ( IOException e ) {
    		e.printStackTrace();
    	}
    		
    	String theEncodedImage = Utils.getEncodedImage(theBitmap); 			
		this.mLogoIV.setImageBitmap(theBitmap);
		this.mLogoIV.setTag(theEncodedImage);
		SellerData theSellerData = Regi.getInstance(this.getActivity()).getSavedSellerData();
    	theSellerData.setLogoBitmapString(theEncodedImage);
		theSellerData.setLogoFilePath(theOutFileStr);
		theSellerData.setLogoDirtyFlag(true);
	    Regi.getInstance(this.getActivity()).saveSellerData(theSellerData);
    }
}
