/*
 * Opens a compose-screen attachment in an external viewer after the base listener's click-delay
 * handling. An attachment with the cisco scheme is resolved to a local file through the content
 * storage, offered through a chooser and kept, and the stored file is deleted if that fails. Any
 * other URI goes to the chooser directly, with a MIME type guessed from its extension.
 */
package com.cisco.bce.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.model.Attachment;
import com.cisco.bce.ui.touch.ClickDelayListener;
import com.cisco.bce.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.lang.exception.ExceptionUtils;

class AttachmentClickListener extends ClickDelayListener {

    final ComposeFragment fragment;
    final Attachment attachment;

    AttachmentClickListener(ComposeFragment fragment, Handler handler, Attachment attachment) {
        super(handler);
        this.fragment = fragment;
        this.attachment = attachment;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Uri uri = Uri.parse(attachment.getUri());
        if (uri.getScheme().equals("cisco")) {
            final ContentStorage contentStorage = (ContentStorage) ApplicationContext.getStorage(ControllerType.STORAGE);
            boolean opened = false;
            try {
                File file = contentStorage.getFile(uri);
                Uri fileUri = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.setDataAndType(
                        fileUri,
                        FileUtils.getMimeType(FileUtils.getFileExtension(file))
                );
                fragment.startActivity(
                        Intent.createChooser(
                                intent,
                                fragment.getString(R.string.title_choose_viewer)
                        )
                );
                // keepFile runs only after startActivity has returned, so a file is marked kept
                // only once the chooser was started; setting opened next stops the finally block
                // from deleting it.
                contentStorage.keepFile(file);
                opened = true;
            } catch (IOException e) {
                // An I/O failure is logged with its full stack trace, and opened stays false, so
                // the finally block deletes the stored content.
                ApplicationContext.getAppComponent().onMessage(ComposeFragment.class.getName() + ".prepareAttachmentHolder: " + ExceptionUtils.getFullStackTrace(e));
            } catch (ActivityNotFoundException e) {
                // When no activity can show the chooser, the user sees a short toast and the
                // content is still deleted in finally.
                Toast.makeText(fragment.getActivity(), R.string.msg_system_app_not_found, Toast.LENGTH_SHORT).show();
            } finally {
                // the stored content is released unless a viewer was offered for it
                if (!opened) {
                    try {
                        contentStorage.deleteFile(uri);
                    } catch (FileNotFoundException e) {
                        ApplicationContext.getAppComponent().onMessage(ComposeFragment.class.getName() + ".prepareAttachmentHolder: " + ExceptionUtils.getFullStackTrace(e));
                    }
                }
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The extension is taken from the URI text; for an unknown extension
            // getMimeTypeFromExtension gives null, which setDataAndType accepts as the type.
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            intent.setDataAndType(uri, mimetype);
            // Unlike the storage branch, this starts the chooser through the activity and does not
            // add the clear-when-task-reset flag.
            fragment.getActivity().startActivity(Intent.createChooser(intent, fragment.getString(R.string.title_choose_viewer)));
        }
    }

}
