/*
 * Views the internal URL first and, if starting that activity throws because nothing can handle
 * it, views the external URL instead; the fallback start is not guarded.
 */
package com.obtarix.facebookproxy;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

public class FBProxy {

	public static void OpenFBLink(String urlExternal, String urlInternal) {		
		//try to open in  facebook
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlInternal));
			UnityPlayer.currentActivity.startActivity(intent);			
		} catch (Exception exception) {
			//start link in socnet
			UnityPlayer.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlExternal)));
		}
   
	}
	
	

}
