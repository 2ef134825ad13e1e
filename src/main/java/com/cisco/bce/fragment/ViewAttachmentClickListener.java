/*
 * Opens one attachment in an outside viewer. It resolves the attachment's stored URI to a local
 * file through ContentStorage, builds an ACTION_VIEW intent typed by the MIME type of the file's
 * extension, and shows a chooser. The temporary file is kept only after the chooser has started;
 * after an I/O failure, or when no activity can handle the intent, it is deleted again, and the
 * missing-app case also shows a toast.
 */
package com.cisco.bce.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.model.Attachment;
import com.cisco.bce.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

class ViewAttachmentClickListener implements View.OnClickListener {
    final ReadMessageFragment owner;
    final Attachment attachment;

    ViewAttachmentClickListener(ReadMessageFragment owner, Attachment attachment) {
        this.owner = owner;
        this.attachment = attachment;
    }

    @Override
    public void onClick(View v) {
        Uri recreatedFile = Uri.parse(attachment.getUri());
        ContentStorage storage = (ContentStorage) ApplicationContext.getStorage(ControllerType.STORAGE);
        // the temporary copy is kept only once it has been handed to a viewer
        boolean handedOver = false;

        try {
            File f = storage.getFile(recreatedFile);
            Uri uri = Uri.fromFile(f);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            // The extension is lowercased before the lookup, so report.PDF is looked up as pdf.
            String fileExt = FileUtils.getFileExtension(f).toLowerCase();
            String mime = FileUtils.getMimeType(fileExt);

            intent.setDataAndType(uri, mime);
            // createChooser makes the user pick a viewer each time instead of going to a default
            // app.
            owner.startActivity(Intent.createChooser(intent, 
                    owner.getString(R.string.title_choose_viewer)));
            // Reached only if startActivity returned without throwing; a throw skips both this
            // line and the flag below.
            storage.keepFile(f);
            handedOver = true;
        } catch (IOException e) {
            // nothing to show; the temporary copy is removed below
        } catch (ActivityNotFoundException e) {
            Toast.makeText(owner.getActivity(), R.string.msg_system_app_not_found,
                    Toast.LENGTH_SHORT).show();
        } finally {
            if (!handedOver) {
                try {
                    // A FileNotFoundException here is ignored, since a file that is already gone
                    // needs no cleanup.
                    storage.deleteFile(recreatedFile);
                } catch (FileNotFoundException e) { }
            }
        }
    }
}
