package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.fendaria.cgm.presentation_supplement.CgmPresentationExtension;

/**
 * The Login Activity.
 */
public class LoginActivity extends Activity
{
    /**
     * Static, so it is shared by every LoginActivity instance and by callers of doLogin. doLogin
     * sets it and onSuccessfulLogin clears it. While it is true, taps on Login are ignored.
     */
    static boolean m_loggingIn = false;
    private DualButton m_dualButton;
    private ProgressBarCircularIndeterminate m_progressBar;

    /**
     * Event handler for the "Login" button. This will validate the sign-in attempt.
     */
    public void onClickLogin(View view)
    {
        // If we're not currently logging in, start the process, otherwise
        // the event is ignored.
        if (m_loggingIn == false)
        {
            // The runnable becomes the task's onSuccess action.
            LoginActivity.doLogin(this, getUsername(), getPassword(), m_progressBar, m_dualButton, new Runnable()
            {
                @Override
                public void run()
                {
                    onSuccessfulLogin();
                }
            });
        }
    }

    /**
     * Event handler for the "Sign Up" button. This will open the sign up URL in a browser.
     */
    public void onClickSignUp(View view)
    {
        openURL(getString(R.string.dex_url_sign_up));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        m_dualButton = (DualButton) findViewById(R.id.login_dual_button);
        m_progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.login_progressBar);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Prefill runs before the focus choice, so a prefilled username moves focus to the
        // password field.
        automaticallyEnterUsernameIfNeeded();
        focusOnTextField();
    }

    /**
     * Event handler for the "Forgot Password" button. This will open the forgot password URL in a browser.
     */
    public void onForgotPassword(View view)
    {
        openURL(getString(R.string.dex_url_forgot_password));
    }

    /**
     * Event handler for the "Forgot Username" button. This will open
     * the forgot username URL in a browser.
     */
    public void onForgotUsername(View view)
    {
        openURL(getString(R.string.dex_url_forgot_username));
    }

    private void automaticallyEnterUsernameIfNeeded()
    {
        EditText usernameField = (EditText) findViewById(R.id.login_username_field);
        // The stored username is only filled into an empty field, so text the user typed survives
        // onResume.
        if (usernameField.getText().toString().isEmpty())
        {
            // A null or empty stored username leaves the field empty.
            String username = ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues()
                    .getUsername();

            if ((username != null) && !username.isEmpty())
            {
                usernameField.setText(username);
            }
        }
    }

    private String getPassword()
    {
        return getTextFromTextField(R.id.login_password_field);
    }

    private String getTextFromTextField(int fieldId)
    {
        EditText textField = (EditText) findViewById(fieldId);
        String fieldText = textField.getText().toString();

        return fieldText;
    }

    private String getUsername()
    {
        String username = getTextFromTextField(R.id.login_username_field);
        // Only the username is trimmed. Leading and trailing spaces in the password are kept as
        // part of it.
        return username.trim();
    }

    /**
     * Returns true iff the string contains only alphanumeric
     * characters, no spaces, and is between 6 and 20
     * characters long.
     */
    private static boolean isUsernameValid(String stringToCheck)
    {
        boolean containsOnlyAlphaNumericCharacters = stringIsOnlyAlphanumeric(stringToCheck);
        boolean usernameLongEnough = stringToCheck.length() >= 6;
        boolean usernameShortEnough = stringToCheck.length() <= 20;
        boolean containsNoSpaces = !stringToCheck.contains(" ");

        return containsOnlyAlphaNumericCharacters && usernameLongEnough && usernameShortEnough && containsNoSpaces;
    }

    final void onSuccessfulLogin()
    {
        ToastHelper toastHelper = new ToastHelper(LoginActivity.this);

        // Returning to the main activity waits until the toast disappears.
        toastHelper.setOnToastDisappeared(new Runnable()
        {
            @Override
            public void run()
            {
                CgmExtension.returnToMainActivity(LoginActivity.this);
            }
        });

        toastHelper.showGreenCheckToast();
        m_loggingIn = false;
    }

    private void openURL(String urlString)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.putExtra("entryFrom", "login");
        Uri urlToOpen = Uri.parse(urlString);
        intent.setData(urlToOpen);
        startActivity(intent);
    }

    /**
     * Static, and it takes its views and success action as parameters, so it does not depend on a
     * LoginActivity instance. The flag is set before the task starts.
     */
    static public void doLogin(final Activity activity, String username, String password, final View progressBar, final DualButton proceedView, final Runnable onSuccess)
    {
    	m_loggingIn = true;
        new LoginAttemptTask(proceedView, progressBar, username, password, activity, onSuccess)
        {
            @Override
            @NonNull
            protected Integer doLogin(@NonNull final String username, @NonNull final String password)
            {
                final CgmPresentationExtension cgmPresentationExtension = ActivitiesConnections.instance().getCgmPresentationExtension();
                return cgmPresentationExtension.doSynchronousLogin(username, password);
            }
        }.execute();
    }

    /**
     * Validates the username and password locally, without a backend call.
     * Returns the string ID of the error to present, or null if no
     * locally-detected error was found.
     */

    @Nullable
    static Integer performLocalValidation(@NonNull final String username, @NonNull final String password)
    {
        // Order matters: blank username, then blank password, then format. Example: ("", "") gives
        // the blank username ID, ("ab", "x") gives the nonexistent username ID, and ("abcdef",
        // "pw") gives null.
        if (username.isEmpty())
        {
            return R.string.dex_login_screen_error_blank_username;
        }
        else if (password.isEmpty())
        {
            return R.string.dex_login_screen_error_blank_password;
        }
        else
        {
            Integer local = null;
            if (isUsernameValid(username) == false)
            {
                // A badly formed username is reported as a nonexistent username.
                local = R.string.dex_login_screen_error_nonexistent_username;
            }

            return local;
        }
    }

    static void showDialogWithString(final Activity activity, final int errorID)
    {
        // Show the error dialog on the UI thread.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                DexDialogBuilder dialogBuilder = new DexDialogBuilder(activity)
                        .setContentText(errorID)
                        .setDismissButtonVisibility(true);
                dialogBuilder.show();
            }
        });
    }
    
    /**
     * Returns true if the string contains only alphanumeric
     * characters.
     */
    private static boolean stringIsOnlyAlphanumeric(String stringToCheck)
    {
        boolean stringIsOnlyAlphanumeric = true;

        // The loop does not stop at the first failing character. The result is the same either
        // way.
        for (char loopCharacter : stringToCheck.toCharArray())
        {
            if (!Character.isLetter(loopCharacter) && !Character.isDigit(loopCharacter))
            {
                stringIsOnlyAlphanumeric = false;
            }
        }

        return stringIsOnlyAlphanumeric;
    }

    /**
     * This method will check to see if a text entry already has focus.
     * If not, the method will then check if any text exists in the username
     * box.  If the username text both does not have focus, and does not
     * contain text, then the username text will request focus; otherwise
     * the password text will request focus.
     */
    private void focusOnTextField()
    {
        EditText usernameField = (EditText) findViewById(R.id.login_username_field);
        EditText passwordField = (EditText) findViewById(R.id.login_password_field);

        boolean usernameOrPasswordFieldsAreInFocus = (usernameField.isFocused() || passwordField.isFocused());

        // Focus the user has already placed is never moved.
        if (usernameOrPasswordFieldsAreInFocus == false)
        {
            boolean usernameFieldContainsText = (usernameField.getText().toString().isEmpty() == false);

            if (usernameFieldContainsText == false)
            {
                usernameField.requestFocus();
            }
            else
            {
                passwordField.requestFocus();
            }
        }
    }
}
