/*
 * Runs the sign-in screen: the entered email and password are sent in a SOAP auth-token request,
 * the returned token is stored through Core, and a background account lookup then decides what
 * opens next. onLoginClicked checks the fields and calls login(), which posts onLogin; its web
 * callback posts onAuthToken through mHandler. In repair mode (set by the boolean extra) the email
 * is prefilled from the stored player. A lookup result of 2 opens a dialog that can wipe
 * round-memory data and rerun onAuthToken. The forgot-password button runs a separate background
 * request. mDialog is shared by every path: each path shows it, and each completion dismisses it.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.layout.UIMessagesHelper;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.ServiceHelper;
import com.dalnotia.golfshotlibrary.utility.WebGet;
import com.dalnotia.golfshotlibrary.utility.XmlUtility;
import com.dalnotia.golfshotlibrary.webservices.CreateAuthTokenService;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.StatusLine;

public class LoginActivity extends BaseActivity {
    /**
     * Intent extra key read in onCreate; when the extra is absent, getBooleanExtra falls back to
     * false, so the plain createIntent gives a normal login.
     */
    private static final String FOR_ACCOUNT_REPAIR = "FOR_ACCOUNT_REPAIR";
    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private Button mLoginButton;
    private Button mForgotPasswordButton;
    private Context mContext;
    private ProgressDialog mDialog;
    /**
     * Passed to Settings.findUserAccount and checked after the lookup. It is cleared when the user
     * accepts a different account.
     */
    private boolean mForAccountRepair;
    /**
     * Created with the activity, so posts to it run on the thread that built the activity. The web
     * callbacks use it to pass work back to that thread.
     */
    private Handler mHandler = new Handler();

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    /**
     * Used by MainMenuActivity when it cannot get or keep an auth token.
     */
    public static Intent createIntent(Context context, boolean forAccountRepair) {
        Intent i = new Intent(context, LoginActivity.class);
        i.putExtra(FOR_ACCOUNT_REPAIR, forAccountRepair);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mForAccountRepair = getIntent().getBooleanExtra(FOR_ACCOUNT_REPAIR, false);
        L.i("forAccountRepair=" + mForAccountRepair);
        setContentView(R.layout.login);
        mEmailEditText = (EditText)findViewById(R.id.EmailEditText);
        mPasswordEditText = (EditText)findViewById(R.id.PasswordEditText);
        mLoginButton = (Button)findViewById(R.id.LoginButton);
        mForgotPasswordButton = (Button)findViewById(R.id.ForgotPasswordButton);
        mContext = this;
        mLoginButton.setOnClickListener(onLoginClicked);
        mForgotPasswordButton.setOnClickListener(onForgotPasswordClicked);
        // In repair mode the email field is filled from the stored player, so the user only has to
        // enter the password.
        if (mForAccountRepair) {
            mEmailEditText.setText(Player.findUser().getEmail());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLog.logPageView(this.getClass());
    }

    private void login() {
        // The working dialog is shown first. onLogin is then posted with zero delay, so it runs on
        // a later pass of the message loop.
        mDialog = UIHelpers.showWorkingDialog(this);
        Handler handler = new Handler();
        handler.postDelayed(onLogin, 0);
    }

    // Requests an auth token for the entered email address and password:
    private Runnable onLogin = new Runnable() {
        @Override
        public void run() {
            String emailAddress = mEmailEditText.getText().toString();
            String password = mPasswordEditText.getText().toString();
            // Builds the SOAP request from device identity plus the typed credentials and sends it
            // to the service URL.
            CreateAuthTokenService service = new CreateAuthTokenService();
            service.userAgent = Core.getUserAgent();
            service.deviceId = Core.getDeviceID();
            service.emailAddress = emailAddress;
            service.password = password;
            String soapMessage = service.generateMessage();
            WebGet requester = new WebGet();
            requester.soap(Constants.SERVICE_URL, soapMessage, new WebGet.EventHandler() {
                @Override
                public void onComplete(byte[] results, StatusLine status, Header[] headers, Exception e, Object returnData) {
                    // ServiceHelper judges success from the raw response bytes and any transport
                    // exception.
                    ServiceHelper helper = new ServiceHelper(results, e);
                    if (helper.isSuccess()) {
                        // The token is the text of the AuthToken node in the SOAP reply.
                        String authToken = XmlUtility.pullTextFromNode(helper.getSoapMessage(), "AuthToken");
                        // Save this for future use to this device
                        Core.setAuthToken(authToken);
                        // The dialog stays up here; onAuthToken dismisses it after the account
                        // lookup.
                        mHandler.postDelayed(onAuthToken, 0);
                    } else {
                        mDialog.dismiss();
                        String message = helper.getErrorMessage();
                        // A null or empty server error message falls back to the generic
                        // server-problem string.
                        if (message != null && message.length() != 0) {
                            Core.displayMessage(message);
                        } else {
                            Core.displayMessage(R.string.GolfshotServerEncounteredProblem);
                        }
                    }
                }
            });
        }
    };

    // Run when the authToken has been received:
    private Runnable onAuthToken = new Runnable() {
        // Shared by doInBackground and onPostExecute, and kept across reruns of this Runnable.
        // onPostExecute reads the raw value to tell result 2 apart from other failures.
        private int mResult;
        @Override
        public void run() {
            new AsyncTask<Object, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(Object... params) {
                    // Only a result of exactly 1 counts as success. For example, 2 returns false
                    // here but still reaches the repair-mode check below.
                    mResult = Settings.findUserAccount(mForAccountRepair);
                    return (mResult == 1) ? true : false;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    mDialog.dismiss();
                    if (result.booleanValue()) {
                        // A normal login opens the main menu with FLAG_ACTIVITY_CLEAR_TOP, then
                        // stacks the sync screen on top. Repair mode skips the menu and opens only
                        // the sync screen. Both then finish this screen.
                        if (!mForAccountRepair) {
                            Intent mainMenuIntent = MainMenuActivity.createIntent(getApplicationContext());
                            mainMenuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(mainMenuIntent);
                            UIHelpers.safeOverridePendingTransition(LoginActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                        Intent syncIntent = SyncActivity.createIntent(getApplicationContext(), true);
                        startActivity(syncIntent);
                        UIHelpers.safeOverridePendingTransition(LoginActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
                        finish();
                    } else {
                        // Update the UI if the login was not successful
                        if (mForAccountRepair) {
                            // Any other failing result, and every failure outside repair mode,
                            // only dismisses the dialog and leaves the form as it is.
                            if (mResult == 2) {
                                displayNonMatchingAccountDialog();
                            }
                        }
                    }
                }
            }.execute();
        }
    };

    private DialogInterface.OnClickListener onNoChangeAccountClicked = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Blanks the saved token. MainMenuActivity's length checks treat a blank token as no
            // token.
            Core.setAuthToken("");
        }
    };

    /**
     * Display information to the user when they log in with a user account other than the one requested.
     */
    private void displayNonMatchingAccountDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setTitle(R.string.Warning);
        alert.setMessage(R.string.NonMatchingAccount);
        alert.setPositiveButton(R.string.Continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Order matters here. Repair mode is cleared before onAuthToken reruns, so the
                // lookup runs in normal mode instead of returning 2 again. Stored event logs,
                // round-memory rows and the round-memory folder are removed first.
                mDialog = UIHelpers.showWorkingDialog(mContext);
                mForAccountRepair = false;
                EventLog.clear();
                DatabaseHelper.getRoundMemoryDB().execSQL("delete from item");
                // Reset the RoundMemory folder by deleting it
                File roundMemoryFolder = new File(Constants.ROUNDMEMORY_PATH);
                Core.deleteDirectory(roundMemoryFolder);
                mHandler.postDelayed(onAuthToken, 0);
            }
        });
        alert.setNegativeButton(R.string.Cancel, onNoChangeAccountClicked);
        alert.show();
    }

    private View.OnClickListener onLoginClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String email = mEmailEditText.getText().toString();
            String password = mPasswordEditText.getText().toString();
            // Both fields must be non-empty. A single space still passes, because only the length
            // is checked.
            if (email == null || email.length() == 0 || password == null || password.length() == 0) {
                UIMessagesHelper.showErrorMessageDialog(mContext, mContext.getString(R.string.EmailAndPasswordRequired));
                return;
            }
            login();
        }
    };

    private View.OnClickListener onForgotPasswordClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String emailAddress = mEmailEditText.getText().toString();
            if (emailAddress == null || emailAddress.length() == 0) {
                UIMessagesHelper.showErrorMessageDialog(mContext, mContext.getString(R.string.EmailRequired));
                return;
            }
            // getThis() supplies the activity, because `this` here would be the click listener.
            mDialog = UIHelpers.showWorkingDialog(getThis());
            // Contact the server for the password
            AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    // params[0] is the email passed to execute below.
                    return Settings.requestPassword(params[0]);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    mDialog.dismiss();
                    // A false result only closes the dialog; no message is shown.
                    if (result.booleanValue()) {
                        UIMessagesHelper.showDialog(mContext, mContext.getString(R.string.EmailSent), mContext.getString(R.string.Success));
                    }
                }
            };
            task.execute(emailAddress);
        }
    };

    /**
     * Lets anonymous listeners reach the activity as a Context.
     */
    private Context getThis() {
        return this;
    }
}
