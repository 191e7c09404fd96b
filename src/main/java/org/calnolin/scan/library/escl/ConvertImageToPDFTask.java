/*
 * Converts each image in a ScanResult into its own single-page PDF, sized from the image's pixel
 * dimensions and the scan resolution. It then swaps the result's image paths for the PDF paths and
 * deletes the images. execute does the work on a single-thread executor, then on the main looper
 * calls onCancelled or onPostExecute depending on the cancel flag. Those in turn call the matching
 * callback method. Cancelling deletes any PDFs made so far and leaves the ScanResult's paths
 * unchanged.
 */
package org.calnolin.scan.library.escl;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDDeviceGray;
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.calnolin.scan.library.shared.models.ScanSettings;
import org.calnolin.scan.library.shared.models.common.CommonColorModes;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;
import org.calnolin.scan.library.shared.support.ScanResult;

import timber.log.Timber;

public class ConvertImageToPDFTask {

    private ScanSettings mScanSettings;

    /**
     * Checked before each image, after conversion, and on the main thread to choose which callback
     * runs.
     */
    private boolean isCancelled;

    private ConvertImageToPDFCallback mCallback;

    ConvertImageToPDFTask(ScanSettings scanSettings, ConvertImageToPDFCallback callback) {
        mScanSettings = scanSettings;
        mCallback = callback;
    }

    public void setCancelled(boolean cancelled) {
        isCancelled = cancelled;
    }

    /**
     * Only the first ScanResult is used, and it is changed in place. An IOException is logged and
     * swallowed, so onPostExecute still reports finished. PDFs saved before the failure stay on
     * disk while the paths still point at the images.
     */
    protected Void doInBackground(ScanResult... scanResult) {
        try {
            ScanResult oldScanResult = scanResult[0];
            List<File> pdfFiles = convertImageToPDF(oldScanResult);
            if (isCancelled) {
                for (File file : pdfFiles) {
                    file.delete();
                }
                return null;
            }
            // The original images are deleted only after every PDF has been saved.
            for (File file : oldScanResult.getPaths()) {
                file.delete();
            }
            // Clearing and refilling keeps the same list object, with one PDF per image in the
            // original order.
            oldScanResult.getPaths().clear();
            for (File file : pdfFiles) {
                oldScanResult.getPaths().add(file);
            }
            oldScanResult.setType(DocumentFormat.PDF);
        } catch (IOException e) {
            Timber.e("ConvertImageToPDFTask.doInBackground IOException : " + e.getMessage());
        }
        return null;
    }

    private List<File> convertImageToPDF(ScanResult scanResult) throws IOException {
        List<File> list = new ArrayList<>();
        for (int i = 0; i < scanResult.getPaths().size(); i++) {
            if (isCancelled) {
                break;
            }
            PDDocument document = new PDDocument();
            PDRectangle rectangle = getRectangle(scanResult.getPaths().get(i));
            PDPage page = new PDPage(rectangle);
            document.addPage(page);
            PDImageXObject image = PDImageXObject.createFromFile(String.valueOf(scanResult.getPaths().get(i)), document);
            List<CommonColorModes> modes = Arrays.asList(CommonColorModes.BlackAndWhite1, CommonColorModes.Grayscale4, CommonColorModes.Grayscale8, CommonColorModes.Grayscale16);
            // Gray is used for BlackAndWhite1 and Grayscale4/8/16. RGB is used for every other
            // mode, including a null mode.
            boolean isBlackAndWhiteMode = mScanSettings.getScanColorMode().getColorMode() != null && modes.contains(mScanSettings.getScanColorMode().getColorMode());
            image.setColorSpace(isBlackAndWhiteMode ? PDDeviceGray.INSTANCE : PDDeviceRGB.INSTANCE);
            PDPageContentStream contentStream = new PDPageContentStream(document, page);
            // The image is stretched from the origin to fill the whole page.
            contentStream.drawImage(image, 0f, 0f, rectangle.getWidth(), rectangle.getHeight());
            contentStream.close();
            String pdfFilePath = convertFilePathToPDF(String.valueOf(scanResult.getPaths().get(i)));
            document.save(pdfFilePath);
            document.close();
            File pdfFile = new File(pdfFilePath);
            // The PDF gets the image's modification time, so it sorts the same way as its source.
            pdfFile.setLastModified(scanResult.getPaths().get(i).lastModified());
            list.add(pdfFile);
        }
        return list;
    }

    // Replaces the last extension of the path with ".pdf"
    private String convertFilePathToPDF(String dealString) {
        // Splits at the last dot that has no further dots after it. So "a.b.png" becomes
        // "a.b.pdf", and a path with no dot just gets ".pdf" appended.
        return dealString.split("\\.(?=[^\\.]+$)")[0] + ".pdf";
    }


    private PDRectangle getRectangle(File scanResultFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the dimensions are read and no pixel memory is
        // allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(scanResultFile.getPath(), options);
        // Points equal pixels divided by dpi, times 72. For example, 2550 pixels wide at an X
        // resolution of 300 gives 612 points. Height uses the Y resolution.
        return new PDRectangle(options.outWidth / (float) mScanSettings.getResolution().getX() * 72, options.outHeight / (float) mScanSettings.getResolution().getY() * 72);
    }

    /**
     * The argument is ignored, and only the callback is notified.
     */
    protected void onPostExecute(Void aVoid) {
        if (mCallback != null) {
            mCallback.onConvertFinished();
        } else {
            Timber.e("onPostExecute mCallback is null");
        }
    }

    protected void onCancelled() {
        if (mCallback != null) {
            mCallback.onConvertCanceled();
        } else {
            Timber.e("onCancelled mCallback is null");
        }
    }

    public void execute(final ScanResult... scanResult) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doInBackground(scanResult);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is read after the background work has ended, and that decides
                        // whether cancel or finish is reported.
                        if (isCancelled) {
                            onCancelled();
                        } else {
                            onPostExecute(null);
                        }
                    }
                });
            }
        });
        // shutdown still lets the submitted task run to completion.
        executor.shutdown();
    }
}
