/*
 * Builds the share intent for a support email whose body is a prefilled template. A bold greeting
 * with the user's display name comes first, then two prompts for the user to answer, then labelled
 * account and device details: name, username, email, software number, a fixed version string,
 * device model, OS release and the current time. Labels come from string resources, user values
 * from the presentation extension's stored key values, and device values from Build. Callers such
 * as TechSupportHelper wrap the result in a chooser.
 */
package com.fendaria.cgm.activities.support;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import com.fendaria.cgm.MMOLUtil;
import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EmailBuilder {

    public static Intent createEmailIntent(Context context, String address){
        final Resources resources = context.getResources();

        // Month abbreviation, day and 12-hour time in the device locale, for example "Mar 05,
        // 02:30"; the year is not included.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, hh:mm", Locale.getDefault());
        final String currentDateandTime = sdf.format(new Date());

        // The greeting is wrapped in asterisks, giving "**<display name>, <text>**" followed by a
        // blank line.
        String bodyText = "**";

        bodyText += ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getUserDisplayName() + ", ";
        bodyText += resources.getString(R.string.help_menu_text_72)+"**\n";
        bodyText += "\n";
        bodyText += resources.getString(R.string.help_menu_text_73)+":\n";
        bodyText += "\n";
        bodyText += resources.getString(R.string.help_menu_text_74)+":\n";
        bodyText += "\n";
        bodyText += resources.getString(R.string.account_edit_name)+": " + ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getUserDisplayName() +"\n";
        bodyText += resources.getString(R.string.dex_login_screen_username_hint)+": " + ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getUsername() +"\n";
        bodyText += resources.getString(R.string.dex_settings_email)+": " + ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getUserEmail() +"\n";
        bodyText += resources.getString(R.string.dex_settings_software_number)+": " + MMOLUtil.getSWNumber() +"\n";
        // The version line uses a literal value rather than anything read at runtime.
        bodyText += resources.getString(R.string.help_menu_text_6)+": 1.7.10.0" +"\n";
        bodyText += resources.getString(R.string.help_menu_text_77)+": " + Build.MODEL +"\n";
        bodyText += resources.getString(R.string.help_menu_text_78)+": " + Build.VERSION.RELEASE +"\n";
        bodyText += resources.getString(R.string.help_menu_text_79)+": " + currentDateandTime +"\n";

        String subject = resources.getString(R.string.help_menu_text_71);

        Intent intent = new Intent(Intent.ACTION_SEND);
        // add data to the intent, the receiving app will decide
        // what to do with it
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, bodyText);
        // The message/rfc822 type lets email clients match the intent; EXTRA_EMAIL holds a
        // one-element recipient array.
        intent.setType("message/rfc822");

        return intent;
    }

}
