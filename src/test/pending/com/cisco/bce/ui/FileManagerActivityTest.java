package com.cisco.bce.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.cisco.bce.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FileManagerActivity open(FileManagerMode mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class)
                .putExtra(FileManagerMode.class.getName(), mode)
                .putExtra("targetDir", folder.getRoot().getAbsolutePath())
                .putExtra("targetFile", "report.pdf")
                .putExtra("dataUri", "cisco://attachments/1");
        return Robolectric.buildActivity(FileManagerActivity.class, intent).setup().get();
    }

    private static void click(FileManagerActivity screen, String name) {
        ListView list = screen.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (((File) list.getItemAtPosition(i)).getName().equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void picksAFileInASubfolderAndSavesIntoTheFolderShown() throws Exception {
        File docs = folder.newFolder("docs");
        new FileOutputStream(new File(docs, "plan.txt")).close();

        FileManagerActivity picker = open(FileManagerMode.PICK);
        click(picker, "docs");
        click(picker, "plan.txt");
        ShadowActivity picked = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, picked.getResultCode());
        assertEquals(new File(docs, "plan.txt").getAbsolutePath(), picked.getResultIntent().getStringExtra("file_path"));

        FileManagerActivity saver = open(FileManagerMode.SAVE);
        click(saver, "docs");
        shadowOf(saver).clickMenuItem(R.id.save_attach);
        Intent result = shadowOf(saver).getResultIntent();
        assertEquals(docs.getAbsolutePath(), result.getStringExtra("targetDir"));
        assertEquals("report.pdf", result.getStringExtra("targetFile"));
        assertEquals("cisco://attachments/1", result.getStringExtra("dataUri"));
    }
}
