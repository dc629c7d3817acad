/*
 * Exercises the help screens under Robolectric against the local website that the application
 * serves, following each tap to the activity or dialog it produces. Screens are built through the
 * ScreenTesting helpers, and next reads the intent a screen started, so each step is checked and
 * then the following screen is opened. The checks cover the page URLs with their locale path, the
 * FAQ list loaded from the site, the downloaded user guide, and the support mail and call intents.
 * Failure paths are covered too: offline taps end in toasts, and an unreachable or failing server
 * ends in a dialog, the last case served by a private HttpServer on loopback.
 */
package com.fendaria.cgm.activities;

import static com.fendaria.cgm.activities.ScreenTesting.act;
import static com.fendaria.cgm.activities.ScreenTesting.installHandler;
import static com.fendaria.cgm.activities.ScreenTesting.open;
import static com.fendaria.cgm.activities.ScreenTesting.openNext;
import static com.fendaria.cgm.activities.ScreenTesting.settings;
import static com.fendaria.cgm.activities.ScreenTesting.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendaria.cgm.LocalServerApplication;
import com.fendaria.cgm.activities.support.SalesSupportActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The help screens on the real application against its local website: the menu, about, legal
 * and safety pages, the FAQ, videos, the user guide download and the support contacts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.fendaria.cgm.LocalServerApplication.class)
public class HelpScreensTest
{
    @Before
    public void setUp() throws Exception
    {
        ScreenTesting.setUp();
    }

    /**
     * Finds the row by its id, then the row's dex_list_end_text child, so one helper reads values
     * shown at the end of any list row.
     */
    private static String endText(Activity screen, int rowId)
    {
        return ((TextView) screen.findViewById(rowId).findViewById(R.id.dex_list_end_text)).getText().toString();
    }

    /**
     * Robolectric removes the intent it returns, so repeated calls walk forward through started
     * screens, and a null result means the screen started nothing, which the offline test relies
     * on.
     */
    private static Intent next(Activity screen)
    {
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void theMenuOpensAboutSafetyVideosAndTheFaqFromTheWebsite() throws Throwable
    {
        HelpActivity help = open(HelpActivity.class, null);
        help.findViewById(R.id.help_about).performClick();
        HelpAboutActivity about = openNext(help, HelpAboutActivity.class);
        assertEquals("1.0", endText(about, R.id.help_about_version));
        // The view argument is unused here, so null is passed; the legal screen is then built
        // directly because only the canGoBack extra needs checking.
        about.onClickLegal(null);
        assertTrue(next(about).getBooleanExtra("canGoBack", false));
        HelpLegalActivity legal = open(HelpLegalActivity.class, null);
        legal.onClickTOU(null);
        // The URL handed to the web screen is the resource string with the locale path "en-US/"
        // appended.
        assertEquals(legal.getString(R.string.url_terms_of_use) + "en-US/", next(legal).getStringExtra("URL"));

        help.findViewById(R.id.help_safety_statements).performClick();
        HelpSafetyStatementsActivity safety = openNext(help, HelpSafetyStatementsActivity.class);
        safety.onClickCGMSafetyStatement(null);
        assertEquals(safety.getString(R.string.url_safety_statement) + "en-US/", next(safety).getStringExtra("URL"));
        help.findViewById(R.id.help_videos).performClick();
        HelpVideosActivity videos = openNext(help, HelpVideosActivity.class);
        videos.onClickTransmitterAttachVideo(null);
        Intent video = next(videos);
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("TxAttach", video.getStringExtra("video"));

        help.findViewById(R.id.help_faq).performClick();
        FAQActivity faq = openNext(help, FAQActivity.class);
        ListView list = (ListView) faq.findViewById(R.id.faq_list);
        // The local site serves three FAQ entries; row 1 is built through the adapter's getView so
        // that it can be clicked.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Why does a follower see no readings?", ((TextView) row.findViewById(R.id.faq_question)).getText().toString());
        row.performClick();
        DexWebViewActivity page = openNext(faq, DexWebViewActivity.class);
        // The clicked row index picks the page: index 1 loads faq/1.html under the server's URL,
        // and its question becomes the page title.
        String answerUrl = LocalServerApplication.s_server.getUrl() + "/website/faq/1.html";
        assertEquals(answerUrl, shadowOf((WebView) page.findViewById(R.id.dex_web_view)).getLastLoadedUrl());
        assertEquals("Why does a follower see no readings?", page.getTitle().toString());
    }

    @Test
    public void theUserGuideIsDownloadedAndHandedToAPdfViewer() throws Throwable
    {
        UserGuideActivity guide = open(UserGuideActivity.class, null);
        // The guide is saved as user_guide.pdf in the external cache directory; reading the file's
        // first bytes as ASCII proves a PDF header arrived.
        File pdf = new File(guide.getExternalCacheDir(), "user_guide.pdf");
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.US_ASCII).startsWith("%PDF-1.4"));
        assertEquals("100% downloaded", ((TextView) guide.findViewById(R.id.user_guide_percent)).getText().toString());
        // With no PDF viewer installed, the screen reports this in a toast and stays open.
        assertEquals("No app on this phone can show a PDF.", toast());
        assertFalse(guide.isFinishing());

        // This intent matches the one the screen sends: a content URI from the app's provider for
        // the cached file, typed application/pdf. Installing a handler for it lets the second open
        // resolve a viewer and finish.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.parse("content://com.fendaria.cgm.region1.mgdl.provider/external_cache/user_guide.pdf"), "application/pdf");
        installHandler(view);
        UserGuideActivity again = open(UserGuideActivity.class, null);
        assertTrue(again.isFinishing());
        Intent opened = next(again);
        assertEquals(view.getData(), opened.getData());
        // The viewer must be granted read access to the content URI, or it could not open the
        // cached file.
        assertTrue((opened.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void theContactDialogLeadsToSupportWhichIsMailedAndCalled() throws Throwable
    {
        // The display name is set first, because the mail body is expected to start with it.
        settings().setUserDisplayName("Pat");
        HelpActivity help = open(HelpActivity.class, null);
        act(() -> help.findViewById(R.id.help_contact_fendaria).performClick());
        Dialog contact = ShadowDialog.getLatestDialog();
        assertTrue(contact.isShowing());
        contact.findViewById(R.id.help_sales_support).performClick();
        SalesSupportActivity sales = openNext(help, SalesSupportActivity.class);
        assertEquals("1-800-555-0199", endText(sales, R.id.fax_salesSupport));

        sales.onClickEmail(null);
        // The mail intent travels inside the started intent as its EXTRA_INTENT, so it is
        // unwrapped before its address and text are checked.
        Intent mail = next(sales).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("sales@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("**Pat, "));

        // With nothing on the phone able to place a call, the tap starts nothing and shows a
        // dialog instead.
        sales.onClickCall(null);
        assertNull(next(sales));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Once a handler for a tel: call exists, the screen dials its own support number with
        // ACTION_DIAL, not the number in the installed intent.
        installHandler(new Intent(Intent.ACTION_CALL, Uri.parse("tel:8005551212")));
        sales.onClickCall(null);
        Intent dial = next(sales);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1-800-555-0100", dial.getData().toString());
    }

    @Test
    public void offlineTheOnlinePagesSayNoInternetAndAnUnreachableFaqSaysSoInADialog() throws Throwable
    {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the screens see the phone as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HelpActivity help = open(HelpActivity.class, null);
        act(() -> help.findViewById(R.id.help_faq).performClick());
        act(() -> help.findViewById(R.id.help_user_guide).performClick());
        assertNull(next(help));
        HelpVideosActivity videos = open(HelpVideosActivity.class, null);
        act(() -> videos.onClickSensorInsertionVideo(null));
        assertNull(next(videos));
        HelpSafetyStatementsActivity safety = open(HelpSafetyStatementsActivity.class, null);
        act(() -> safety.onClickShareSafetyStatement(null));
        assertNull(next(safety));
        // Each of the four offline taps yields one toast, and the latest one says there is no
        // internet.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("No internet connection", toast());

        // With the server stopped as well, opening the FAQ directly ends in a dialog, the progress
        // indicator hidden and no adapter on the list.
        LocalServerApplication.s_server.stop();
        FAQActivity faq = open(FAQActivity.class, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, faq.findViewById(R.id.faq_progress).getVisibility());
        assertNull(((ListView) faq.findViewById(R.id.faq_list)).getAdapter());
    }

    @Test
    public void aServerErrorWithAnEmptyBodyOrNoCodeSaysTheServerIsDown() throws Throwable
    {
        // A one-element array lets the loop change the body the handler lambda sends, because the
        // lambda can only capture an effectively final local.
        String[] body = {""};
        // Port 0 lets the system pick a free loopback port, which is read back through getAddress
        // for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange ->
        {
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            // For HttpServer, a length of -1 means no body, so the empty case sends a bare 503;
            // otherwise the exact length is declared before writing.
            exchange.sendResponseHeaders(503, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Points the app's country URL at this server, so the FAQ request reaches it.
        settings().setCountryUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try
        {
            // First an empty body, then a JSON body with a message but no code field; both must
            // end with the progress hidden and a dialog showing.
            for (String answer : new String[] {"", "{\"Message\":\"Down for maintenance\"}"})
            {
                body[0] = answer;
                FAQActivity faq = open(FAQActivity.class, null);
                assertEquals(View.INVISIBLE, faq.findViewById(R.id.faq_progress).getVisibility());
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
            }
        }
        finally
        {
            // Stopping with no delay inside finally releases the port even when an assert fails.
            server.stop(0);
        }
    }
}
