/*
 * Signs the user in through the Facebook login button, then checks that identity with the game
 * server before opening the home screen. On a successful login the button's callback sends a Graph
 * "me" request, stores the user id in DaGame.facebookId, and once the name arrives trims it into
 * firstName and starts AttemptCheckFacebookId. That task passes the name, the Facebook id and the
 * device language to LoginController.checkFacebookId in the background. When the server answers
 * with code "000", the returned game id and the Facebook id are saved to shared preferences and
 * MainActivity replaces this screen; any other code shows an error toast.
 */
package com.quasania.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quasania.R;
import com.quasania.controllers.LoginController;
import com.quasania.model.DaGame;
import com.quasania.model.LoginResultGame;
import com.quasania.utils.DatiSessione;
import com.quasania.utils.Utility;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    private LoginButton    authButton;
    private LoginController controller;
    private CallbackManager callbackManager;
    private TextView regolamento;
    /**
     * Set by the Graph callback and read by AttemptCheckFacebookId, so each new response
     * overwrites the name the next task sends.
     */
    private String firstName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before setContentView inflates the layout that contains the
        // Facebook LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login);

        // Login results reach the registered callback only through this manager, which
        // onActivityResult feeds.
        callbackManager = CallbackManager.Factory.create();

        regolamento = (TextView)findViewById(R.id.regolamento);
        authButton = (LoginButton) findViewById(R.id.authFBButton);
        // A null transformation turns off the button's all-caps styling, so its label keeps the
        // case it was written in.
        authButton.setTransformationMethod(null);

        authButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            private ProfileTracker mProfileTracker;

            @Override
            public void onSuccess(LoginResult loginResult) {
                if (loginResult != null) {
                    // The access token from this login authorises the request, and the callback
                    // runs only once the response arrives.
                    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            try {
                                // the object is null when the request failed, which leaves the name empty
                                firstName = object != null ? object.getString("name") : "";
                                if(!firstName.equals("")) {
                                    // keep at most 30 characters and strip spaces
                                    int count = (firstName.length() < 30)?firstName.length():30;
                                    firstName = firstName.substring(0, count);
                                    firstName = firstName.replace(" ", "");
                                    // The server check starts only when a non-empty name was
                                    // received, so a failed Graph request never reaches the
                                    // server.
                                    new AttemptCheckFacebookId().execute();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    Bundle parameters = new Bundle();
                    // Only id and name are requested, and only name is read in the callback.
                    parameters.putString("fields", "id,name");
                    request.setParameters(parameters);
                    request.executeAsync();

                    // This shared id is what the check task sends and what MainActivity.back tests
                    // before logging out.
                    DaGame.facebookId = loginResult.getAccessToken().getUserId();
                }
            }

            @Override public void onCancel() {
            }

            // Errors are only printed, so the user stays on this screen with no message.
            @Override public void onError(FacebookException exception) {
                exception.printStackTrace();
            }
        });

        controller = new LoginController();

        addListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook callback above would never be called.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // The SDK session is logged out right after each result is forwarded, so the button offers
        // a fresh login the next time.
        LoginManager.getInstance().logOut();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void addListeners() {
        regolamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets "login" in DaGame.backHelp; MainActivity sets "main" before opening the
                // same help screen.
                DaGame.backHelp = "login";
                startActivity(new Intent(LoginActivity.this, HelpActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this screen.
        moveTaskToBack(true);
    }

    class AttemptCheckFacebookId extends AsyncTask<String, String, String> {

        private LoginController controller;
        private LoginResultGame result;
        /**
         * True when a network exception was caught, which makes onPostExecute do nothing.
         */
        private boolean problemi;

        public AttemptCheckFacebookId() {
            controller = new LoginController();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            problemi = false;
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // The response object is kept in the field so onPostExecute can read its id and
                // error code.
                result = controller.checkFacebookId(firstName, DaGame.facebookId, DaGame.deviceLanguage);

                // When DaGame.id is still zero or negative after the check, a new LoginActivity is
                // started and this one finished.
                if(DaGame.id <= 0) {
                    startActivity(new Intent(LoginActivity.this, LoginActivity.class));
                    finish();
                }
            } catch (UnsupportedEncodingException | ClientProtocolException e){
                Utility.mostraToast(LoginActivity.this, getString(R.string.connessioneErrore));
                problemi = true;
            } catch (SocketTimeoutException | ConnectTimeoutException e){
                Utility.mostraToast(LoginActivity.this, getString(R.string.connessioneLenta));
                problemi = true;
            }
            // Returns the error code, or null when no response was obtained; onPostExecute reads
            // the field, not this value.
            return result != null ? result.getErrorCode() : null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!problemi){
                // "000" is the only code treated as success; the id is stored as a string next to
                // the Facebook id.
                if("000".equals(this.result.getErrorCode())){
                    SharedPreferences           mPrefs = getSharedPreferences(DatiSessione.PREFS_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor    editor = mPrefs.edit();
                    editor.putString(DatiSessione.KEY_ID, String.valueOf(this.result.getId()));
                    editor.putString(DatiSessione.KEY_FACEBOOKID, DaGame.facebookId);
                    editor.apply();

                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                }else{
                    Toast.makeText(LoginActivity.this, getString(R.string.connessioneErrore), Toast.LENGTH_LONG).show();
                }
            }
        }

    }

}
