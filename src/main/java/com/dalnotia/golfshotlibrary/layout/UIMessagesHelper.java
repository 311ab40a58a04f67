/*
 * Shows simple alert dialogs with a title, a message and one OK button; the error overloads use
 * the Error string as the title and take the message as text or as a resource id.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.app.AlertDialog;
import android.content.Context;

import com.dalnotia.golfshotlibrary.R;

public class UIMessagesHelper {
	
	public static void showErrorMessageDialog(Context context, int messageId){
		showDialog(context, context.getString(messageId), context.getString(R.string.Error));
	}
	
	public static void showErrorMessageDialog(Context context, String message){
		showDialog(context, message, context.getString(R.string.Error));
	}
	

	public static void showDialog(Context context, String message, String title) {
		AlertDialog.Builder aDialog = new AlertDialog.Builder(context);
		aDialog.setTitle(title);
		aDialog.setMessage(message);
		// A null listener means tapping OK just closes the dialog, and back closes it as well.
		aDialog.setNeutralButton(R.string.Ok, null);
		aDialog.setCancelable(true);
		aDialog.show();
	}	
}
