/*
 * Fills ImageViews with file previews. JPEG and PNG files get a thumbnail that fits a 70dp square,
 * TIFF files get a generic photo icon, and other files get an icon chosen by extension. Plain File
 * inputs go through Glide with a cache key tied to the file's last-modified time. DocumentFile
 * inputs are decoded through the content resolver and scaled by hand. Both paths first read only
 * the image bounds, then use getScaleFactor to shrink the larger side to the preview size.
 */
package org.calnolin.scan.application.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.documentfile.provider.DocumentFile;

import com.annimon.stream.Stream;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.helpers.imageloader.GlideApp;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;

public class ImageUtils {

    public static void loadPreview(File file, ImageView imageView, Context context) {

        // The order matters. Non-images get a type icon, and TIFF, although counted as an image,
        // is stopped before decoding.
        if (!isImage(file)) {

            imageView.setImageResource(getFileIcon(file));

            return;
        }

        if (FileHelper.getFileExtension(file).equals(DocumentFormat.TIFF.getFileExtension())) {

            imageView.setImageResource(R.drawable.ic_photo_black_100dp);

            return;
        }

        BitmapFactory.Options bitmapOption = ImageUtils.getBitmapSize(file);

        int maxPreviewSize = fromDpToPx(context, 70);

        // Example: 70dp at density 2.0 is 140px. A 4000x3000 image gives scales of 0.035 and about
        // 0.0467. The smaller one wins, so the target is 140x105 and the aspect ratio is kept.
        float scale = ImageUtils.getScaleFactor(maxPreviewSize, bitmapOption.outWidth, bitmapOption.outHeight);

        GlideApp.with(context)
                .load(file)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .signature(new ObjectKey(file.lastModified()))
                .error(R.drawable.ic_photo_black_100dp)
                .fitCenter()
                .override((int) (bitmapOption.outWidth * scale), (int) (bitmapOption.outHeight * scale))
                .into(imageView);
    }

    public static void loadPreviewDF(DocumentFile file, ImageView imageView, Context context) {

        if (!ContentHelper.isImage(file)) {

            imageView.setImageResource(getFileIconDF(file));

            return;
        }

        if (ContentHelper.getFileExtension(file).equals(DocumentFormat.TIFF.getFileExtension())) {

            imageView.setImageResource(R.drawable.ic_photo_black_100dp);

            return;
        }

        // Any failure while reading the size, opening the URI, decoding or scaling falls back to
        // the photo icon. This includes a decode that yields no bitmap, which makes
        // createScaledBitmap throw.
        try {
            BitmapFactory.Options bitmapOption = ContentHelper.getBitmapSize(context, file);

            int maxPreviewSize = fromDpToPx(context, 70);

            float scale = getScaleFactor(maxPreviewSize, bitmapOption.outWidth, bitmapOption.outHeight);

            // The full image is decoded at its original size and only then scaled down to the
            // preview size.
            Bitmap bmp = getBitmapFromUri(file.getUri(),context);

            Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, (int)(bitmapOption.outWidth*scale), (int) (bitmapOption.outHeight*scale), true);

            imageView.setImageBitmap(scaledBmp);
        } catch (Exception e) {
            imageView.setImageResource(R.drawable.ic_photo_black_100dp);
        }
    }

    private static Bitmap getBitmapFromUri(Uri uri, Context context) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor =
                context.getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        // The descriptor is closed once decoding has returned, because the bitmap no longer needs
        // it.
        parcelFileDescriptor.close();
        return image;
    }

    /**
     * Each element must be a File, or the cast throws. The same skip rules and the same signature,
     * transformation and size as loadPreview are used, so a warmed cache entry can serve the later
     * loadPreview call.
     */
    public static void preloadPreview(Object[] objects, Context context) {
        for (Object obj : objects) {
            File file = (File) obj;

            if (!isImage(file)) {
                continue;
            }

            if (FileHelper.getFileExtension(file).equals(DocumentFormat.TIFF.getFileExtension())) continue;

            BitmapFactory.Options bitmapOption = ImageUtils.getBitmapSize(file);

            int maxPreviewSize = fromDpToPx(context, 70);

            float scale = ImageUtils.getScaleFactor(maxPreviewSize, bitmapOption.outWidth, bitmapOption.outHeight);

            GlideApp.with(context)
                    .load(file)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .signature(new ObjectKey(file.lastModified()))
                    .fitCenter()
                    .preload((int) (bitmapOption.outWidth * scale), (int) (bitmapOption.outHeight * scale));
        }
    }

    public static void preloadPreviewDF(Object[] objects, Context context) {
        for (Object obj : objects) {
            // Each element must be a DocumentFile, or the cast throws.
            DocumentFile file = (DocumentFile) obj;

            if (!ContentHelper.isImage(file)) {
                continue;
            }

            BitmapFactory.Options bitmapOption = ContentHelper.getBitmapSize(context,file);

            int maxPreviewSize = fromDpToPx(context, 70);

            float scale = ImageUtils.getScaleFactor(maxPreviewSize, bitmapOption.outWidth, bitmapOption.outHeight);

            File temp = ContentHelper.getFile(context,file);
        }
    }

    private static boolean isImage(File file) {
        String extension = FileHelper.getFileExtension(file);

        // The extension is compared case-sensitively against the lowercased JPEG, PNG and TIFF
        // extensions, so a match needs FileHelper to return the extension in lower case.
        return Stream.of(DocumentFormat.JPEG, DocumentFormat.PNG, DocumentFormat.TIFF).map(documentFormat -> documentFormat.getFileExtension())
                .map(String::toLowerCase)
                .anyMatch(format -> extension.equals(format));
    }

    private static int getFileIcon(File file) {
        String extension = FileHelper.getFileExtension(file);

        // Any of the four text formats gets the text icon. PDF is checked next, and everything
        // else gets the generic icon.
        if (Stream.of(DocumentFormat.TEXT, DocumentFormat.TEXT_ASCII, DocumentFormat.TEXT_ISO, DocumentFormat.TEXT_UTF8).map(documentFormat -> documentFormat.getFileExtension())
                .map(String::toLowerCase)
                .anyMatch(stringContent -> extension.equals(stringContent))) return R.drawable.ic_file_txt;
        if (extension.equals(DocumentFormat.PDF.getFileExtension())) return R.drawable.ic_file_pdf;

        return R.drawable.ic_file_generic;
    }

    private static int getFileIconDF(DocumentFile file) {
        String extension = ContentHelper.getFileExtension(file);

        if (Stream.of(DocumentFormat.TEXT, DocumentFormat.TEXT_ASCII, DocumentFormat.TEXT_ISO, DocumentFormat.TEXT_UTF8).map(documentFormat -> documentFormat.getFileExtension())
                .map(String::toLowerCase)
                .anyMatch(stringContent -> extension.equals(stringContent))) return R.drawable.ic_file_txt;
        if (extension.equals(DocumentFormat.PDF.getFileExtension())) return R.drawable.ic_file_pdf;

        return R.drawable.ic_file_generic;
    }

    private static BitmapFactory.Options getBitmapSize(File file) {
        BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
        // Only the header is read: no pixels are allocated and the returned bitmap is discarded.
        // Only outWidth and outHeight are used afterwards.
        bitmapOption.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bitmapOption);
        return bitmapOption;
    }

    private static float getScaleFactor(int max, int w, int h) {
        float scaleW = (float) max / w;
        float scaleH = (float) max / h;

        // Taking the smaller ratio makes both sides fit within max. Images smaller than max get a
        // ratio above 1 and are enlarged.
        return Math.min(scaleW, scaleH);
    }

    private static int fromDpToPx(Context context, int dp) {
        // Converts using the screen density. For example, 70dp at density 3.0 becomes 210px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics()));
    }
}
