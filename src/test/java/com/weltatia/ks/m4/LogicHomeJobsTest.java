/*
 * Drives each menu job of the program editor from LogicActivity through the real screens under
 * Robolectric. The jobs covered are adding, finding and explaining commands, examples, line
 * editing, data files, clipboard paste, project files, command checks, temporary-login runs,
 * logout and about. Each test seeds the allowed-command list and the program through home, then
 * taps views or menu items and follows started screens with next. program() reads the stored
 * program back through LogicData, so results are checked against storage rather than the screen.
 * setUp empties AddLogicActivity's static pending lists before each test so no test starts with
 * another test's entries.
 */
package com.weltatia.ks.m4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.data.LogicData;
import com.weltatia.ks.entity.LogicObj;
import com.weltatia.ks.m4.authenticate.AuthTestSupport;
import com.weltatia.ks.m4.authenticate.SigninActivity;
import com.weltatia.ks.service.RestAPI;
import com.weltatia.ks.utils.AppSettings;
import com.weltatia.ks.utils.FileUtils;
import com.weltatia.ks.utils.LogicUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each job of the program editor, started from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LogicHomeJobsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AddLogicActivity.pendingCommands.clear();
        AddLogicActivity.pendingGroups.clear();
    }

    /** The account's paid lists, as a sign-in stores them, then the home screen with the program. */
    private LogicActivity home(List<String> paidCommands, String... program) {
        // The paid list is stored first; lines missing from it load as inactive, as
        // commandsOutsideThePaidListAreRefused shows.
        AppSettings.putEncryptedString(context, "LIST_COMMAND_ENABLE", new JSONArray(paidCommands).toString());
        new LogicData(context).openProject(new ArrayList<>(Arrays.asList(program)), "");
        // setupActivity runs create, start and resume, so the screen loads what was stored above.
        return Robolectric.setupActivity(LogicActivity.class);
    }

    private static List<String> program() {
        List<String> lines = new ArrayList<>();
        // A new LogicData is built on every call, so the list reflects what the screens have saved
        // by the time of the call.
        for (LogicObj obj : new LogicData(RuntimeEnvironment.getApplication()).getData()) {
            lines.add(obj.getCommand());
        }
        return lines;
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(DialogAction which) {
        dialog().getActionButton(which).performClick();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks the started component before building it, so a wrong screen fails here rather
        // than later.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void waitFor(ListView list, int count) throws InterruptedException {
        // Polls up to 200 times, about 10 ms apart (roughly 2 s), running queued main-looper work
        // each round until the adapter holds count rows. The assert after the loop reports the
        // count if that never happens.
        for (int i = 0; i < 200 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, list.getAdapter().getCount());
    }

    /** Taps the command at (group, child) of the add screen. */
    private static void tapCommand(AddLogicActivity add, int group, int child) {
        ExpandableListView list = add.findViewById(R.id.list_view_logic);
        // The group is expanded first so the child has a place in the flat list that
        // performItemClick uses.
        list.expandGroup(group);
        // The packed (group, child) position is turned into a flat position; child is passed as
        // the item id.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
    }

    @Test
    public void addCommandsAfterTheChosenLine() {
        LogicActivity home = home(Arrays.asList("Value1 = 0", "Dout1 = On", "Goto = 1"), "Value1 = 0", "Goto = 1");
        ListView lines = home.findViewById(R.id.list_view_logic);
        // Long-pressing row 0 makes it the chosen line, so new commands go after it.
        lines.getOnItemLongClickListener().onItemLongClick(lines, null, 0, 0);
        shadowOf(home).clickMenuItem(R.id.action_add_command);
        AddLogicActivity add = next(home, AddLogicActivity.class);

        // Group 1, child 0 is Dout1 = On, as the next assert confirms.
        tapCommand(add, 1, 0);
        assertEquals("Dout1 = On", ((TextView) add.findViewById(R.id.text_view_selected)).getText().toString());
        shadowOf(add).clickMenuItem(R.id.action_ok);
        tapCommand(add, 1, 0);
        shadowOf(add).clickMenuItem(R.id.action_ok);
        add.onBackPressed();

        assertEquals(Arrays.asList("Value1 = 0", "Dout1 = On", "Dout1 = On", "Goto = 1"), program());
        // The inserted line's group must start with "C".
        assertEquals("C", new LogicData(context).getData().get(1).getGroup().substring(0, 1));
    }

    @Test
    public void groupsFoldAndTakeBrightColours() {
        LogicActivity home = home(new ArrayList<String>());
        shadowOf(home).clickMenuItem(R.id.action_add_command);
        AddLogicActivity add = next(home, AddLogicActivity.class);
        ExpandableListView list = add.findViewById(R.id.list_view_logic);
        // Expand-all leaves group 5 open and collapse-all closes group 0.
        shadowOf(add).clickMenuItem(R.id.action_expand);
        assertTrue(list.isGroupExpanded(5));
        shadowOf(add).clickMenuItem(R.id.action_collapse);
        assertFalse(list.isGroupExpanded(0));

        // Toggling the background mode once gives group 1 the bright green drawable.
        shadowOf(add).clickMenuItem(R.id.action_change_background_mode);
        View group = list.getExpandableListAdapter().getGroupView(1, false, null, list);
        assertEquals(R.drawable.list_item_background_bright_green, shadowOf(group.getBackground()).getCreatedFromResId());
    }

    @Test
    public void commandsOutsideThePaidListAreRefused() {
        LogicActivity home = home(Arrays.asList("Dout1 = On"), "Dout1 = On", "Vibrate = On");
        assertTrue(new LogicData(context).getData().get(0).isActive());
        assertFalse(new LogicData(context).getData().get(1).isActive());
        shadowOf(home).clickMenuItem(R.id.action_add_command);
        AddLogicActivity add = next(home, AddLogicActivity.class);
        // Group 1, child 1 is Servo1 = 0, which is not paid. The tap is refused and nothing is
        // selected, as the toast after OK shows.
        tapCommand(add, 1, 1);
        assertEquals("Please upgrade your account", ShadowToast.getTextOfLatestToast());
        shadowOf(add).clickMenuItem(R.id.action_ok);
        assertEquals("Please select a command", ShadowToast.getTextOfLatestToast());

        // A temporary login may add any command but the cloud ones.
        AppSettings.putEncryptedBoolean(context, "IS_TEMPORARY_LOGIN_RUN", true);
        // A new add screen is built after the flag is set.
        add = Robolectric.setupActivity(AddLogicActivity.class);
        // Group 2, child 17 is refused with the login toast. Group 1, child 1 is then accepted
        // and, with no chosen line, appended at the end.
        tapCommand(add, 2, 17);
        assertEquals("Please login to your account", ShadowToast.getTextOfLatestToast());
        tapCommand(add, 1, 1);
        shadowOf(add).clickMenuItem(R.id.action_ok);
        add.onBackPressed();
        assertEquals(Arrays.asList("Dout1 = On", "Vibrate = On", "Servo1 = 0"), program());
    }

    @Test
    public void findACommandAndAddIt() throws InterruptedException {
        LogicActivity home = home(Arrays.asList("Servo1_Var = Value1"));
        shadowOf(home).clickMenuItem(R.id.action_add_command);
        AddLogicActivity add = next(home, AddLogicActivity.class);
        add.findViewById(R.id.btn_find).performClick();
        FindLogicActivity find = next(add, FindLogicActivity.class);

        ListView list = find.findViewById(R.id.list_view_logic_items);
        ((EditText) find.findViewById(R.id.input_search)).setText("servo var");
        waitFor(list, 1);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(find).clickMenuItem(R.id.action_back_to_home);
        // Long-pressing the match and going back to home sets the find screen's result code. That
        // code is passed to the add screen under request code 400 with null data, which puts the
        // command into the program.
        add.onActivityResult(400, shadowOf(find).getResultCode(), null);

        assertEquals(Arrays.asList("Servo1_Var = Value1"), program());
    }

    @Test
    public void commandHelpOpensItsExamples() {
        LogicActivity home = home(Arrays.asList("Servo1 = 0"));
        shadowOf(home).clickMenuItem(R.id.action_add_command);
        AddLogicActivity add = next(home, AddLogicActivity.class);
        tapCommand(add, 1, 1);
        add.findViewById(R.id.imageButtonInfo).performClick();
        // The help dialog's text opens with the servo description, and POSITIVE leads to its
        // example list.
        assertTrue(dialog().getContentView().getText().toString().startsWith("Control servo motor"));
        click(DialogAction.POSITIVE);

        ExampleListActivity examples = next(add, ExampleListActivity.class);
        ListView list = examples.findViewById(R.id.list_view_example);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("C38", ((com.weltatia.ks.entity.ExampleObj) list.getAdapter().getItem(0)).getId());
    }

    @Test
    public void viewAndOpenAnExample() {
        // Only example C1 is enabled in the stored example list.
        AppSettings.putEncryptedString(context, "LIST_EXAMPLE_ENABLE", "[\"C1\"]");
        LogicActivity home = home(Arrays.asList("Dout1 = On"), "~old");
        shadowOf(home).clickMenuItem(R.id.action_examples);
        ExampleListActivity examples = next(home, ExampleListActivity.class);
        ListView list = examples.findViewById(R.id.list_view_example);
        int c1 = 0;
        while (!"C1".equals(((com.weltatia.ks.entity.ExampleObj) list.getAdapter().getItem(c1)).getId())) c1++;
        list.performItemClick(null, c1 - 1, 0);
        // The row before C1 is not enabled, so it is refused; the next tap selects C1.
        assertEquals("Please upgrade your account", ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, c1, 0);

        shadowOf(examples).clickMenuItem(R.id.action_view);
        ExampleViewActivity view = next(examples, ExampleViewActivity.class);
        // The view shows loaded HTML data in which each program line is a list item.
        String page = shadowOf((WebView) view.findViewById(R.id.mWebView)).getLastLoadData().data;
        assertTrue(page, page.contains("<li style='padding-bottom:10px;'>Dout1 = On</li>"));

        shadowOf(examples).clickMenuItem(R.id.action_ok);
        click(DialogAction.NEGATIVE); // Just open
        click(DialogAction.POSITIVE); // the board reminder
        assertEquals(Activity.RESULT_OK, shadowOf(examples).getResultCode());
        assertEquals("Dout1 = On", program().get(1));
        assertFalse(program().contains("~old"));
    }

    @Test
    public void codingGuideShowsItsPage() {
        LogicActivity home = home(new ArrayList<String>());
        shadowOf(home).clickMenuItem(R.id.action_coding_guide);
        CodingGuideActivity guide = next(home, CodingGuideActivity.class);
        assertEquals("file:///android_asset/coding_guide.html",
                shadowOf((WebView) guide.findViewById(R.id.mWebView)).getLastLoadedUrl());
    }

    @Test
    public void tapALineToEditOrDeleteIt() {
        // Each line kind gets its own dialog: a value box, a note box, a radio group of values,
        // and for End If only Delete is used.
        LogicActivity home = home(new ArrayList<String>(), "Value1 = 5", "~note", "Data_Write_Enable = On", "End If");
        ListView lines = home.findViewById(R.id.list_view_logic);

        lines.performItemClick(null, 0, 0);
        ((EditText) dialog().getCustomView().findViewById(R.id.edit_text_value_user)).setText("7");
        click(DialogAction.POSITIVE);
        lines.performItemClick(null, 1, 0);
        ((EditText) dialog().getCustomView().findViewById(R.id.editTextNote)).setText("changed");
        click(DialogAction.POSITIVE);
        lines.performItemClick(null, 2, 0);
        RadioGroup radios = dialog().getCustomView().findViewById(R.id.radio_group_value);
        ((RadioButton) radios.getChildAt(1)).setChecked(true);
        click(DialogAction.POSITIVE);
        lines.performItemClick(null, 3, 0);
        click(DialogAction.NEUTRAL); // Delete

        assertEquals(Arrays.asList("Value1 = 7", "~changed", "Data_Write_Enable = Off"), program());
    }

    @Test
    public void tappingAnotherFileInTheDataFilePickerChoosesIt() throws Exception {
        new FileWriter(new File(FileUtils.getHomeDir(), "a.csv")).close();
        new FileWriter(new File(FileUtils.getHomeDir(), "b.csv")).close();
        LogicActivity home = home(new ArrayList<String>(), "Data_File = old");
        ((ListView) home.findViewById(R.id.list_view_logic)).performItemClick(null, 0, 0);
        ListView files = dialog().getCustomView().findViewById(R.id.lvListFiles);
        files.performItemClick(null, 0, 0);
        // The second tap wins, and the stored line drops the .csv extension, giving Data_File = b.
        files.performItemClick(null, 1, 1);
        click(DialogAction.POSITIVE);
        assertEquals(Arrays.asList("Data_File = b"), program());
    }

    @Test
    public void pasteFromTheClipboardAndTakeItBack() {
        LogicActivity home = home(Arrays.asList("Dout1 = On"), "Goto = 1");
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("program", "dout1 = on\nnot a command\nlcd_update"));
        shadowOf(home).clickMenuItem(R.id.action_paste_clipboard);
        // The picker lists 2 rows, so the non-command line is dropped.
        assertEquals(2, ((ListView) dialog().getCustomView().findViewById(R.id.lvListPasteLogic)).getAdapter().getCount());
        click(DialogAction.POSITIVE);
        // The pasted lines are appended with their canonical spelling, for example lcd_update
        // becomes LCD_Update.
        assertEquals(Arrays.asList("Goto = 1", "Dout1 = On", "LCD_Update"), program());

        // With a pasted line chosen, Undo drops the choice too, so the next paste goes at the end.
        ListView lines = home.findViewById(R.id.list_view_logic);
        // Row 2 is one of the pasted lines.
        lines.getOnItemLongClickListener().onItemLongClick(lines, null, 2, 0);
        shadowOf(home).clickMenuItem(R.id.action_undo_paste);
        // Undo removes both pasted lines together.
        assertEquals(Arrays.asList("Goto = 1"), program());
        shadowOf(home).clickMenuItem(R.id.action_paste_clipboard);
        click(DialogAction.POSITIVE);
        assertEquals(Arrays.asList("Goto = 1", "Dout1 = On", "LCD_Update"), program());
    }

    @Test
    public void saveOpenAndDeleteProjectFiles() throws Exception {
        LogicActivity home = home(new ArrayList<String>(), "Dout1 = On", "Goto = 1");
        // Saving under the name blink writes blink.txt in the home directory.
        shadowOf(home).clickMenuItem(R.id.action_save_project);
        ((EditText) dialog().getCustomView().findViewById(R.id.edit_text_file_name)).setText("blink");
        click(DialogAction.POSITIVE);
        File saved = new File(FileUtils.getHomeDir(), "blink.txt");
        assertTrue(saved.exists());

        FileWriter other = new FileWriter(new File(FileUtils.getHomeDir(), "other.txt"));
        other.write("vibrate = on\n");
        other.close();
        shadowOf(home).clickMenuItem(R.id.action_open_project);
        ListView files = dialog().getCustomView().findViewById(R.id.lvListFiles);
        // blink.txt sits at row 0 and other.txt at row 1, as the opened program and project name
        // show.
        assertEquals(2, files.getAdapter().getCount());
        files.performItemClick(null, 1, 1);
        click(DialogAction.POSITIVE);
        assertEquals(Arrays.asList("Vibrate = On"), program());
        // Opening a file also stores its name, extension included, as the project name.
        assertEquals("other.txt", new LogicData(context).getProjectName());

        shadowOf(home).clickMenuItem(R.id.action_open_project);
        ((ListView) dialog().getCustomView().findViewById(R.id.lvListFiles)).performItemClick(null, 0, 0);
        click(DialogAction.POSITIVE);
        assertEquals(Arrays.asList("Dout1 = On", "Goto = 1"), program());

        shadowOf(home).clickMenuItem(R.id.action_delete_projects);
        ((ListView) dialog().getCustomView().findViewById(R.id.lvListFiles)).performItemClick(null, 0, 0);
        click(DialogAction.POSITIVE);
        // The second POSITIVE confirms; only the chosen file, blink.txt, is removed.
        click(DialogAction.POSITIVE); // confirm
        assertFalse(saved.exists());
        assertTrue(new File(FileUtils.getHomeDir(), "other.txt").exists());
    }

    @Test
    public void checkListsMissingCommandsWithTheirHelpPages() {
        LogicActivity home = home(Arrays.asList("LCD_Show_Text = Hi"), "LCD_Show_Text = Hi");
        shadowOf(home).clickMenuItem(R.id.action_check_commands);
        ListView missing = dialog().getCustomView().findViewById(R.id.lvListMissingLogic);
        // For the one-line program the check lists 2 missing entries, and tapping row 1 loads
        // missing_logic_04.html.
        assertEquals(2, missing.getAdapter().getCount());
        missing.performItemClick(null, 1, 1);
        WebView page = dialog().getCustomView().findViewById(R.id.mWebView);
        assertEquals("file:///android_asset/missing_logic_04.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void checkUnderAFreshTemporaryLoginCountsEveryLine() {
        // includeDisabled is static, so it is reset here to the value a new process starts with.
        LogicUtils.includeDisabled = false; // as in a new process
        AppSettings.putEncryptedBoolean(context, "IS_TEMPORARY_LOGIN_RUN", true);
        LogicActivity home = home(new ArrayList<String>(), "If Value1 = 1", "Value2 = 1");
        shadowOf(home).clickMenuItem(R.id.action_check_commands);
        ListView missing = dialog().getCustomView().findViewById(R.id.lvListMissingLogic);
        // With nothing paid under a temporary login, each of the 2 lines is listed.
        assertEquals(2, missing.getAdapter().getCount());
    }

    @Test
    public void aTemporaryRunSpendsTheAllowanceAndTheLastOneDisablesRun() {
        AppSettings.putEncryptedBoolean(context, "IS_TEMPORARY_LOGIN_RUN", true);
        // The allowance is 1, so this run uses the last one.
        AppSettings.putEncryptedInt(context, "TEMPORARY_LOGIN_RUN_COUNTER", 1);
        ActivityController<LogicActivity> home = Robolectric.buildActivity(LogicActivity.class).setup();
        shadowOf(home.get()).clickMenuItem(R.id.action_run_logic);
        assertEquals(MainActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming brings the home screen back as it would after the run screen, and
        // the idle runs the work this posts.
        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The counter drops from 1 to 0, and with none left the Run item is disabled.
        assertEquals(0, AppSettings.getEncryptedInt(context, "TEMPORARY_LOGIN_RUN_COUNTER", -1));
        Menu menu = ((Toolbar) home.get().findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.action_run_logic).isEnabled());
    }

    @Test
    public void logoutEndsTheServerSession() throws Exception {
        AuthTestSupport.server();
        SigninActivity signin = AuthTestSupport.passwordLogin("ann", "secret1");
        // The password login ends on LogicActivity, and that intent is used to build the screen
        // whose logout is tapped.
        Intent started = AuthTestSupport.waitForStart(signin, LogicActivity.class).intent;
        String token = AppSettings.getLogicString(context, "TOKEN", "");
        shadowOf(Robolectric.buildActivity(LogicActivity.class, started).setup().get()).clickMenuItem(R.id.action_logout);

        // A cloud/read with the old token is refused.
        AppSettings.putLogicString(context, "TOKEN", token);
        // A one-element array lets the anonymous callback hand the reply to the test; only
        // onSuccess records it, and waitFor stops once it is set.
        final String[] reply = {null};
        RestAPI.readCloud(context, 0, new RestAPI.APIInterface() {
            @Override
            public void onSuccess(Object data) {
                reply[0] = data.toString();
            }

            @Override
            public void onFailure(Object data) {
            }

            @Override
            public void onWarning(Object data) {
            }
        });
        AuthTestSupport.waitFor(() -> reply[0] != null);
        // The refusal arrives through onSuccess as a JSON reply whose status is 401.
        assertEquals(401, new JSONObject(reply[0]).getInt("status"));
    }

    @Test
    public void aboutShowsTheBuildVersion() {
        LogicActivity home = home(new ArrayList<String>());
        shadowOf(home).clickMenuItem(R.id.action_about);
        View content = dialog().getCustomView();
        // The about dialog's first child is the TextView holding the build version.
        String text = ((TextView) ((android.view.ViewGroup) content).getChildAt(0)).getText().toString();
        assertTrue(text, text.startsWith("Build Version: "));
    }
}
