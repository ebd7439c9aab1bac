/*
 * Crops the picture at "image-path" to the centre area of the "aspectX":"aspectY" ratio, scales it
 * to "outputX" x "outputY" when "scale" is set, and on Save writes it back to the same file and
 * returns that path as "image-path".
 */
package com.jalrator.msecure.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.jalrator.msecure.R;
import com.jalrator.msecure.data.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity implements View.OnClickListener {
	private String mImagePath;
	/**
	 * Built once in onCreate and written out by Save; it is never rebuilt while the screen is
	 * open.
	 */
	private Bitmap mCropped;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mImagePath = intent.getStringExtra("image-path");
		int outputX = intent.getIntExtra("outputX", 0), outputY = intent.getIntExtra("outputY", 0);
		// Decoding at a reduced size keeps large camera pictures within memory.
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass fills only outWidth and outHeight, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mImagePath, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// The sample size doubles while halving again still leaves both sides at least the output
		// size. A 4000x3000 picture with output 500x500 goes 1, then 2, then 4, and stops because
		// 3000/8 = 375 < 500, so it decodes at 1000x750. When outputX is 0, the picture is not
		// reduced.
		while (outputX > 0 && options.outWidth / (options.inSampleSize * 2) >= outputX && options.outHeight / (options.inSampleSize * 2) >= outputY)
			options.inSampleSize *= 2;
		Bitmap source = BitmapFactory.decodeFile(mImagePath, options);
		// The decode gives null when the file is missing or cannot be read as an image; the caller
		// then gets RESULT_CANCELED.
		if (source == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int width = source.getWidth(), height = source.getHeight();
		int aspectX = intent.getIntExtra("aspectX", 0), aspectY = intent.getIntExtra("aspectY", 0);
		if (aspectX > 0 && aspectY > 0) {
			// The side that is too long for the ratio is trimmed. At 1000x750 with 1:1, 1000*1 >
			// 750*1, so width becomes 750.
			if (width * aspectY > height * aspectX)
				width = height * aspectX / aspectY;
			else
				height = width * aspectY / aspectX;
		}
		// The offsets centre the crop: (1000 - 750) / 2 = 125 px are cut from each side.
		mCropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
		// Scaling happens only when "scale" is set and both output sizes are positive; otherwise
		// the crop keeps its own size.
		if (intent.getBooleanExtra("scale", false) && outputX > 0 && outputY > 0)
			mCropped = Bitmap.createScaledBitmap(mCropped, outputX, outputY, true);

		setContentView(R.layout.cropimage);
		((ImageView) findViewById(R.id.CropImageView)).setImageBitmap(mCropped);
		findViewById(R.id.CropSaveBtn).setOnClickListener(this);
		findViewById(R.id.CropCancelBtn).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.CropSaveBtn) {
			try {
				// The JPEG goes to a side file and is then renamed over the original, so a failed
				// compress or rename leaves the original picture as it was.
				File tmp = new File(mImagePath + ".tmp");
				FileOutputStream out = new FileOutputStream(tmp);
				boolean written = mCropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				if (!written || !tmp.renameTo(new File(mImagePath))) {
					tmp.delete();
					throw new IOException("cannot write " + tmp);
				}
				setResult(RESULT_OK, new Intent().putExtra("image-path", mImagePath));
			} catch (Exception e) {
				if (Constants.DEBUG) Log.d("CropImage", "cannot save " + mImagePath, e);
				setResult(RESULT_CANCELED);
			}
		} else
			setResult(RESULT_CANCELED);
		finish();
	}
}
