package org.calnolin.scan.library.ipp.ippclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.List;

import org.calnolin.scan.library.ipp.datatypes.IPPCancelRequest;
import org.calnolin.scan.library.ipp.datatypes.IPPScanJobInformation;
import org.calnolin.scan.library.ipp.datatypes.IPPScanSettings;
import org.calnolin.scan.library.ipp.datatypes.IPPScannerInformation;

/**
 * The IPP Client class used by applications to make the IPP Calls. The applications need to create an instance of this and make the calls.
 */
public class IPPClient {

    /**Identifies an IPP Response status code of success
     */
    public static final int IPP_RESPONSE_SUCCESS = 1000;
    /**Identifies an IPP Response status code of Failed
     */
    public static final int IPP_RESPONSE_FAILED = 1001;
    /**Identifies an IPP Response status code of Server Busy
     */
    public static final int IPP_RESPONSE_ERROR_SERVER_BUSY = 1002;
    /**Identifies an IPP Response status code of Not Possible
     */
    public static final int IPP_RESPONSE_NOT_POSSIBLE = 1003;
    /**Identifies an IPP Response status code of Not Found
     */
    public static final int IPP_RESPONSE_NOT_FOUND = 1004;


    /**Identifies the IPP job state pending
     */
    public static final int IPP_JOB_STATE_PENDING = 3;
    /**Identifies the IPP job state pending-held
     */
    public static final int IPP_JOB_STATE_PENDING_HELD = 4;
    /**Identifies the IPP job state processing
     */
    public static final int IPP_JOB_STATE_PROCESSING = 5;
    /**Identifies the IPP job state processing-stopped
     */
    public static final int IPP_JOB_STATE_PROCESSING_STOPPED = 6;
    /**Identifies the IPP job state canceled
     */
    public static final int IPP_JOB_STATE_CANCELED = 7;
    /**Identifies the IPP job state aborted
     */
    public static final int IPP_JOB_STATE_ABORTED = 8;
    /** Identifies the IPP job state completed
     */
    public static final int IPP_JOB_STATE_COMPLETED = 9;

    /**Identifies the IPP printer state idle
     */
    public static final int IPP_PRINTER_STATE_IDLE = 3;
    /**Identifies the IPP printer state processing
     */
    public static final int IPP_PRINTER_STATE_PROCESSING = 4;
    /**Identifies the IPP printer state stopped
     */
    public static final int IPP_PRINTER_STATE_STOPPED = 5;

    /**to use with the IDs of Color mode
     */
    public static final String IPP_INPUT_COLOR_MODE_BI_LEVEL = "bi-level";
    /**to use with the IDs of Color mode
     */
    public static final String IPP_INPUT_COLOR_MODE_AUTO = "auto";
    /**to use with the IDs of Color mode
     */
    public static final String IPP_INPUT_COLOR_MODE_COLOR = "color";
    /**to use with the IDs of Color mode
     */
    public static final String IPP_INPUT_COLOR_MODE_MONO = "monochrome";
    /**to use with the IDs of Sides mode
     */
    public static final String IPP_INPUT_SIDES_ONE_SIDED = "one-sided";
    /**to use with the IDs of Sides mode
     */
    public static final String IPP_INPUT_SIDES_TWO_SIDED_LONG_EDGE = "two-sided-long-edge";
    /**to use with the IDs of Sides mode
     */
    public static final String IPP_INPUT_SIDES_TWO_SIDED_SHORT_EDGE = "two-sided-short-edge";

    /**
     * Values for the scan input source, in the same style as the color and sides values above.
     */
    public static final String IPP_INPUT_SOURCE_PLATEN = "platen";
    public static final String IPP_INPUT_SOURCE_ADF = "adf";
    public static final String IPP_INPUT_SOURCE_FILM_READER = "film-reader";


    /**
     * Set only while bound. It stays null until onServiceConnected runs, and while it is null the
     * request methods below do nothing.
     */
    private IPPServiceOriginal m_Service = null;

    /**
     * Static, so it is shared by every IPPClient, and the most recently constructed one wins. The
     * service casts it to IPPClientCallbacks, so the context passed in must implement that
     * interface or a ClassCastException is thrown on the worker thread.
     */
    private static Object m_CallbackClassInstance = null;

    public static Object GetAppActivity() {
        return m_CallbackClassInstance;
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            // The cast holds because the service runs in this process and onBind returns its
            // LocalBinder.
            IPPServiceOriginal.LocalBinder b = (IPPServiceOriginal.LocalBinder) binder;
            m_Service = b.getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            // Requests made after this are dropped until the service is bound again.
            m_Service = null;
        }
    };

    /**
     * The callback interface that the IPPClient uses to send the results back to the callers
     */
    public interface IPPClientCallbacks
    {
        /**
         * A callback interface class that is used by IPP Client to update the callers
         * @param ippInfo The scan job structure object that is returned by the IPP Service
         * @param status The status code of the return as defined by the IPP Client
         */
        void ScanJobInfoCallback(IPPScanJobInformation ippInfo, int status);
        /**
         * A callback interface class that is used by IPP Client to update the callers
         * @param ippFileName The file name of a scan image saved on the disk
         * @param status The status code of the return as defined by the IPP Client
         */
        void ScanImagesCallback(String ippFileName, int status);
        /**
         * A callback interface class that is used by IPP Client to update the callers
         * @param ippDevInfo The device structure object that is returned by the IPP Service
         * @param status The status code of the return as defined by the IPP Client
         */
        void DeviceInfoCallback(IPPScannerInformation ippDevInfo, int status);
        /**
         * A callback interface class that is used by IPP Client to update the callers
         * @param status The status code of the return as defined by the IPP Client
         */
        void CancelScanJobCallback(int status);

    }

    /**
     * A constructor for the Client to create the instance of the abstacted service.
     * @param callbackClass The Activity object of the application who wants to use this library
     * @throws InvalidParameterException if input parameter is null
     */
    public IPPClient(Context callbackClass) throws InvalidParameterException {
        if(callbackClass == null) {
            throw new InvalidParameterException("parameter(s) are null");
        } else {
            // The service is started as well as bound, so it keeps running after every client
            // unbinds, until it is stopped.
            m_CallbackClassInstance = callbackClass;
            //Start Service
            callbackClass.startService(new Intent(callbackClass, IPPServiceOriginal.class));
        }
    }

    /**
     * A method to be used with the application calling this library to bind their activity to whom the service needs to make the callbacks using the
     * IPPClientCallbacks class interface. This must be called at the onCreate or onStart method.
     * @param callbackContext The context of the application who wants to use this library
     * @throws InvalidParameterException if input parameter is null
     * */
    public boolean BindService(Context callbackContext) throws InvalidParameterException {
        if(callbackContext == null) {
            throw new InvalidParameterException("parameter(s) are null");
        } else {
            // Binding is asynchronous. m_Service is set later in onServiceConnected, so requests
            // made right after this returns are dropped. The result only says whether the bind was
            // accepted.
            return callbackContext.bindService(new Intent(callbackContext, IPPServiceOriginal.class), mConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * A method to be used with the application calling this library to un-bind their activity from the services-callback. This must be called at the onDestroy, onStop or onDisconnected methods.
     * @param callbackContext The context of the application who wants to use this library
     * @throws InvalidParameterException if input parameter is null
     * */
    public void UnbindSerivce(Context callbackContext) throws InvalidParameterException {
        if(callbackContext == null) {
            throw new InvalidParameterException("parameter(s) are null");
        } else {
            // onServiceDisconnected is called only when the connection is lost, so m_Service keeps
            // its reference after a normal unbind.
            callbackContext.unbindService(mConnection);
        }
    }

    /**
     * A method to be used with the application calling this library to get the device IPP information to be used in other calls to the service.
     * @param ipAddress Is the target IP4 Address IP of the device to get the IP information.
     * @see IPPServiceOriginal#GetDeviceInformation(String)
     */
    public void GetDeviceInformation(String ipAddress) {
        // Nothing is returned. The request runs on its own thread in the service, and any result
        // is reported through IPPClientCallbacks.
        if(m_Service != null) {
            m_Service.GetDeviceInformation(ipAddress);
        }
    }

    /**
     * Gets the Images from the IPP Scanner after the Scan started.
     * @param ipAddress Is the target IP4 Address IP of the device to get the IP information.
     * @param outputDir Is the writeable folder reference to the disk location where to save the image files.
     * @param settings Is the Scan setting structure for the scan operation.
     * @see IPPServiceOriginal#GetScanImages(String, File, IPPScanSettings)
     */
    public void GetScanImages(String ipAddress, File outputDir, IPPScanSettings settings) {
        if(m_Service != null) {
            m_Service.GetScanImages(ipAddress, outputDir, settings);
        }
    }

    /**
     * Creates a scan job and starts the job
     * @param ipAddress Is the target IP4 Address IP of the device to get the IP information.
     * @param workflowUris Is the uri path to use to send the image to.
     * @param settings Is the Scan setting structure for the scan operation.
     * @see IPPServiceOriginal#StartWorkflowScan(String, List, IPPScanSettings)
     */
    public void StartWorkflowScan(String ipAddress, List<String> workflowUris, IPPScanSettings settings) {
        if(m_Service != null) {
            m_Service.StartWorkflowScan(ipAddress, workflowUris, settings);
        }
    }

    /**
     * Cancels a scan job
     * @param ipAddress Is the target IP4 Address IP of the device to get the IP information.
     * @param cancelRequest Is the information that needs to be sent to cancel the job.
     * @see IPPServiceOriginal#CancelScanJob(String, IPPCancelRequest)
     */
    public void CancelScanJob(String ipAddress, IPPCancelRequest cancelRequest) {
        if(m_Service != null) {
            m_Service.CancelScanJob(ipAddress, cancelRequest);
        }
    }

}
