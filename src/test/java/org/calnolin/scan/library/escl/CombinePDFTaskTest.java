/*
 * Builds small PDFs whose page widths serve as labels, runs CombinePDFTask on them and reads the
 * widths back to check page order. combine() starts the task and pumps the main looper until one
 * of the two callbacks fires, turning a failure into null. pdf() and widths() are the only contact
 * with PDFBox, on either side of the task.
 */
package org.calnolin.scan.library.escl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CombinePDFTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Pages are told apart by their widths. */
    @Test
    public void pagesAreJoinedInOrderOrInterleavedForManualDuplex() throws Exception {
        final File[] files = {pdf("a.pdf", 1), pdf("b.pdf", 2, 3)};
        // Plain joining keeps file order, then page order: a's 1, then b's 2 and 3.
        assertEquals(Arrays.asList(1f, 2f, 3f), widths(combine(files, false)));

        // Fronts 1 and 3; the backs come out of the feeder last page first: 4 then 2.
        final File[] sides = {pdf("front.pdf", 1, 3), pdf("back.pdf", 4, 2)};
        // Interleaving takes front 1, back 2 (the last back page), front 3, then back 4.
        assertEquals(Arrays.asList(1f, 2f, 3f, 4f), widths(combine(sides, true)));

        // Sides with different page counts cannot be paired.
        assertNull(combine(new File[]{pdf("front2.pdf", 1, 3), pdf("back2.pdf", 2)}, true));
    }

    private File combine(File[] files, boolean manualDuplex) throws InterruptedException {
        // One folder per mode and file count, for example scansfalse2 for the first call; mkdirs
        // leaves an existing folder as it is.
        final File scanFolder = new File(folder.getRoot(), "scans" + manualDuplex + files.length);
        scanFolder.mkdirs();
        // Null means still running, a File means success, and the string "failed" marks
        // onCombineFailed.
        final AtomicReference<Object> outcome = new AtomicReference<>();
        new CombinePDFTask(scanFolder, files, manualDuplex, new CombinePDFCallback() {
            @Override
            public void onCombineFinished(File resultFile) {
                outcome.set(resultFile);
            }

            @Override
            public void onCombineFailed() {
                outcome.set("failed");
            }
        }).execute();
        final long end = System.currentTimeMillis() + 10000;
        // Sleeps and idles the main looper in turns so callbacks posted to it can run; the test
        // fails after 10 s without an outcome.
        while (outcome.get() == null) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("combining did not end");
            }
        }
        // A failure comes back as null, which the check on sides with unequal page counts relies
        // on.
        return outcome.get() instanceof File ? (File) outcome.get() : null;
    }

    private File pdf(String name, float... widths) throws IOException {
        final File file = new File(folder.getRoot(), name);
        try (PDDocument document = new PDDocument()) {
            for (float width : widths) {
                // Every page is 10 points tall; only the width varies and carries the label.
                document.addPage(new PDPage(new PDRectangle(width, 10)));
            }
            document.save(file);
        }
        return file;
    }

    private static List<Float> widths(File file) throws IOException {
        final List<Float> widths = new ArrayList<>();
        try (PDDocument document = PDDocument.load(file)) {
            for (PDPage page : document.getPages()) {
                widths.add(page.getMediaBox().getWidth());
            }
        }
        return widths;
    }
}
