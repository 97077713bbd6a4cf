package com.daltaro.imaging;

import android.graphics.Bitmap;
import android.net.Uri;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.daltaro.AppToolkit;
import com.daltaro.VictoriousHelper;
import com.evlalio.util.IO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Stores and looks up the image file representing
 * that app's logged in user.
 */
public class AvatarUtils {

    /** Uri for the file holding the avatar, if we have one */
    private static Uri avatarUri = null;

    /** Get the uri to the avatar for the app's user, or "null" if
     * we don't have one.
     * @return the avatar uri, or "null" if we don't have one
     */
    public static Uri getAvatarUri() {
        // Caches the URI only after the file has been seen to exist; returns null otherwise.
        Uri toReturn = null;

        if (avatarUri != null) {
            toReturn = avatarUri;
        } else if (hasAvatar()) {
            /** The avatar file exists, so remember its uri
             */
            avatarUri = Uri.fromFile(new File(AppToolkit.getInstance().getContext().getFilesDir(), "avatar.png"));
            toReturn = avatarUri;
        }

        return toReturn;

    }

    /** Load the avatar from the given uri. The loaded bitmap is
     * saved to disk by AvatarBitmapProcessor.
     * @param photoUri the avatar uri
     */
    public static void cacheAvatar(Uri photoUri) {
        // Checked before loading, because the processor overwrites the file while the image loads.
        boolean hadAvatar = hasAvatar();

        /* Create DisplayImageOptions instance */
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .preProcessor(new AvatarBitmapProcessor())
                .build();

        /* Load image, decode it to Bitmap and return Bitmap to callback */
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(photoUri.toString(), options, null);
        /** Pass the stored avatar uri to the loader's memory and disk caches
         */
        if (hadAvatar) {
            // Removes the old avatar URI from the loader's memory and disk caches so stale images
            // are not shown.
            com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(getAvatarUri().toString(),
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache());
            com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(getAvatarUri().toString(),
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache());
        }

    }

    /** Clear local avatar data
     */
    public static void deleteAvatar() {
        // remove the file
        File avatar = new File(AppToolkit.getInstance().getContext().getFilesDir(), "avatar.png");
        if (avatar != null) {
            // Only the file and the cached URI are cleared; the loader's caches keep their copies.
            avatar.delete();
        }

        // remove from memory
        avatarUri = null;
    }

    /** Write the given bitmap to disk as a PNG file
     * @param toSave a bitmap to store on disk
     */
    static void saveAvatar(Bitmap toSave) {
        // Null bitmaps are ignored; the previous file stays as it was.
        if (toSave != null) {
            File avatar = new File(AppToolkit.getInstance().getContext().getFilesDir(), "avatar.png");
            FileOutputStream fos = null;

            try {
              fos = new FileOutputStream(avatar);
              // PNG ignores the quality value of 100.
              toSave.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (FileNotFoundException fileNotFound) {
                VictoriousHelper.logRequestError(fileNotFound);
            } finally {
                // The stream is closed in finally, whether or not the write worked.
                IO.close(fos);
            }
        }
    }

    /** Returns true if we have a profile image of the user cached to disk
     * @return true if we have a profile image of the user cached to disk, false if not
     */
    public static boolean hasAvatar() {
        boolean hasAvatar = false;

        // A cached URI counts as present even if the file was removed outside deleteAvatar.
        if (avatarUri != null) {
            hasAvatar = true;
        } else {
           File avatar = new File(AppToolkit.getInstance().getContext().getFilesDir(), "avatar.png");
           hasAvatar = avatar != null ? (avatar.exists()) : false;
        }

        return hasAvatar;
    }
}
