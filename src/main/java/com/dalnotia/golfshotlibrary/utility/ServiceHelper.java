/*
 * Wraps a SOAP response, or its failure, into a success flag, an error text and a login-rejected
 * flag for the UI. Both constructors lead into init, which searches the raw text for a literal
 * Success element and, on failure, takes the first string element as the server's message.
 * getErrorMessage then chooses the text to show, and displayDialog puts it in an alert. All state
 * is set once, during construction.
 */
package com.dalnotia.golfshotlibrary.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.interop.Core;

public class ServiceHelper 
{
    /**
     * Raw response text as given, or null when nothing could be read.
     */
    private String  mSoapMessage;
    private boolean success        = false;
    private String  errorMessage   = null;
    private boolean invalidLogin   = false;

    public boolean isInvalidLogin()
    {
        return invalidLogin;
    }

    /**
     * Picks in order: a non-empty server or transport message, then the no-error text when success
     * is set, else the generic server-problem text. So a null response with no exception still
     * reports a problem.
     */
    public String getErrorMessage()
    {
        return 
            (errorMessage != null && errorMessage.length() > 0)
            ? errorMessage
            : success
              ? Core.string(R.string.NoError)
              : Core.string(R.string.GolfshotServerEncounteredProblem);
    }

    public String getSoapMessage()
    {
        return mSoapMessage;
    }

    public boolean isSuccess()
    {
        return success;
    }

    // ctor
    public ServiceHelper(String soapMessage, Exception httpException)
    {
        this.init(soapMessage, httpException);
    }

    // ctor #2
    public ServiceHelper(byte[] data, Exception httpException)
    {
        // Bytes are decoded as UTF-8. A decoding failure leaves the message null, so it is handled
        // like an absent response.
        String soapMessage = null;
        if (data != null)
        {
            try
            {
                soapMessage = new String(data, "UTF8");
            } 
            catch (Exception e) 
            {
                soapMessage = null;
            }
        }
        this.init(soapMessage, httpException);
    }

    private void init(String soapMessage, Exception httpException)
    {
        mSoapMessage = soapMessage;

        // With no text, success stays false. errorMessage is set only when an exception came
        // along, though getErrorMessage falls back to the same text anyway.
        if(soapMessage == null)
        {
            if (httpException != null)
            {
                errorMessage = Core.string(R.string.GolfshotServerEncounteredProblem);
            }
        }
        else if (soapMessage.contains("<Success>true</Success>"))
        {
            success = true;
        }
        else if (soapMessage.contains("<Success>false</Success>")) 
        {
            // Takes the first string element anywhere in the response. A response holding neither
            // Success marker keeps the defaults and reports the generic problem.
            String errorString =
                    XmlUtility.pullTextFromNode(soapMessage, "string");
            if (errorString != null && errorString.length() > 0)
            {
                // trim the error string
                errorString = errorString.trim();
                // Example: "<string> The provided device token is invalid. </string>" trims to a
                // match, so the text becomes "Login failed." and invalidLogin is set.
                if ("Login failed.".equals(errorString) || "The provided device token is invalid.".equals(errorString))
                {
                    errorMessage = "Login failed.";
                    invalidLogin = true;
                } 
                else
                {
                    errorMessage = errorString;
                }
            }
        }
    }

    public void displayDialog(Context context)
    {
        displayDialog(context, null, null);
    }

    public void displayDialog(Context context,
            DialogInterface.OnClickListener onClickListener)
    {
        displayDialog(context, null, onClickListener);
    }

    /**
     * A non-null message overrides the stored error text. A null listener is replaced by a no-op
     * one, and the button closes the dialog either way.
     */
    public void displayDialog(Context context, String message,
            DialogInterface.OnClickListener onClickListener)
    {
        AlertDialog alertDialog = (new AlertDialog.Builder(context)).create();
        alertDialog.setTitle(context.getString(R.string.Error));
        if (message == null) 
        {
            alertDialog.setMessage(this.getErrorMessage());
        } 
        else 
        {
            alertDialog.setMessage(message);
        }
        alertDialog.setButton("OK",
                (onClickListener == null) ? new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        return;
                    }
                } : onClickListener);
        alertDialog.show();
    }
}
