package org.calnolin.scan.library.ipp.ippclient;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.calnolin.scan.library.ipp.coreIPP.IPPRequestBuilder;
import org.calnolin.scan.library.ipp.coreIPP.IPPResponseParser;
import org.calnolin.scan.library.ipp.datatypes.IPPCancelRequest;
import org.calnolin.scan.library.ipp.datatypes.IPPOperation;
import org.calnolin.scan.library.ipp.datatypes.IPPRequest;
import org.calnolin.scan.library.ipp.datatypes.IPPResponse;
import org.calnolin.scan.library.ipp.datatypes.IPPResponseAttribute;
import org.calnolin.scan.library.ipp.datatypes.IPPScanSettings;
import org.calnolin.scan.library.ipp.datatypes.IPPStatusCodes;
import org.calnolin.scan.library.ipp.http.HttpManager;

/**
 * The IPP Service class used to make the IPP Calls, supporting the Abstraction model.
 * Each call is sent on its own background thread.
 */
public class IPPServiceOriginal extends Service {

	private static final String TAG = "IPPServiceOriginal";
	
	/**
	 * Hands out this very instance, so it only works for clients in the same process.
	 */
	private final IBinder m_Binder = new LocalBinder();

	public class LocalBinder extends Binder
	{
		public IPPServiceOriginal getService() {
			return IPPServiceOriginal.this;
		}
	}

	public IPPServiceOriginal() {
		//do nothing now.
	}
	
	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		Log.i(TAG, "onBind");
		return m_Binder;
	}

	@Override
	public boolean onUnbind (Intent arg0){
		Log.i(TAG, "onUnbind");
		return super.onUnbind(arg0);
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}
	/**
	 * Sends a Get-Printer-Attributes request to get the scanner capabilities
	 * @param ipAddr - The IP4 Address of the network device to get info for
	 */
	public void GetDeviceInformation(String ipAddr) {
		// Each request gets a new IPPCommunication and its own thread. Calls return at once and
		// are not ordered relative to each other.
		IPPCommunication comClass = new IPPCommunication();
		IPPCommunication.IPPComInfo iPPComInfo =  comClass.new IPPComInfo();
		iPPComInfo.request = IPPCommunication.GET_SCANNER_CAPABILITIES;
		iPPComInfo.ipAddr = ipAddr;
		comClass.SendRequest(iPPComInfo);
	}
	/**
	 * Creates a scan job and fetches the scanned images
	 * @param ipAddr The IP Address of the target device
	 * @param destFolder The folder where to copy the files
	 * @param scanSettings The scan settings for the scan operation
	 */
	public void GetScanImages(String ipAddr, File destFolder, IPPScanSettings scanSettings) {
		IPPCommunication comClass = new IPPCommunication();
		IPPCommunication.IPPComInfo iPPComInfo =  comClass.new IPPComInfo();
		iPPComInfo.request = IPPCommunication.GET_SCAN_IMAGES;
		iPPComInfo.ipAddr = ipAddr;
		iPPComInfo.outputDir = destFolder;
		iPPComInfo.settings = scanSettings;
		comClass.SendRequest(iPPComInfo);
	}

	/**
	 * This calls creates a scan job so that we can set scan settings and start the job
	 * @param ipAddr The IP Address of the target device
	 * @param workflowUris The list uris for workflow, use null if not specified
	 * @param scanSettings The scan settings for the scan operation
	 */
	public void StartWorkflowScan(String ipAddr, List<String> workflowUris, IPPScanSettings scanSettings) {
		IPPCommunication comClass = new IPPCommunication();
		IPPCommunication.IPPComInfo iPPComInfo =  comClass.new IPPComInfo();
		iPPComInfo.request = IPPCommunication.START_SCAN_WORKFLOW;
		iPPComInfo.ipAddr = ipAddr;
		iPPComInfo.uris = workflowUris;
		iPPComInfo.settings = scanSettings;
		comClass.SendRequest(iPPComInfo);
	}
	/**
	 * This calls cancels the job
	 * @param ipAddr The IP Address of the target device
	 * @param cancelRequest the cancel request containing atleast one of job-id or job-uri
	 */
	public void CancelScanJob(String ipAddr, IPPCancelRequest cancelRequest) {
		IPPCommunication comClass = new IPPCommunication();
		IPPCommunication.IPPComInfo iPPComInfo =  comClass.new IPPComInfo();
		iPPComInfo.request = IPPCommunication.CANCEL_SCAN_JOB;
		iPPComInfo.ipAddr = ipAddr;
		iPPComInfo.cancel = cancelRequest;
		comClass.SendRequest(iPPComInfo);
	}

	/**
	 * One instance serves one request. SendRequest stores the request in mIppComInfo, which the
	 * running thread reads, so an instance must not be reused.
	 */
	public class IPPCommunication implements Runnable {
		public class IPPComInfo {
			public int request;
			public String ipAddr = null;
			public File outputDir = null;
			public List<String> uris = null;
			public IPPScanSettings settings = null;
			public IPPCancelRequest cancel = null;
		}
		public static final int GET_SCAN_IMAGES = 0;
		public static final int GET_SCANNER_CAPABILITIES = 1;
		public static final int START_SCAN_WORKFLOW = 2;
		public static final int CANCEL_SCAN_JOB = 3;
		private static final String TAG = "IPPCommunication";
		private HttpManager mHttpManager = null;
		private IPPComInfo mIppComInfo = null;
		
		public IPPCommunication() {
			mHttpManager = new HttpManager();
		}

		public void SendRequest(IPPComInfo iPPComInfo) {
			mIppComInfo = iPPComInfo;
			// The field is assigned before start(), so the new thread sees it.
			new Thread(this).start();
		}
		
		//The thread code
		@Override
		public void run() {
			try {
				Log.i(TAG,"IPPCommunication:Run");
				// An unknown request code does nothing.
				if(mIppComInfo.request == GET_SCAN_IMAGES) {
					getScanImages();
				} else if (mIppComInfo.request == GET_SCANNER_CAPABILITIES) {
					Log.i(TAG,"IPPCommunication:GET_SCANNER_CAPABILITIES");
					// Get-Printer-Attributes
					DoIPPRequest(IPPOperation.GetPrinterAttributes, mIppComInfo);
				} else if (mIppComInfo.request == START_SCAN_WORKFLOW) {
					Log.i(TAG,"IPPCommunication:START_SCAN_WORKFLOW");
					// Uses the same operation code as the create-job step in getScanImages.
					DoIPPRequest(IPPOperation.CreateJob, mIppComInfo);
				} else if (mIppComInfo.request == CANCEL_SCAN_JOB) {
					Log.i(TAG,"IPPCommunication:CANCLE SCAN JOB");
					// IPP operation 8 is Cancel-Job.
					DoIPPRequest(IPPOperation.CancelJob, mIppComInfo);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		//wrapper around the complete IPP Request and Response operation
		private IPPRequest DoIPPRequest(short operationId, IPPComInfo ippComInfo) throws IOException
		{
			// A fresh map is needed for each request, because httpRequest removes both keys from
			// it.
			Map<String, String> headerInfo = new HashMap<String, String>();
			headerInfo.clear();
			headerInfo.put("HTTP_METHOD", "POST");//This will always be used
			headerInfo.put("DEST_HOST", ippComInfo.ipAddr);
			IPPRequest ippRequest = new IPPRequest();
			ippRequest.HostName = ippComInfo.ipAddr;
			ippRequest.Operation = operationId;
			// Must match the URL that HttpManager posts to: port 631 and path ipp/scan.
			ippRequest.PrinterUri = "ipp://" + ippComInfo.ipAddr + ":631" + "/ipp/scan";
			ippRequest.ippScanSettings = ippComInfo.settings;//need to have scanSettings when we are creating a scan job
			ippRequest.ippCancelRequest = ippComInfo.cancel; //need to send the cancel data when we are canceling the job
			//Check if the user want to use workflow URIS if so send them.
			if(ippComInfo.uris != null && ippComInfo.uris.size() > 0) {
				ippRequest.WorkflowUris = ippComInfo.uris;
			}
			//Check if we need to set the output directory
			if(ippComInfo.outputDir != null) {
				ippRequest.outputDestDirectory = ippComInfo.outputDir;
			}
			ByteArrayOutputStream iPPData = new ByteArrayOutputStream();
			IPPRequestBuilder ippReqBuilder = new IPPRequestBuilder();
			ippReqBuilder.buildResquest(ippRequest, iPPData);

			Log.i(TAG,"Sending request over HTTP");
			// This is null if the HTTP call failed for any reason.
			InputStream responseData = mHttpManager.httpRequest(headerInfo, iPPData);
			IPPResponseParser ippResParser = new IPPResponseParser();

			IPPResponse ippResponse = new IPPResponse();
			ippResponse.Operation = ippRequest.Operation;
			ippResParser.ParseResponse(ippResponse, responseData);
			ippRequest.ParseError = ippResponse.ParseError;
			ippRequest.statusCode = ippResponse.statusCode;
			ippRequest.OperationAttributes = ippResponse.OperationAttributes;
			ippRequest.AdditionalAttributes = ippResponse.AdditionalAttributes;
			iPPData.close();
			mHttpManager.CloseRequestConnection();
			
			// Callers check ParseError, statusCode and the attribute lists on this returned
			// request object.
			return ippRequest;
		}

		/**
		 * Searches the operation attributes first, then the additional ones. The first key match
		 * wins, and null means the key is absent. Both lists must be non-null.
		 */
		private String FindItem(String key, IPPRequest ippRequest) {
			String value = null;

			for (IPPResponseAttribute attrItem : ippRequest.OperationAttributes)
			{
				if(attrItem.key.equals(key)) {
					value = attrItem.value;
					break;
				}
			}

			if(value == null) {
				for (IPPResponseAttribute attrItem : ippRequest.AdditionalAttributes)
				{
					if(attrItem.key.equals(key)) {
						value = attrItem.value;
						break;
					}
				}
			}

			return value;
		}
		//implementation of calls
		private void getScanImages() throws IOException {
			//Create Job
			Log.i(TAG,"IPPCommunication:GET_SCAN_IMAGES - CreateScanJob Request");
			IPPRequest ippRequest = DoIPPRequest(IPPOperation.CreateJob, mIppComInfo);
			
			// Starts as true, so a reply without last-document ends the loop after one fetch.
			boolean last_document = true;
			if (!ippRequest.ParseError && ippRequest.statusCode == IPPStatusCodes.OK) {//we should be done with no errors
				do {						
					Log.i(TAG,"IPPCommunication:GET_SCAN_IMAGES - GetNextDocumentImages Request");
					IPPRequest nextRequest = DoIPPRequest(IPPOperation.GetNextDocumentImages, mIppComInfo);
					
					// 1287 (0x0507) means the server is busy, try again later
					if (!nextRequest.ParseError && (nextRequest.statusCode == IPPStatusCodes.OK || nextRequest.statusCode == IPPStatusCodes.ServerErrorBusy)) {
						// Reset on every pass, so a reply without next-image-get-interval means no
						// wait.
						int fetch_interval = 0;
						String value = FindItem("last-document", nextRequest);
						if (value != null)
							last_document = Boolean.parseBoolean(value);
						
						String next_image_get_interval = FindItem("next-image-get-interval", nextRequest);
						if (next_image_get_interval != null)
							fetch_interval = Integer.parseInt(next_image_get_interval);
						
						Log.i(TAG,"IPPCommunication:Run - last-document = " + last_document + ", interval = " + fetch_interval);
						
						// The interval is in seconds, for example "3" gives a 3000 ms sleep. On
						// the last document, or with no interval, the next fetch is sent
						// immediately.
						if (!last_document && fetch_interval > 0) {
							try {
								Thread.sleep(fetch_interval * 1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						last_document = true; //lets assume all images receieved as there was an error
					}
				} while(!last_document);
			} else {
				// A busy reply is reported through DeviceInfoCallback with null info. The callback
				// runs on this worker thread, not the main thread.
				if(ippRequest.statusCode == IPPStatusCodes.ServerErrorBusy) {
					((IPPClient.IPPClientCallbacks) IPPClient.GetAppActivity()).DeviceInfoCallback(null, IPPClient.IPP_RESPONSE_ERROR_SERVER_BUSY);
					Log.i(TAG,"IPPCommunication:GET_SCAN_IMAGES- Server Error Busy");
				} else {
					Log.i(TAG,"IPPCommunication:GET_SCAN_IMAGES- Error Parsing Response");
				}
			}
		}
	}
}
