/*
 * Tests the copy-extraction screen reached from the home video-tools grid. openFromTools signs in
 * with memberType "1", taps grid position 1 and starts the activity that tap requested. Pages are
 * found by exact fragment class, and pickFirst completes a file pick by starting the requested
 * picker and tapping its first row. The cases cover link extraction, with history in DataCache
 * under LINK_DATA capped by max_history, plus size and parse failures and the loading dialog's
 * lifetime. They also cover video and text-file extraction, with video history under
 * audioLinkData, and sending text or a sample to the home text box.
 */
package com.my.peiyinapp.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.my.peiyinapp.AppTest;
import com.my.peiyinapp.R;
import com.my.peiyinapp.common.utils.StoragePaths;
import com.my.peiyinapp.dialog.PromptDialog;
import com.my.peiyinapp.ui.fragment.ExtractCopyLinkFragment;
import com.my.peiyinapp.ui.fragment.ExtractCopyTxtFragment;
import com.my.peiyinapp.ui.fragment.ExtractCopyVideoFragment;
import com.my.peiyinapp.ui.fragment.TextSamplesTabFragment;
import com.my.peiyinapp.ui.main.HomeActivity;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import common.utils.cache.DataCache;

public class ExtractCopyActivityTest extends AppTest {
    private static final String LINK = "https://v.example.com/share/demo";
    /**
     * SPOKEN is the transcript every successful link or video extraction here must produce.
     */
    private static final String SPOKEN = "大家好，欢迎来到今天的节目，今天我们来聊一聊如何做出好听的配音。";
    private HomeActivity home;
    private ExtractCopyActivity extract;

    /** Home → 工具 → 文案提取, as a member (set by the test itself). */
    private void openFromTools() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        com.google.gson.JsonObject member = new com.google.gson.JsonObject();
        member.addProperty("memberType", "1");
        signIn(member);
        home = start(HomeActivity.class);
        android.widget.GridView videoTools = home.findViewById(R.id.video_grid);
        videoTools.performItemClick(null, 1, 1);
        extract = start(ExtractCopyActivity.class, shadowOf(home).getNextStartedActivity());
    }

    private View page(Class<? extends Fragment> type) {
        return fragment(type).getView();
    }

    private Fragment fragment(Class<? extends Fragment> type) {
        for (Fragment fragment : extract.getSupportFragmentManager().getFragments()) {
            // Compares classes exactly, so subclasses are skipped and the first fragment of that
            // class wins.
            if (fragment.getClass() == type) {
                return fragment;
            }
        }
        throw new AssertionError(type.getName());
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void click(View page, int id) {
        page.findViewById(id).performClick();
        idle();
    }

    /** Starts the activity the page just asked for and taps its first row. */
    private void pickFirst() {
        Intent picker = shadowOf(extract).getNextStartedActivity();
        // Picks the class to start from the intent's class name. Both choices are typed as
        // TextWordActivity, so AddMediaActivity must extend it.
        Class<? extends TextWordActivity> type = picker.getComponent().getClassName().endsWith("AddMediaActivity")
                ? AddMediaActivity.class : TextWordActivity.class;
        TextWordActivity activity = start(type, picker);
        // Takes the first child of the content view as the list, so the picker's list must be its
        // layout root.
        ListView list = (ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 0, 0);
        idle();
    }

    private String homeText() {
        return ((EditText) home.findViewById(R.id.m_input_et)).getText().toString();
    }

    @Test
    public void aLinkIsResolvedDownloadedTranscribedAndKept() throws Exception {
        openFromTools();
        View link = page(ExtractCopyLinkFragment.class);
        click(link, R.id.m_extract_tv);
        // An empty link field only raises a paste-the-link toast.
        assertEquals("请粘贴视频分享链接", ShadowToast.getTextOfLatestToast());

        ((EditText) link.findViewById(R.id.m_link_et)).setText(LINK);
        click(link, R.id.m_extract_tv);
        waitFor(() -> text(link, R.id.m_result_et).length() > 0);
        assertEquals(SPOKEN, text(link, R.id.m_result_et));
        // A success also leaves extract.mp4 behind, sets RemoveCopyExtraction to 1 and records the
        // link in LINK_DATA.
        assertTrue(new File(StoragePaths.getDir() + "extract.mp4").length() > 0);
        assertEquals(1, DataCache.get(extract, "RemoveCopyExtraction", 0));
        JSONArray history = new JSONArray((String) DataCache.get(extract, "LINK_DATA", "[]"));
        assertEquals(LINK, history.getJSONObject(0).getString("link"));

        // the same link again comes from the history, without the server
        server.stop();
        // With the result cleared and the server down, extracting again must still yield SPOKEN.
        click(link, R.id.m_clear_txt_ll);
        click(link, R.id.m_extract_tv);
        assertEquals(SPOKEN, text(link, R.id.m_result_et));
    }

    @Test
    public void linkLimitsHistoryAndSignInAreEnforced() throws Exception {
        openFromTools();
        View link = page(ExtractCopyLinkFragment.class);
        // With max_history 2 and entries a and b stored, adding the new link gives [a, b, new],
        // trimmed to [b, new]. So two entries remain, with b first.
        DataCache.put(extract, "max_history", 2);
        DataCache.put(extract, "LINK_DATA", "[{\"link\":\"a\",\"content\":\"A\"},{\"link\":\"b\",\"content\":\"B\"}]");
        ((EditText) link.findViewById(R.id.m_link_et)).setText(LINK);
        click(link, R.id.m_extract_tv);
        waitFor(() -> text(link, R.id.m_result_et).length() > 0);
        JSONArray history = new JSONArray((String) DataCache.get(extract, "LINK_DATA", "[]"));
        assertEquals(2, history.length());
        assertEquals("b", history.getJSONObject(0).getString("link"));

        DataCache.put(extract, "LINK_DATA", "[]");
        // A 100-byte limit makes the download too large, and the toast reports the limit as 100B.
        DataCache.put(extract, "max_video_size", 100L);
        ((EditText) link.findViewById(R.id.m_link_et)).setText(LINK + " ");
        // The count is taken before the tap, so the wait ends on the new toast rather than an
        // older one.
        int toasts = ShadowToast.shownToastCount();
        click(link, R.id.m_extract_tv);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("视频大小超过100B", ShadowToast.getTextOfLatestToast());
        // the same link, within the limit, is parsed again
        DataCache.remove(extract, "max_video_size");
        click(link, R.id.m_clear_txt_ll);
        click(link, R.id.m_extract_tv);
        waitFor(() -> text(link, R.id.m_result_et).length() > 0);
        assertEquals(SPOKEN, text(link, R.id.m_result_et));

        // Saving a newly built UserManager over the signed-in one makes the next extract tap show
        // a PromptDialog instead of extracting.
        new com.my.peiyinapp.bl.db.UserManager().save(extract);
        click(link, R.id.m_extract_tv);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PromptDialog);
    }

    @Test
    public void aLinkThatFailsToParseSaysSoAndCanBeTriedAgain() throws Exception {
        openFromTools();
        View link = page(ExtractCopyLinkFragment.class);
        ((EditText) link.findViewById(R.id.m_link_et)).setText(LINK + "/gone");
        // Two rounds check that each failure gives exactly one new parse-failure toast and leaves
        // no dialog showing, so a retry behaves like the first try.
        for (int tries = 1; tries <= 2; tries++) {
            int toasts = ShadowToast.shownToastCount();
            click(link, R.id.m_extract_tv);
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("链接解析失败(parse)", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void theLoadingDialogGoesWithItsViewAndServesTheNextOne() throws Exception {
        openFromTools();
        ExtractCopyTxtFragment txt = (ExtractCopyTxtFragment) fragment(ExtractCopyTxtFragment.class);
        // A dialog opened by the txt page is dismissed when that page's view is recreated.
        txt.showDialog("解析中...");
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        remakeView(txt);
        assertFalse(loading.isShowing());

        // Writes a text file under the base path for the picker to list.
        Files.write(new File(StoragePaths.getBasePath(), "稿子.txt").toPath(), "配音稿".getBytes("UTF-8"));
        View page = txt.getView();
        click(page, R.id.m_add_ll);
        pickFirst();
        waitFor(() -> text(page, R.id.m_result_et).length() > 0);
        assertEquals("配音稿", text(page, R.id.m_result_et));
        // the read closes its dialog once it has handed on the text
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a caller that outlives the page gets no dialog
        extract.getSupportFragmentManager().beginTransaction().remove(txt).commitNow();
        txt.showDialog("解析中...");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPickedVideoIsCheckedTranscribedAndKept() throws Exception {
        openFromTools();
        File video = new File(StoragePaths.getBasePath(), "clip.mp4");
        // Copies the demo video into the base path, replacing any earlier copy, so the picker
        // offers it. The page then shows its name and a line starting with 时长.
        Files.copy(new File("stubs/data/files/demo.mp4").toPath(), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        View page = page(ExtractCopyVideoFragment.class);
        click(page, R.id.m_add_ll);
        pickFirst();
        assertEquals("clip.mp4", text(page, R.id.m_name_tv));
        assertTrue(text(page, R.id.m_time_tv).startsWith("时长："));
        waitFor(() -> text(page, R.id.m_result_et).length() > 0);
        assertEquals(SPOKEN, text(page, R.id.m_result_et));
        JSONArray history = new JSONArray((String) DataCache.get(extract, "audioLinkData", "[]"));
        assertEquals(video.getPath(), history.getJSONObject(0).getString("link"));
    }

    @Test
    public void aFullVideoHistoryDropsTheOldestWithItsFile() throws Exception {
        openFromTools();
        // With max_history 1 and one old entry, adding the new video evicts that entry and deletes
        // old.mp4 as well.
        DataCache.put(extract, "max_history", 1);
        File old = new File(StoragePaths.getBasePath(), "old.mp4");
        Files.write(old.toPath(), new byte[]{1});
        DataCache.put(extract, "audioLinkData", "[{\"link\":\"" + old.getPath() + "\",\"content\":\"旧\"}]");
        File video = new File(StoragePaths.getBasePath(), "clip.mp4");
        Files.copy(new File("stubs/data/files/demo.mp4").toPath(), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        View page = page(ExtractCopyVideoFragment.class);
        click(page, R.id.m_add_ll);
        pickFirst();
        waitFor(() -> text(page, R.id.m_result_et).length() > 0);
        JSONArray history = new JSONArray((String) DataCache.get(extract, "audioLinkData", "[]"));
        assertEquals(1, history.length());
        assertEquals(video.getPath(), history.getJSONObject(0).getString("link"));
        assertTrue(!old.exists());
    }

    @Test
    public void aTextFileIsReadIntoTheBox() throws Exception {
        openFromTools();
        // Builds a one-paragraph .docx with Apache POI. Try-with-resources closes the document and
        // the stream before the page reads the file.
        try (XWPFDocument doc = new XWPFDocument(); FileOutputStream out = new FileOutputStream(new File(StoragePaths.getBasePath(), "稿子.docx"))) {
            doc.createParagraph().createRun().setText("这是一份配音稿。");
            doc.write(out);
        }
        View page = page(ExtractCopyTxtFragment.class);
        click(page, R.id.m_add_ll);
        pickFirst();
        assertEquals("稿子.docx", text(page, R.id.m_name_tv));
        // While parsing, the choice row is visible and the loading dialog reads 解析中....
        assertEquals(View.VISIBLE, page.findViewById(R.id.m_choice_ll).getVisibility());
        assertEquals("解析中...", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.m_message_tv)).getText().toString());
        waitFor(() -> text(page, R.id.m_result_et).length() > 0);
        assertEquals("这是一份配音稿。", text(page, R.id.m_result_et));
    }

    @Test
    public void confirmSendsTheTextToTheHomeTextBox() throws Exception {
        openFromTools();
        View page = page(ExtractCopyTxtFragment.class);
        click(page, R.id.m_sure_tv);
        // Confirming with an empty box only toasts 无效文案.
        assertEquals("无效文案", ShadowToast.getTextOfLatestToast());
        StringBuilder longText = new StringBuilder();
        // Appends four-character chunks until past 20010 characters. 5003 chunks give 20012.
        while (longText.length() < 20010) {
            longText.append("配音文案");
        }
        ((EditText) page.findViewById(R.id.m_result_et)).setText(longText);
        click(page, R.id.m_sure_tv);
        // Over 20000 characters, a toast warns, yet home is still started and its box receives
        // exactly the first 20000.
        assertEquals("字数大于20000！", ShadowToast.getTextOfLatestToast());
        Intent toHome = shadowOf(extract).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        // the one home screen comes back to the front, with the text in its box
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK,
                extract.getPackageManager().resolveActivity(toHome, 0).activityInfo.launchMode);
        assertEquals(longText.substring(0, 20000), homeText());
    }

    @Test
    public void aTextSampleGoesToTheHomeTextBox() throws Exception {
        openFromTools();
        View page = page(TextSamplesTabFragment.class);
        ListView list = page.findViewById(R.id.text_samples_list);
        // Samples load after the page opens. Three are listed, and tapping the third row's view
        // sends its text to the home box.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        list.getAdapter().getView(2, null, list).performClick();
        idle();
        assertEquals("从前有座山，山里有座庙，庙里有个老和尚在给小和尚讲故事。", homeText());
    }
}
