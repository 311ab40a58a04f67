/*
 * Runs the app's main menu. It routes to play, statistics, scorecards and account screens, and
 * keeps the stored login and server settings current. If no local settings exist, onCreate hands
 * off to the welcome screen and stops. Otherwise it starts a license check (full app only), trades
 * a stored email and password for an auth token when none is saved, and fetches server settings.
 * The settings fetch needs a token, so it reposts itself on mHandler every 10 minutes until it
 * succeeds, the server reports an invalid login, or onDestroy clears the handler. Token failures
 * send the user to LoginActivity in repair mode and close the menu.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.HoleNavigationHelper;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.ServerSettings;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;
import com.dalnotia.golfshotlibrary.utility.GolfshotLicenseChecker;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.ServiceHelper;
import com.dalnotia.golfshotlibrary.utility.TextViewHelper;
import com.dalnotia.golfshotlibrary.utility.WebGet;
import com.dalnotia.golfshotlibrary.utility.XmlUtility;
import com.dalnotia.golfshotlibrary.webservices.CreateAuthTokenService;
import com.dalnotia.golfshotlibrary.webservices.FindSettingsService;

import org.apache.http.Header;
import org.apache.http.StatusLine;

/**
 * The license checker calls back through handleInvalidLicense and
 * handleInvalidLicenseNetworkUnavailable. Both show an alert whose OK button closes the menu.
 */
public class MainMenuActivity extends BaseActivity implements GolfshotLicenseChecker.GolfshotLicenseCheckerHandler {
    private Button mRoundInProgressImageView;
    private Button mPlayGolfButton;
    private Button mStatisticsButton;
    private Button mScorecardButton;
    private Button mAccountButton;
    private TextView mVersionName;
    private boolean mHasActiveRound;
    /**
     * Created in onCreate. It carries the settings retries and the login hand-over after a failed
     * token request.
     */
    private Handler mHandler;
    /**
     * Stays null in the lite app, which is why onDestroy checks it before stopping.
     */
    private GolfshotLicenseChecker mChecker;

    public static Intent createIntent(Context context) {
        return new Intent(context, MainMenuActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);
        mRoundInProgressImageView = (Button)findViewById(R.id.RoundInProgressImageView);
        mPlayGolfButton = (Button)findViewById(R.id.PlayGolfButton);
        mStatisticsButton = (Button)findViewById(R.id.StatisticsButton);
        mScorecardButton = (Button)findViewById(R.id.ScorecardButton);
        mAccountButton = (Button)findViewById(R.id.AccountButton);
        mVersionName = (TextView)findViewById(R.id.VersionName);
        TextViewHelper.AutoSizeText(mRoundInProgressImageView);
        mRoundInProgressImageView.setSingleLine(true);
        TextViewHelper.ChaletText(mPlayGolfButton, 2.2F);
        TextViewHelper.ChaletText(mStatisticsButton, 2.2F);
        TextViewHelper.ChaletText(mScorecardButton, 1.5F);
        mScorecardButton.setSingleLine(true);
        TextViewHelper.ChaletText(mAccountButton, 1.5F);
        mAccountButton.setSingleLine(true);
        mPlayGolfButton.setOnClickListener(onPlayGolfButtonClicked);
        mStatisticsButton.setOnClickListener(onStatisticsButtonClicked);
        mScorecardButton.setOnClickListener(onScorecardClicked);
        mAccountButton.setOnClickListener(onAccountClicked);
        mVersionName.setText(Core.getFullVersionDescription());
        mHandler = new Handler();
        // With no settings, none of the license, token or server-settings steps run.
        if (!Settings.settingsExist()) {
            Intent i = WelcomeActivity.createIntent(getApplicationContext());
            startActivity(i);
            finish();
        } else {
            if (!Core.isLiteApp()) {
                mChecker = new GolfshotLicenseChecker(getApplicationContext(), getPackageName());
                mChecker.checkLicense(this);
            }
            // upgradeToAuthToken runs first, but its request completes later. So on a first
            // upgrade serverSettingsUpdate usually finds no token yet and schedules its 10-minute
            // retry.
            upgradeToAuthToken();
            // Read the latest settings from the server
            serverSettingsUpdate();
        }
    }

    /**
     * Opens login in account-repair mode and closes the menu, so returning from login does not
     * land back here.
     */
    private void handleAuthTokenUpgradeFailure() {
        // Start log in activity
        Intent i = LoginActivity.createIntent(getApplicationContext(), true);
        startActivity(i);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GPS is stopped whenever the menu shows. An active round is paused, and its banner is set
        // INVISIBLE rather than GONE when there is none, which keeps its space in the layout.
        GolfshotGPSApplication.getSharedApplication().stopGPS();
        mHasActiveRound = Round.isRoundActive();
        mRoundInProgressImageView.setVisibility(mHasActiveRound ? View.VISIBLE : View.INVISIBLE);
        if (mHasActiveRound) {
            Round.pause();
        }
        EventLog.logPageView(this.getClass());
    }

    private View.OnClickListener onPlayGolfButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mHasActiveRound) {
                // Start GPS
                if (!Core.isLiteApp()) {
                    GolfshotGPSApplication.getSharedApplication().startGPS();
                }
                Round.loadActive();
                EventLog.logRoundStartEvent(Round.getCurrentFrontCourseId(), Round.getCurrentBackCourseId(), Round.getCurrentRoundId());
                Intent i = HoleNavigationHelper.launchFirstHoleScreen(getApplicationContext());
                // launchFirstHoleScreen may return null, in which case nothing opens.
                if (i != null) {
                    startActivity(i);
                }
            } else {
                Intent i = NearbyFacilitiesListActivity.createIntent(getApplicationContext());
                startActivity(i);
            }
        }
    };

    private View.OnClickListener onStatisticsButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = StatisticsWebViewActivity.createIntent(getApplicationContext());
            startActivity(i);
        }
    };

    private View.OnClickListener onScorecardClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = ScorecardListActivity.createIntent(getApplicationContext());
            startActivity(i);
        }
    };

    private View.OnClickListener onAccountClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = SettingsActivity.createIntent(getApplicationContext());
            startActivity(i);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending settings retry or login hand-over ends with the menu.
        mHandler.removeCallbacksAndMessages(null);
        if (mChecker != null) {
            mChecker.stopChecking();
        }
    }

    /**
     * Exchanges the locally stored email address and password for an auth token when no auth token is present.
     */
    private void upgradeToAuthToken() {
        // An existing non-empty token means nothing to upgrade.
        String token = Core.getAuthToken();
        if (token != null && token.length() != 0) {
            return;
        }
        Player p = Player.findUser();
        Settings setting = Settings.find();
        if (p == null || setting == null) {
            L.i("upgradeToAuthToken: player or settings is null!");
            handleAuthTokenUpgradeFailure();
            return;
        }
        String emailAddress = p.getEmail();
        String password = setting.getPassword();
        // Both stored credentials must be non-empty. Otherwise the user is sent to log in.
        if (emailAddress != null && emailAddress.length() > 0 && password != null && password.length() > 0) {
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
                    ServiceHelper helper = new ServiceHelper(results, e);
                    if (helper.isSuccess()) {
                        String authToken = XmlUtility.pullTextFromNode(helper.getSoapMessage(), "AuthToken");
                        Core.setAuthToken(authToken);
                        // Remove the local password
                        Settings settings = Settings.find();
                        // Settings are looked up again in the callback, and the cleared password
                        // is saved so the credentials are not reused.
                        settings.setPassword("");
                        settings.save();
                    } else {
                        // Posted to mHandler so the activity switch and finish run on the
                        // handler's thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleAuthTokenUpgradeFailure();
                            }
                        });
                    }
                }
            });
        } else {
            handleAuthTokenUpgradeFailure();
        }
    }

    private void serverSettingsUpdate() {
        // Server settings can only be fetched with an auth token.
        String authToken = Core.getAuthToken();
        // Without a token the fetch is retried after 1000 * 60 * 10 = 600000 ms, which is 10
        // minutes.
        if (authToken == null || authToken.length() <= 0) {
            // Try again later
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    serverSettingsUpdate();
                }
            }, (1000 * 60 * 10));
            return;
        }
        FindSettingsService service = new FindSettingsService();
        service.userAgent = Core.getUserAgent();
        service.deviceId = Core.getDeviceID();
        service.authToken = authToken;
        String soapMessage = service.generateMessage();
        WebGet requester = new WebGet();
        requester.soap(Constants.SERVICE_URL, soapMessage, new WebGet.EventHandler() {
            @Override
            public void onComplete(byte[] results, StatusLine status, Header[] headers, Exception e, Object returnData) {
                ServiceHelper helper = new ServiceHelper(results, e);
                // A successful reply replaces the shared ServerSettings from the SOAP XML.
                if (helper.isSuccess()) {
                    // Load the new settings
                    ServerSettings.getSharedInstance(getApplicationContext()).loadSettingsFromXML(helper.getSoapMessage(), getApplicationContext());
                } else {
                    // Send the user back to log in if the server rejected the device token;
                    // otherwise try again later.
                    if (helper.isInvalidLogin()) {
                        // An invalid-login reply means the stored token was rejected, so the user
                        // is sent to log in again.
                        handleAuthTokenUpgradeFailure();
                    } else {
                        // Any other failure, such as no network, retries after the same 10
                        // minutes.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                serverSettingsUpdate();
                            }
                        }, (1000 * 60 * 10));
                    }
                }
            }
        });
    }

    @Override
    public void handleInvalidLicense(int reason) {
        showLicenseAlert(reason);
    }

    @Override
    public void handleInvalidLicenseNetworkUnavailable(int reason) {
        showNetworkAlert(reason);
    }

    private DialogInterface.OnClickListener onOkClicked = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int id) {
            // Shutdown
            finish();
        }
    };

    private void showLicenseAlert(int reason) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.Error);
        // The reason code is appended in parentheses. For example, reason 3 gives the NotLicensed
        // text followed by " (3)".
        alert.setMessage(Core.string(R.string.NotLicensed) + " (" + reason + ")");
        alert.setPositiveButton(R.string.Ok, onOkClicked);
        alert.show();
    }

    private void showNetworkAlert(int reason) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.NetworkNotAvailable);
        // Same format as the license alert, but with the network-required text.
        alert.setMessage(Core.string(R.string.NetworkConnectionRequired) + " (" + reason + ")");
        alert.setPositiveButton(R.string.Ok, onOkClicked);
        alert.show();
    }
}
