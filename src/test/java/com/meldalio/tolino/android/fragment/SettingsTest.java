/*
 * Drives the settings hub from the side menu through Screens. The DRM settings screen's activate
 * button is tried with empty input, with filled-in input whose activation is refused, and while
 * offline. The cloud books screen syncs, then downloads and uploads through
 * CloudDownloadListActivity and CloudUploadListActivity. Robolectric only records started
 * activities, so each list activity is built by hand from the intent the settings screen started.
 * Results are read back from dialogs found by tag, from DataFacade, and from the requests and
 * seeded account of the server held by Screens.
 */
package com.meldalio.tolino.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.ui.activities.CloudDownloadListActivity;
import com.meldalio.tolino.android.ui.activities.CloudUploadListActivity;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.econtent.Screens;
import com.meldalio.tolino.reader.TinyBooks;

import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.command.local.CleaningCommandAddEdataLocally;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings hub from the side menu, the Adobe settings (the engine stand-in refuses the
 * activation: the screen shows the failure) and, through the cloud hub, the cloud books handling with
 * the download list.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void adobeSettingsAskForTheInputAndShowTheRefusedActivation() throws Exception {
        Screens screens = new Screens();
        NavigationActivity activity = adobeSettings(screens);
        View activate = activity.findViewById(R.id.settings_account_activity_adobe_fragment_activate_button);

        // With both fields empty, the first press must raise the missing-input message in the
        // dialog tagged exceptionDialog.
        activate.performClick();
        screens.waitFor(() -> Screens.dialog(activity, "exceptionDialog") != null);
        DialogFragment missing = Screens.dialog(activity, "exceptionDialog");
        assertTrue(Screens.showsText(missing.getDialog().getWindow().getDecorView(),
                activity.getString(R.string.settings_account_activity_adobe_fragment_dialog_message_missing_input)));
        missing.dismiss();
        // The test waits for this dialog to close before the second press, so the next lookup by
        // tag finds the new dialog and not this one.
        screens.waitFor(() -> Screens.dialog(activity, "exceptionDialog") == null);

        ((EditText) activity.findViewById(R.id.settings_account_activity_adobe_fragment_username_input)).setText("reader@example.org");
        ((EditText) activity.findViewById(R.id.settings_account_activity_adobe_fragment_password_input)).setText("secret");
        activate.performClick();
        screens.waitFor(() -> Screens.dialog(activity, "exceptionDialog") != null);
        assertTrue(Screens.showsText(Screens.dialog(activity, "exceptionDialog").getDialog().getWindow().getDecorView(),
                activity.getString(R.string.settings_account_activity_adobe_fragment_dialog_title_invalid_input)));
        // A refused activation leaves the stored id null or empty and keeps the input fields
        // visible for another try.
        assertTrue(TokenManager.getInstance().getAdobeId() == null || TokenManager.getInstance().getAdobeId().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adobe_drm_activate_account_input_container).getVisibility());
    }

    @Test
    public void adobeSettingsWithoutNetworkStayOpenWhenTheDeviceHasNoWifiSettingsScreen() throws Exception {
        Screens screens = new Screens();
        NavigationActivity activity = adobeSettings(screens);
        // Going offline makes the activate press show a dialog that offers the Wi-Fi settings
        // button.
        screens.offline();
        // this device has no stock Wi-Fi settings screen under the class the button names
        shadowOf(screens.app).checkActivities(true);

        activity.findViewById(R.id.settings_account_activity_adobe_fragment_activate_button).performClick();
        screens.waitFor(() -> Screens.dialog(activity, "exceptionDialog") != null);
        Screens.withText(Screens.dialog(activity, "exceptionDialog").getDialog().getWindow().getDecorView(),
                activity.getString(R.string.settings_account_activity_adobe_fragment_dialog_button_wifi_settings)).performClick();
        // With checkActivities(true), starting an activity that nothing resolves fails in
        // Robolectric, yet pressing the button must only close the dialog and leave this screen in
        // place.
        screens.waitFor(() -> Screens.dialog(activity, "exceptionDialog") == null);
        assertTrue(Screens.shown(activity) instanceof SettingsAdobeFragment);
    }

    @Test
    public void cloudBooksSyncThenDownloadTheCloudBooksWithAReport() throws Exception {
        Screens screens = new Screens();
        screens.signIn();
        // Signing in first gives the account whose cloud items the sync and the upload use.
        NavigationActivity activity = screens.navigation(new Intent());
        activity.findViewById(R.id.menu_settings_layout).performClick();
        screens.waitFor(() -> Screens.shown(activity) instanceof SettingsFragment);
        Screens.press(activity.findViewById(R.id.settings_telekom_cloud));
        screens.waitFor(() -> Screens.shown(activity) instanceof SettingsCloudFragment);
        Screens.press(activity.findViewById(R.id.settings_cloud_read));
        screens.waitFor(() -> Screens.shown(activity) instanceof SettingsCloudBooksContentHandlingFragment);

        activity.findViewById(R.id.cloud_content_handling_activity_sync_button).performClick();
        // The sync is done once the deliverable with id dlv-epub2 exists in DataFacade.
        screens.waitFor(() -> DataFacade.getDeliverable("dlv-epub2") != null);

        activity.findViewById(R.id.cloud_content_handling_activity_download_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CloudDownloadListActivity.class.getName(), started.getComponent().getClassName());
        // The click only records the started intent, so the list activity is built from that
        // intent to run the download screen.
        CloudDownloadListActivity list = Robolectric.buildActivity(CloudDownloadListActivity.class, started).setup().get();
        // The list fills asynchronously, and waiting for at least one row keeps the select-all
        // button from acting on an empty list.
        screens.waitFor(() -> ((android.widget.ListView) list.findViewById(R.id.generic_content_activity_list)).getCount() > 0);

        list.findViewById(R.id.all_button).performClick();
        list.findViewById(R.id.cloud_content_handling_activity_ready_button).performClick();
        // on mobile data only, the list asks before it downloads
        screens.waitFor(() -> Screens.dialog(list, "networkTypeDialog") != null);
        Screens.withText(Screens.dialog(list, "networkTypeDialog").getDialog().getWindow().getDecorView(),
                list.getString(R.string.download_over_mobile_network_warning_dialog_continue_button_text)).performClick();
        // hasLocalContent turning true shows that the file was downloaded; the report dialog
        // follows after that.
        screens.waitFor(() -> DataFacade.getDeliverable("dlv-epub2").hasLocalContent());
        screens.waitFor(() -> Screens.dialog(list, "displayAutoCloseDialog") != null);
        // The expected title is the two string resources joined by a single space.
        String reportTitle = list.getString(R.string.cloud_content_download_activity_result_dialog_title) + " "
                + list.getString(R.string.cloud_content_activity_result_dialog_title_successful_suffix);
        assertTrue(Screens.showsText(Screens.dialog(list, "displayAutoCloseDialog").getDialog().getWindow().getDecorView(), reportTitle));
    }

    @Test
    public void cloudBooksUploadTheBooksOnlyOnThisDevice() throws Exception {
        Screens screens = new Screens();
        screens.signIn();
        // A one-page PDF is written to external storage and added to the local library, making it
        // the one book that exists only on this device.
        File file = TinyBooks.pdf(new File(Environment.getExternalStorageDirectory(), "mine.pdf"), "Mine", "one page");
        new CleaningCommandAddEdataLocally(file.getPath(), false, false, 100, 100, null).executeCommand();
        NavigationActivity activity = screens.navigation(new Intent());
        activity.findViewById(R.id.menu_settings_layout).performClick();
        screens.waitFor(() -> Screens.shown(activity) instanceof SettingsFragment);
        Screens.press(activity.findViewById(R.id.settings_telekom_cloud));
        screens.waitFor(() -> Screens.shown(activity) instanceof SettingsCloudFragment);
        Screens.press(activity.findViewById(R.id.settings_cloud_read));
        screens.waitFor(() -> Screens.shown(activity) instanceof SettingsCloudBooksContentHandlingFragment);

        activity.findViewById(R.id.cloud_content_handling_activity_upload_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CloudUploadListActivity.class.getName(), started.getComponent().getClassName());
        CloudUploadListActivity list = Robolectric.buildActivity(CloudUploadListActivity.class, started).setup().get();
        ListView books = (ListView) list.findViewById(R.id.generic_content_activity_list);
        // The upload list must show exactly that one book and none of the cloud books.
        screens.waitFor(() -> books.getCount() == 1);
        // The cloud item count is read before the upload, so success can be checked as exactly one
        // more item.
        int cloudBooks = screens.server.seededAccount().items.size();

        list.findViewById(R.id.all_button).performClick();
        list.findViewById(R.id.cloud_content_handling_activity_ready_button).performClick();
        // As with the download, the list asks about mobile data before it uploads, and the
        // continue button confirms.
        screens.waitFor(() -> Screens.dialog(list, "networkTypeDialog") != null);
        Screens.withText(Screens.dialog(list, "networkTypeDialog").getDialog().getWindow().getDecorView(),
                list.getString(R.string.download_over_mobile_network_warning_dialog_continue_button_text)).performClick();
        screens.waitFor(() -> screens.server.seededAccount().items.size() == cloudBooks + 1);
        // The upload must also have gone through a POST to /mesh/upload.
        assertTrue(screens.server.lastRequest("POST", "/mesh/upload") != null);
    }

    /** side menu, Settings, Adobe DRM */
    private static NavigationActivity adobeSettings(Screens screens) throws Exception {
        NavigationActivity activity = screens.navigation(new Intent());
        activity.findViewById(R.id.menu_settings_layout).performClick();
        // Each step waits for its fragment before the next press, because the press acts on views
        // of the screen now shown.
        screens.waitFor(() -> Screens.shown(activity) instanceof SettingsFragment);
        Screens.press(activity.findViewById(R.id.settings_adobe_drm));
        screens.waitFor(() -> Screens.shown(activity) instanceof SettingsAdobeFragment);
        return activity;
    }
}
