/*
 * Opens the Android share chooser from the current Unity activity, sending the given image URI
 * string and text together in one send intent.
 */
package com.obtarix.contentshare;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class ContentShare {    

	public static void ShareContent(String imagePath, String textSnippet)
	{
		
		Log.v("AMG", "image path: " + imagePath);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		// The path is parsed as given and never checked, so a plain file path becomes a URI
		// without a scheme.
		Uri uri = Uri.parse(imagePath);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);        
        shareIntent.putExtra(Intent.EXTRA_TEXT, textSnippet);
        
        UnityPlayer.currentActivity.startActivity(Intent.createChooser(shareIntent, "Share with..."));


	}
}
