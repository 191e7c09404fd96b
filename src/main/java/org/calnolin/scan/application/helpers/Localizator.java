/*
 * Converts scanner model enum values into display strings for the UI through a set of static
 * overloaded engage methods, one per enum type, so callers pick the right mapping just by the
 * argument type. Each single-value overload resolves a string resource through the given Context
 * and returns an empty string when either the context or the value is null. Constants without an
 * explicit case fall back to the constant's own toString text. The list overload runs every state
 * reason through the private localize method and keeps the list order. No state is kept between
 * calls.
 */
package org.calnolin.scan.application.helpers;

import android.content.Context;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

import org.calnolin.scan.application.R;
import org.calnolin.scan.library.shared.models.ScannerInformation.ContentType;
import org.calnolin.scan.library.shared.models.ScannerInformation.values.ScanSupportedEdge;
import org.calnolin.scan.library.shared.models.ScannerState;
import org.calnolin.scan.library.shared.models.ScannerStatus;
import org.calnolin.scan.library.shared.models.common.CommonColorModes;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;
import org.calnolin.scan.library.shared.models.common.ImageEnhancement.ImageEnhancementType;
import org.calnolin.scan.library.shared.models.common.InputSource;
import org.calnolin.scan.library.shared.models.common.ScanBlankPageDetection;
import org.calnolin.scan.library.shared.models.common.ScanFeedDirection;
import org.calnolin.scan.library.shared.models.common.ScanSides;
import org.calnolin.scan.library.shared.models.common.compression.CompressionType;

public class Localizator {

    /**
     * Maps a scanner state to its label; for example, IDLE resolves R.string.state_idle through
     * context.getString and returns that text in the device's current locale.
     */
    public static String engage(Context context, ScannerState scannerState) {
        // Starting from the empty string means a null context or null state yields "" instead of
        // throwing, so callers can show the result without a null check.
        String val = "";
        if (context != null && scannerState != null) {
            switch (scannerState) {
                case OTHER:
                    val = context.getString(R.string.state_other);
                    break;
                case UNKNOWN:
                    val = context.getString(R.string.state_unknown);
                    break;
                case IDLE:
                    val = context.getString(R.string.state_idle);
                    break;
                case PROCESSING:
                    val = context.getString(R.string.state_processing);
                    break;
                case STOPPED:
                    val = context.getString(R.string.state_stopped);
                    break;
                case TESTING:
                    val = context.getString(R.string.state_testing);
                    break;
                case DOWN:
                    val = context.getString(R.string.state_down);
                    break;
                case AUTHENTICATION_REQUIRED:
                    val = context.getString(R.string.state_authentication_required);
                    break;
                default:
                    // Reached only by constants that have no case above; the enum's toString is
                    // shown, which is the constant name unless the enum overrides it.
                    val = scannerState.toString();
                    break;
            }
        }
        return val;
    }

    /**
     * Localizes a whole list of state reasons, one output string per input element, in the same
     * order; for a list of CoverOpen and MediaJam the result holds the two matching resource
     * texts.
     */
    public static List<String> engage(Context context, List<ScannerStatus.StateReason> stateReasons) {
        if (context != null && stateReasons != null) {
            // An empty list skips the stream and falls through to the fresh empty list below,
            // which gives the same result as mapping nothing.
            if (stateReasons.size() != 0) {
                // Uses the annimon Stream library rather than java.util.stream; a null element
                // inside the list does not throw but becomes "" because localize checks for null
                // itself.
                return Stream.of(stateReasons).map(stateReason -> localize(context, stateReason)).collect(Collectors.toList());
            }
        }
        // Null context, null list and empty list all return a new empty ArrayList, so callers
        // always receive a list and never null.
        return new ArrayList<>();
    }

    /**
     * Private helper for the list overload that maps a single state reason to its label; it
     * follows the same null rule and toString fallback as the public overloads.
     */
    private static String localize(Context context, ScannerStatus.StateReason stateReason) {
        String val = "";
        if (context != null && stateReason != null) {
            switch (stateReason) {
                case Unknown:
                    val = context.getString(R.string.state_reason_unknown);
                    break;
                case AttentionRequired:
                    val = context.getString(R.string.state_reason_required);
                    break;
                case Calibrating:
                    val = context.getString(R.string.state_reason_calibrating);
                    break;
                case CoverClosed:
                    val = context.getString(R.string.state_reason_cover_closed);
                    break;
                case CoverOpen:
                    val = context.getString(R.string.state_reason_cover_open);
                    break;
                case Deactivated:
                    val = context.getString(R.string.state_reason_deactivated);
                    break;
                case DoorOpen:
                    // DoorOpen has no resource lookup here, so its label is the constant's
                    // toString text, the same result the default branch would give.
                    val = stateReason.toString();
                    break;
                case InputTrayEmpty:
                    val = context.getString(R.string.state_reason_input_tray_empty);
                    break;
                case InternalStorageFull:
                    val = context.getString(R.string.state_reason_internal_storage_full);
                    break;
                case LampError:
                    val = context.getString(R.string.state_reason_lamp_error);
                    break;
                case LampWarming:
                    val = context.getString(R.string.state_reason_lamp_warning);
                    break;
                case MediaJam:
                    val = context.getString(R.string.state_reason_media_jam);
                    break;
                case MediaNeeded:
                    val = context.getString(R.string.state_reason_media_needed);
                    break;
                case MultipleFeedError:
                    val = context.getString(R.string.state_reason_multiple_feed_error);
                    break;
                case Other:
                    val = context.getString(R.string.state_reason_other);
                    break;
                case OutputAreaAlmostFull:
                    val = context.getString(R.string.state_reason_output_area_almost_full);
                    break;
                case OutputAreaFull:
                    val = context.getString(R.string.state_reason_output_area_full);
                    break;
                case OutputTrayMissing:
                    val = context.getString(R.string.state_reason_output_tray_missing);
                    break;
                case Paused:
                    val = context.getString(R.string.state_reason_paused);
                    break;
                case Shutdown:
                    val = context.getString(R.string.state_reason_shutdown);
                    break;
                case SpoolAreaFull:
                    val = context.getString(R.string.state_reason_spool_area_full);
                    break;
                case StorageAlmostFull:
                    val = context.getString(R.string.state_reason_storage_almost_full);
                    break;
                case StorageFull:
                    val = context.getString(R.string.state_reason_storage_full);
                    break;
                case Stopping:
                    val = context.getString(R.string.state_reason_stopping);
                    break;
                case StoppedPartly:
                    val = context.getString(R.string.state_reason_stopped_partly);
                    break;
                case TimedOut:
                    val = context.getString(R.string.state_reason_timed_out);
                    break;
                // Constants with no case above fall back to the raw enum text instead of an empty
                // string, so a reason added to the enum still shows something readable.
                default:
                    val = stateReason.toString();
                    break;
            }
        }
        return val;
    }

    /**
     * Maps the automatic document feeder state to its label; for example, JAM resolves
     * R.string.adf_state_jam, and constants without a case show their toString text.
     */
    public static String engage(Context context, ScannerStatus.AdfState adfState) {
        String val = "";
        if (context != null && adfState != null) {
            switch (adfState) {
                case EMPTY:
                    val = context.getString(R.string.adf_state_empty);
                    break;
                case JAM:
                    val = context.getString(R.string.adf_state_jam);
                    break;
                case LOADED:
                    val = context.getString(R.string.adf_state_loaded);
                    break;
                case MISPICK:
                    val = context.getString(R.string.adf_state_mispick);
                    break;
                case PROCESSING:
                    val = context.getString(R.string.adf_state_processing);
                    break;
                case HATCH_OPEN:
                    val = context.getString(R.string.adf_state_hatch_open);
                    break;
                case DUPLEX_PAGE_TOO_SHORT:
                    val = context.getString(R.string.adf_state_duplex_page_too_short);
                    break;
                case DUPLEX_PAGE_TOO_LONG:
                    val = context.getString(R.string.adf_state_duplex_page_too_long);
                    break;
                case MULTIPICK_DETECTED:
                    val = context.getString(R.string.adf_state_multipick_detected);
                    break;
                case INPUT_TRAY_FAILED:
                    val = context.getString(R.string.adf_state_input_tray_failed);
                    break;
                case INPUT_TRAY_OVERLOADED:
                    val = context.getString(R.string.adf_state_input_tray_overloaded);
                    break;
                default:
                    val = adfState.toString();
                    break;
            }
        }
        return val;
    }

    /**
     * Maps the input source to its label; the Adf constant resolves the resource named for the
     * feeder, while Platen and Camera use resources named after themselves.
     */
    public static String engage(Context context, InputSource inputSource) {
        String val = "";
        if (context != null && inputSource != null) {
            switch (inputSource) {
                case Platen:
                    val = context.getString(R.string.input_source_platen);
                    break;
                case Adf:
                    val = context.getString(R.string.input_source_feeder);
                    break;
                case Camera:
                    val = context.getString(R.string.input_source_camera);
                    break;
                default:
                    val = inputSource.toString();
                    break;
            }
        }
        return val;
    }

    /**
     * Maps a colour mode to its label; the number in each constant name is carried into the
     * resource name, so Grayscale8 resolves common_color_mode_grayscale8, while RGB24 and RGBa32
     * resolve the color24 and color_with_alpha32 resources.
     */
    public static String engage(Context context, CommonColorModes commonColorModes) {
        String val = "";
        if (context != null && commonColorModes != null) {
            switch (commonColorModes) {
                case Auto:
                    val = context.getString(R.string.common_color_mode_auto);
                    break;
                case BlackAndWhite1:
                    val = context.getString(R.string.common_color_mode_black_and_white);
                    break;
                case Grayscale4:
                    val = context.getString(R.string.common_color_mode_grayscale4);
                    break;
                case Grayscale8:
                    val = context.getString(R.string.common_color_mode_grayscale8);
                    break;
                case Grayscale16:
                    val = context.getString(R.string.common_color_mode_grayscale16);
                    break;
                case RGB24:
                    val = context.getString(R.string.common_color_mode_color24);
                    break;
                case RGB48:
                    val = context.getString(R.string.common_color_mode_color48);
                    break;
                case RGBa32:
                    val = context.getString(R.string.common_color_mode_color_with_alpha32);
                    break;
                case RGBa64:
                    val = context.getString(R.string.common_color_mode_color_with_alpha64);
                    break;
                case CMYK32:
                    val = context.getString(R.string.common_color_mode_cmyk32);
                    break;
                default:
                    val = commonColorModes.toString();
                    break;
            }
        }
        return val;
    }

    /**
     * Maps an output document format to its label; TEXT_UTF8 resolves the resource named
     * document_format_utf8, without the text prefix the other text variants use.
     */
    public static String engage(Context context, DocumentFormat documentFormat) {
        String val = "";
        if (context != null && documentFormat != null) {
            switch (documentFormat) {
                case AUTO:
                    val = context.getString(R.string.document_format_auto);
                    break;
                case PDF:
                    val = context.getString(R.string.document_format_pdf);
                    break;
                case POSTSCRIPT:
                    val = context.getString(R.string.document_format_postscript);
                    break;
                case XHTML:
                    val = context.getString(R.string.document_format_xhtml);
                    break;
                case PCL:
                    val = context.getString(R.string.document_format_pcl);
                    break;
                case G3FAX:
                    val = context.getString(R.string.document_format_g3fax);
                    break;
                case JPEG:
                    val = context.getString(R.string.document_format_jpeg);
                    break;
                case PNG:
                    val = context.getString(R.string.document_format_png);
                    break;
                case TIFF:
                    val = context.getString(R.string.document_format_tiff);
                    break;
                case TIFF_FX:
                    val = context.getString(R.string.document_format_tiff_fx);
                    break;
                case HTML:
                    val = context.getString(R.string.document_format_html);
                    break;
                case TEXT:
                    val = context.getString(R.string.document_format_text);
                    break;
                case TEXT_ISO:
                    val = context.getString(R.string.document_format_text_iso);
                    break;
                case TEXT_ASCII:
                    val = context.getString(R.string.document_format_text_ascii);
                    break;
                case TEXT_UTF8:
                    val = context.getString(R.string.document_format_utf8);
                    break;
                default:
                    // Any format constant without a case above, including ones added to the enum
                    // later, is shown by its toString text.
                    val = documentFormat.toString();
                    break;
            }
        }
        return val;
    }

    /**
     * Maps the scan content type, such as text, photo or halftone, to its label; the same null and
     * default rules apply.
     */
    public static String engage(Context context, ContentType contentType) {
        String val = "";
        if (context != null && contentType != null) {
            switch (contentType) {
                case TextAndPhoto:
                    val = context.getString(R.string.content_type_text_and_photo);
                    break;
                case Photo:
                    val = context.getString(R.string.content_type_photo);
                    break;
                case Text:
                    val = context.getString(R.string.content_type_text);
                    break;
                case LineArt:
                    val = context.getString(R.string.content_type_line_art);
                    break;
                case Magazine:
                    val = context.getString(R.string.content_type_magazine);
                    break;
                case Halftone:
                    val = context.getString(R.string.content_type_halftone);
                    break;
                default:
                    val = contentType.toString();
                    break;
            }
        }
        return val;
    }

    /**
     * Only the Auto and Manual compression types resolve resources; every other constant falls
     * back to its toString text.
     */
    public static String engage(Context context, CompressionType compressionType) {
        String val = "";
        if (context != null && compressionType != null) {
            switch (compressionType) {
                case Auto:
                    val = context.getString(R.string.compression_factor_auto);
                    break;
                case Manual:
                    val = context.getString(R.string.compression_factor_manual);
                    break;
                default:
                    val = compressionType.toString();
                    break;
            }
        }
        return val;
    }

    /**
     * Labels the image enhancement type in the same way: Auto and Manual resolve resources, and
     * any other constant shows its toString text.
     */
    public static String engage(Context context, ImageEnhancementType imageEnhancementType) {
        String val = "";
        if (context != null && imageEnhancementType != null) {
            switch (imageEnhancementType) {
                case Auto:
                    val = context.getString(R.string.image_enhancement_auto);
                    break;
                case Manual:
                    val = context.getString(R.string.image_enhancement_manual);
                    break;
                default:
                    val = imageEnhancementType.toString();
                    break;
            }
        }
        return val;
    }

    /**
     * Maps the feed direction to its label; SHORT_EDGE_FEED and LONG_EDGE_FEED each resolve their
     * own resource.
     */
    public static String engage(Context context, ScanFeedDirection scanFeedDirection) {
        String val = "";
        if (context != null && scanFeedDirection != null) {
            switch (scanFeedDirection) {
                case SHORT_EDGE_FEED:
                    val = context.getString(R.string.short_edge_feed);
                    break;
                case LONG_EDGE_FEED:
                    val = context.getString(R.string.long_edge_feed);
                    break;
                default:
                    val = scanFeedDirection.toString();
                    break;
            }
        }
        return val;
    }

    /**
     * Maps the sides setting to its label; MANUAL_TWO_SIDES has its own resource, separate from
     * the one used for TWO_SIDES.
     */
    public static String engage(Context context, ScanSides scanSides) {
        String val = "";
        if (context != null && scanSides != null) {
            switch (scanSides) {
                case ONE_SIDE:
                    val = context.getString(R.string.one_sided);
                    break;
                case TWO_SIDES:
                    val = context.getString(R.string.two_sided);
                    break;
                case MANUAL_TWO_SIDES:
                    val = context.getString(R.string.manual_two_sided);
                    break;
                default:
                    val = scanSides.toString();
                    break;
            }
        }
        return val;
    }

    /**
     * Returns fixed literals equal to the constant names instead of resource strings, so the text
     * is the same in every locale; a non-null context is still required, otherwise the result is
     * "".
     */
    public static String engage(Context context, ScanSupportedEdge scanSupportedEdge) {
        String val = "";
        if (context != null && scanSupportedEdge != null) {
            switch (scanSupportedEdge) {
                case TopEdge:
                    val = "TopEdge";
                    break;
                case BottomEdge:
                    val = "BottomEdge";
                    break;
                case LeftEdge:
                    val = "LeftEdge";
                    break;
                case RightEdge:
                    val = "RightEdge";
                    break;
                default:
                    val = scanSupportedEdge.toString();
                    break;
            }
        }
        return val;
    }

    /**
     * Maps the blank page detection setting to its enable or disable label, following the same
     * null and default rules as the other overloads.
     */
    public static String engage(Context context, ScanBlankPageDetection detection) {
        String val = "";
        if (context != null && detection != null) {
            switch (detection) {
                case ENABLE:
                    val = context.getString(R.string.enable_detection);
                    break;
                case DISABLE:
                    val = context.getString(R.string.disable_detection);
                    break;
                default:
                    val = detection.toString();
                    break;
            }
        }
        return val;
    }
}
