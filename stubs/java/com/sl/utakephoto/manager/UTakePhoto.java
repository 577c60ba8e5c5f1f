// Stand-in for the uTakePhoto photo picker: it plays a device's photo album, which is the app's folder getExternalFilesDir(DIRECTORY_PICTURES).
package com.sl.utakephoto.manager;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.sl.utakephoto.exception.TakeException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * UTakePhoto.with(activity).openAlbum().build(result): "picks" the newest image in the album
 * folder and answers on the main looper, as the real picker does after its own screen closes.
 * An empty album answers takeCancel, as if the user backed out.
 */
public class UTakePhoto {

    private Activity activity;

    private UTakePhoto(Activity activity) {
        this.activity = activity;
    }

    public static UTakePhoto with(Activity activity) {
        return new UTakePhoto(activity);
    }

    public UTakePhoto openAlbum() {
        return this;
    }

    public void build(final ITakePhotoResult result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                File album = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (album == null) {
                    result.takeFailure(new TakeException("album not available"));
                    return;
                }
                File newest = null;
                File[] files = album.listFiles();
                if (files != null) {
                    for (File file : files) {
                        String name = file.getName().toLowerCase();
                        // Only names ending in .jpg, .jpeg or .png count, in any letter case,
                        // while a device album also offers other image files such as .gif or
                        // .webp.
                        boolean image = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
                        if (file.isFile() && image && (newest == null || file.lastModified() > newest.lastModified())) {
                            newest = file;
                        }
                    }
                }
                if (newest == null) {
                    result.takeCancel();
                } else {
                    List<Uri> list = new ArrayList<>();
                    list.add(Uri.fromFile(newest));
                    result.takeSuccess(list);
                }
            }
        });
    }
}
