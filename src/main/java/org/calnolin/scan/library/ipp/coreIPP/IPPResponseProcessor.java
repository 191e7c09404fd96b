/*
 * Turns a parsed IPP response into the result for its operation, choosing the path in
 * processResponse by operation code. Create-job and printer-attribute replies are mapped attribute
 * by attribute into job or scanner information objects, through FindItem lookups and small
 * converters for sets, resolutions, scan settings and destination entries. Scanned image data is
 * copied from the response stream into a JPEG file, and the file's path is returned. The app
 * activity fetched at construction is the only shared state; when it is non-null, cancel and
 * create-job outcomes, and device-information failures, are also reported to it through
 * IPPClientCallbacks.
 */
package org.calnolin.scan.library.ipp.coreIPP;

import android.os.Environment;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.calnolin.scan.library.ipp.datatypes.IPPDestinationURIReady;
import org.calnolin.scan.library.ipp.datatypes.IPPJobStatus;
import org.calnolin.scan.library.ipp.datatypes.IPPOperation;
import org.calnolin.scan.library.ipp.datatypes.IPPResolution;
import org.calnolin.scan.library.ipp.datatypes.IPPResponse;
import org.calnolin.scan.library.ipp.datatypes.IPPResponseAttribute;
import org.calnolin.scan.library.ipp.datatypes.IPPScanJobInformation;
import org.calnolin.scan.library.ipp.datatypes.IPPScanSettings;
import org.calnolin.scan.library.ipp.datatypes.IPPScannerInformation;
import org.calnolin.scan.library.ipp.datatypes.IPPScannerStatus;
import org.calnolin.scan.library.ipp.datatypes.IPPStatusCodes;
import org.calnolin.scan.library.ipp.ippclient.IPPClient;

public class IPPResponseProcessor {
	private static final String TAG = "IPPRequestProcessor";
	
	//Calling activity
	private Object mClientClassInstance;
	
	public IPPResponseProcessor()
	{
	  mClientClassInstance = IPPClient.GetAppActivity();
	}
	
	/**
	 * Returns a String file path for image retrieval, an IPPScannerInformation for printer
	 * attributes and an IPPScanJobInformation for job creation. It returns null for cancellation,
	 * whose outcome goes only through the callback, and for any other operation. inStream is used
	 * only for image retrieval and may be null otherwise.
	 */
	public Object processResponse(IPPResponse results, InputStream inStream)
	{
		Log.i(TAG,"processResponse:");
		
		if(results.Operation == IPPOperation.CreateJob)
		{
			return processCreateJob(results);
		}
		else if(results.Operation == IPPOperation.GetNextDocumentImages)
		{
			return processGetNextDocumentImages(results, inStream);
		}
		else if(results.Operation == IPPOperation.GetPrinterAttributes)
		{
			return processGetDeviceInformation(results);
			
		}
		else if(results.Operation == IPPOperation.CancelJob)
		{
			processCancelJob(results);
			
		}
		return null;
	}
	
	
	/**
	 * When the app activity is set, sends exactly one cancel callback per response: 0 maps to 1000, 0x0404 to 1003, 0x0406 to
	 * 1004, and any other status to 1001.
	 */
	private void processCancelJob(IPPResponse results)
	{
		if(mClientClassInstance == null)
			return;
		if(results.statusCode == IPPStatusCodes.OK)
		{
			((IPPClient.IPPClientCallbacks) mClientClassInstance).CancelScanJobCallback(IPPClient.IPP_RESPONSE_SUCCESS);
		}
		else if(results.statusCode == IPPStatusCodes.ClientErrorNotPosssible)
		{
			((IPPClient.IPPClientCallbacks) mClientClassInstance).CancelScanJobCallback(IPPClient.IPP_RESPONSE_NOT_POSSIBLE);
		}
		else if(results.statusCode == IPPStatusCodes.ClientErrorNotFound)
		{
			((IPPClient.IPPClientCallbacks) mClientClassInstance).CancelScanJobCallback(IPPClient.IPP_RESPONSE_NOT_FOUND);
		}
		else
		{
			((IPPClient.IPPClientCallbacks) mClientClassInstance).CancelScanJobCallback(IPPClient.IPP_RESPONSE_FAILED);
		}
		
	}
	
	private IPPScannerInformation processGetDeviceInformation(IPPResponse results)
	{
		// A busy server returns null without the failure callback, unlike the other failure path
		// at the end of this method.
		if(results.statusCode == IPPStatusCodes.ServerErrorBusy)
		{
			return null;
		}
		if(results.statusCode == IPPStatusCodes.OK)
		{
			// Only an OK status with an attribute list builds the object; any attribute missing
			// from the list leaves that field at its IPPScannerInformation default. The result is
			// returned without any callback.
			if(results.AdditionalAttributes != null)
			{
				IPPScannerInformation devInfo = new IPPScannerInformation();
				//Process the device information to fill "devInfo"
				IPPResponseAttribute curAttr = null;
				curAttr = FindItem("printer-name",results.AdditionalAttributes);
				if(curAttr != null)
				{
					devInfo.DeviceName = curAttr.value;
				}
				curAttr = FindItem("printer-info",results.AdditionalAttributes);
				if(curAttr != null)
				{
					devInfo.DeviceInfo = curAttr.value;
				}
				curAttr = FindItem("printer-make-and-model",results.AdditionalAttributes);
				if(curAttr != null)
				{
					devInfo.DeviceMakeAndModel = curAttr.value;
				}
				curAttr = FindItem("printer-location",results.AdditionalAttributes);
				if(curAttr != null)
				{
					devInfo.DeviceLocation = curAttr.value;
				}
				curAttr = FindItem("printer-device-id",results.AdditionalAttributes);
				if(curAttr != null)
				{
					devInfo.DeviceId = curAttr.value;
				}
				curAttr = FindItem("printer-uuid",results.AdditionalAttributes);
				if(curAttr != null)
				{
					devInfo.DeviceUUID = curAttr.value;
				}
				curAttr = FindItem("printer-geo-location",results.AdditionalAttributes);
				if(curAttr != null)
				{
					devInfo.DeviceGeoLocation = curAttr.value;
				}
				curAttr = FindItem("printer-icons",results.AdditionalAttributes);
				if(curAttr != null)
				{
					devInfo.DeviceIcons = Get1SetOfStrings(curAttr);
				}
				
				curAttr = FindItem("charset-configured",results.AdditionalAttributes);
				if(curAttr != null)
				{
					devInfo.DeviceCharacterSetConfigured = curAttr.value;
				}
				curAttr = FindItem("charset-supported",results.AdditionalAttributes);
				if(curAttr != null)
				{
					devInfo.DeviceCharacterSetSupported = Get1SetOfStrings(curAttr);
				}
				
				curAttr = FindItem("natural-language-configured",results.AdditionalAttributes);
				if(curAttr != null)
				{
					devInfo.DeviceNaturalLangConfigured = curAttr.value;
				}
				curAttr = FindItem("generated-natural-language-supported",results.AdditionalAttributes);
				if(curAttr != null)
				{
					devInfo.DeviceNaturalLangSupported = Get1SetOfStrings(curAttr);
				}
				
				curAttr = FindItem("input-attributes-default",results.AdditionalAttributes);
				if(curAttr != null)
				{
					devInfo.DeviceInputAttributesDefaults = GetInputAttrDefaults(curAttr);
				}
				curAttr = FindItem("input-attributes-supported",results.AdditionalAttributes);
				if(curAttr != null)
				{
					devInfo.DeviceInputAttributesSupported = Get1SetOfStrings(curAttr);
				}
				curAttr = FindItem("input-color-mode-supported",results.AdditionalAttributes);
				if(curAttr != null)
				{
					devInfo.DeviceInputColorModeSupported = Get1SetOfStrings(curAttr);
				}

				curAttr = FindItem("input-resolution-supported",results.AdditionalAttributes);
				if(curAttr != null)
				{
					devInfo.DeviceInputResolutionSupported = GetResolution(curAttr);
				}

				curAttr = FindItem("input-sides-supported",results.AdditionalAttributes);
				if(curAttr != null)
				{
					devInfo.DeviceInputSidesSupported = Get1SetOfStrings(curAttr);
				}

				curAttr = FindItem("input-source-supported",results.AdditionalAttributes);
				if(curAttr != null)
				{
					devInfo.DeviceInputSourceSupported = Get1SetOfStrings(curAttr);
				}
				
				curAttr = FindItem("ipp-features-supported",results.AdditionalAttributes);
				if(curAttr != null)
				{
					devInfo.DeviceIPPFeaturesSupported = Get1SetOfStrings(curAttr);
				}
				
				curAttr = FindItem("destination-uri-schemes-supported",results.AdditionalAttributes);
				if(curAttr != null)
				{
					devInfo.DeviceDestinationURISchemesSupported = Get1SetOfStrings(curAttr);
				}
				
				curAttr = FindItem("document-format-supported",results.AdditionalAttributes);
				if(curAttr != null)
				{
					devInfo.DeviceOutputDocumentFormatSupported = Get1SetOfStrings(curAttr);
				}
				
				curAttr = FindItem("document-format-default",results.AdditionalAttributes);
				if(curAttr != null)
				{
					devInfo.DeviceOutputDocumentFormatDefault = curAttr.value;
				}
				

				curAttr = FindItem("multiple-destination-uris-supported",results.AdditionalAttributes);
				if(curAttr != null)
				{
					// parseBoolean yields true only for "true" in any letter case; any other text,
					// such as "1", gives false.
					devInfo.DeviceMultipleDestinationURISSupported = Boolean.parseBoolean(curAttr.value);
				}
				
				curAttr = FindItem("destination-uri-ready",results.AdditionalAttributes);
				if(curAttr != null)
				{
					devInfo.DeviceDestinationURIReady = GetDestinationURIReady(curAttr);
				}
						
				// Status fields are read from the same flat attribute list, not from a nested
				// collection.
				devInfo.DeviceStatus = GetDeviceStatusInfo(results.AdditionalAttributes);
				//If all goes well return the devInfo object
				return devInfo;
			}
		}
		// Reached for any status other than OK or busy, or for an OK response with a null
		// attribute list.
		if(mClientClassInstance != null)
			((IPPClient.IPPClientCallbacks) mClientClassInstance).DeviceInfoCallback(null,IPPClient.IPP_RESPONSE_FAILED);
		return null;
	}
	
	private String processGetNextDocumentImages(IPPResponse results, InputStream inStream)
	{
		String imageFilePath = null;
		
		// A non-OK status or a null stream returns null without a callback, and no file is
		// written.
		if(results.statusCode == IPPStatusCodes.OK)
		{
			//Process the data to write it to a file
			if(inStream != null)
			{				
				imageFilePath = WriteScanDocData(inStream, results);
			
			}
		}
		return imageFilePath;
	}
	
	/**
	 * Unlike device information, success here both calls ScanJobInfoCallback with 1000 and returns
	 * the object. Failure reports (null, 1001) and returns null. The callbacks are made only when
	 * an IPPClient has set the app activity; IPPService reads the returned object alone.
	 */
	private IPPScanJobInformation processCreateJob(IPPResponse results)
	{
		if(results.statusCode == IPPStatusCodes.OK)
		{
			if(results.AdditionalAttributes != null)
			{
				IPPScanJobInformation scanJobInfo = new IPPScanJobInformation();
				//Process the scan job information to fill "scanJobInfo"
				IPPResponseAttribute curAttr = null;
				curAttr = FindItem("job-uri",results.AdditionalAttributes);
				if(curAttr != null)
				{
					scanJobInfo.JobURI = curAttr.value;
				}
				curAttr = FindItem("job-id",results.AdditionalAttributes);
				if(curAttr != null)
				{
				    // A job-id that is not a decimal integer makes parseInt throw
				    // NumberFormatException, which propagates out of processResponse.
				    scanJobInfo.JobId = Integer.parseInt(curAttr.value);
				}
				curAttr = FindItem("job-name",results.AdditionalAttributes);
				if(curAttr != null)
				{
					scanJobInfo.JobName = curAttr.value;
				}
				curAttr = FindItem("job-originating-user-name",results.AdditionalAttributes);
				if(curAttr != null)
				{
					scanJobInfo.JobOriginatingUserName = curAttr.value;
				}
				curAttr = FindItem("job-printer-uri",results.AdditionalAttributes);
				if(curAttr != null)
				{
					scanJobInfo.JobPrinterURI = curAttr.value;
				}
				curAttr = FindItem("job-uuid",results.AdditionalAttributes);
				if(curAttr != null)
				{
					scanJobInfo.JobUUID = curAttr.value;
				}
				scanJobInfo.JobStatus = GetJobStatusInfo(results.AdditionalAttributes);
				
				//If all goes well return the scanJobInfo object
				if(mClientClassInstance != null)
					((IPPClient.IPPClientCallbacks) mClientClassInstance).ScanJobInfoCallback(scanJobInfo,IPPClient.IPP_RESPONSE_SUCCESS);
				return scanJobInfo;
			}
		}
		if(mClientClassInstance != null)
			((IPPClient.IPPClientCallbacks) mClientClassInstance).ScanJobInfoCallback(null,IPPClient.IPP_RESPONSE_FAILED);
		return null;
	}
	
	/**
	 * Linear scan that returns the first attribute whose key matches exactly, or null when none
	 * does. Later duplicates of a key are ignored.
	 */
	private IPPResponseAttribute FindItem(String key, List<IPPResponseAttribute> items)
	{
		IPPResponseAttribute result = null;
		
		for(IPPResponseAttribute attr:items)
		{
			if(attr.key.equals(key))
			{
				result = attr;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * For a 1setOf attribute, the values of its subItems are copied in order; otherwise the result
	 * is a one-element list holding attr.value. A new list is always returned, never null.
	 */
	private ArrayList<String> Get1SetOfStrings(IPPResponseAttribute attr)
	{
		ArrayList<String> resultStr = new ArrayList<String>();
		if(attr.is1SetOf)
		{
			for(IPPResponseAttribute subAttr: attr.subItems)
			{
				resultStr.add(subAttr.value);
			}
		}
		else
		{
			resultStr.add(attr.value);
		}
		return resultStr;
	}
	
	private ArrayList<IPPResolution> GetResolution(IPPResponseAttribute attr)
	{
		ArrayList<IPPResolution> resultRes = new ArrayList<IPPResolution>();
		if(attr.is1SetOf)
		{
			for(IPPResponseAttribute subAttr: attr.subItems)
			{
				IPPResolution tmpRes = new IPPResolution();
				// Each value is expected in the form <x>x<y>; for example, "300x600" splits into
				// ["300","600"], giving xRes 300 and yRes 600. A value without an 'x' leaves one
				// element, so reading resX[1] throws ArrayIndexOutOfBoundsException.
				String[] resX = subAttr.value.split("x");
				tmpRes.xRes = Integer.parseInt(resX[0]);
				tmpRes.yRes = Integer.parseInt(resX[1]);
				resultRes.add(tmpRes);
			}
		}
		else
		{
		    IPPResolution tmpRes = new IPPResolution();
		    String[] resX = attr.value.split("x");
		    tmpRes.xRes = Integer.parseInt(resX[0]);
		    tmpRes.yRes = Integer.parseInt(resX[1]);
		    resultRes.add(tmpRes);
		}
		return resultRes;
	}
	
	/**
	 * Reads one input-attributes collection by looking up its member attributes by key; keys that
	 * are not present keep the IPPScanSettings defaults. input-resolution is parsed the same way
	 * as in GetResolution.
	 */
	private IPPScanSettings GetScanSettings(List<IPPResponseAttribute> scanAttr)
	{
		IPPScanSettings scanSettings = new IPPScanSettings();
		IPPResponseAttribute curAttr = FindItem("input-resolution",scanAttr);
		if(curAttr != null)
		{
			IPPResolution tmpRes = new IPPResolution();
		    String[] resX = curAttr.value.split("x");
		    tmpRes.xRes = Integer.parseInt(resX[0]);
		    tmpRes.yRes = Integer.parseInt(resX[1]);
			scanSettings.inputResolution = tmpRes;
		}
		curAttr = FindItem("input-color-mode",scanAttr);
		if(curAttr != null)
		{
			scanSettings.inputColorMode = curAttr.value;
		}
		curAttr = FindItem("input-sides",scanAttr);
		if(curAttr != null)
		{
			scanSettings.inputSides = curAttr.value;
		}
		curAttr = FindItem("input-source",scanAttr);
		if(curAttr != null)
		{
			scanSettings.inputSource = curAttr.value;
		}
		return scanSettings;
	}
	
	/**
	 * Each member of a 1setOf keeps its own collection members in subItems, so one IPPScanSettings
	 * is built per member. A single collection uses attr.subItems directly and gives a one-element
	 * list.
	 */
	private ArrayList<IPPScanSettings> GetInputAttrDefaults(IPPResponseAttribute attr)
	{
		ArrayList<IPPScanSettings> defaultSettings = new ArrayList<IPPScanSettings>();
		if(attr.is1SetOf)
		{
			for(IPPResponseAttribute subAttr: attr.subItems)
			{
				defaultSettings.add(GetScanSettings(subAttr.subItems));
			}
		}
		else
		{
			defaultSettings.add(GetScanSettings(attr.subItems));
		}
		return defaultSettings;
	}
	
	/**
	 * destination-is-directory goes through parseBoolean, so only "true" in any letter case sets
	 * it.
	 */
	private IPPDestinationURIReady GetURIReady(List<IPPResponseAttribute> uriAttr)
	{
		IPPDestinationURIReady destUriReady = new IPPDestinationURIReady();
		
		IPPResponseAttribute curAttr = FindItem("destination-name",uriAttr);
		if(curAttr != null)
		{
			destUriReady.DestinationName = curAttr.value;
		}
		curAttr = FindItem("destination-uri",uriAttr);
		if(curAttr != null)
		{
			destUriReady.DestinationURI = curAttr.value;
		}
		curAttr = FindItem("destination-info",uriAttr);
		if(curAttr != null)
		{
			destUriReady.DestinationInfo = curAttr.value;
		}
		curAttr = FindItem("destination-is-directory",uriAttr);
		if(curAttr != null)
		{
			destUriReady.DestinationIsDirectory = Boolean.parseBoolean(curAttr.value);
		}
		return destUriReady;
	}
	
	/**
	 * Works like GetInputAttrDefaults: one IPPDestinationURIReady per set member, built by
	 * GetURIReady from that member's subItems.
	 */
	private ArrayList<IPPDestinationURIReady> GetDestinationURIReady(IPPResponseAttribute  attr)
	{
		ArrayList<IPPDestinationURIReady> destinationURIReady = new ArrayList<IPPDestinationURIReady>();
		if(attr.is1SetOf)
		{
			for(IPPResponseAttribute subAttr: attr.subItems)
			{
				destinationURIReady.add(GetURIReady(subAttr.subItems));
			}
		}
		else
		{
			destinationURIReady.add(GetURIReady(attr.subItems));
		}
		return destinationURIReady;
	}
	
	private IPPScannerStatus GetDeviceStatusInfo(List<IPPResponseAttribute> items)
	{
		IPPScannerStatus deviceStatus = new IPPScannerStatus();
		
		IPPResponseAttribute curAttribute = FindItem("printer-state",items);
		if(curAttribute != null)
		{
			// printer-state is kept as an integer; a non-numeric value throws
			// NumberFormatException.
			deviceStatus.DeviceState = Integer.parseInt(curAttribute.value);
		}
		curAttribute = FindItem("printer-state-reasons",items);
		if(curAttribute != null)
		{
			deviceStatus.DeviceStateReasons = Get1SetOfStrings(curAttribute);
		}
		curAttribute = FindItem("printer-state-message",items);
		if(curAttribute != null)
		{
			deviceStatus.DeviceStateMessage = curAttribute.value;
		}
		curAttribute = FindItem("queued-job-count",items);
		if(curAttribute != null)
		{
			deviceStatus.DeviceQueuedJobCount = Integer.parseInt(curAttribute.value);
		}
		curAttribute = FindItem("printer-is-accepting-jobs",items);
		if(curAttribute != null)
		{
			deviceStatus.DeviceIsAcceptingJobs = Boolean.parseBoolean(curAttribute.value);
		}
		return deviceStatus;
	}
	
	private IPPJobStatus GetJobStatusInfo(List<IPPResponseAttribute> items)
	{
		IPPJobStatus jobStatus = new IPPJobStatus();
		
		IPPResponseAttribute curAttribute = FindItem("job-state",items);
		if(curAttribute != null)
		{
			jobStatus.JobState = curAttribute.value;
		}
		// Set to an empty list first, so JobStateReasons is non-null even when the response has no
		// job-state-reasons.
		jobStatus.JobStateReasons = new ArrayList<String>();
		curAttribute = FindItem("job-state-reasons",items);
		if(curAttribute != null)
		{
		    jobStatus.JobStateReasons = Get1SetOfStrings(curAttribute);			
		}
		curAttribute = FindItem("job-state-message",items);
		if(curAttribute != null)
		{
		    jobStatus.JobStateMessage = curAttribute.value;			
		}

		return jobStatus;
	}
	
	private String WriteScanDocData(InputStream inStream, IPPResponse scannerResults)
	{
		Log.i(TAG,"WriteScanDocData:");
		String filename = null;
		// File.length() is the emptiness test here; a null directory or a length of zero falls
		// back to tmp/image.jpg under external storage.
		if((scannerResults.outputDestDirectory != null) && (scannerResults.outputDestDirectory.length() > 0))
		{
			//Save the image into the output directory given with the response
			filename = scannerResults.outputDestDirectory.getAbsolutePath() + "/image.jpg";
		}
		else
		{
			filename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmp/image.jpg";
		}
		Log.i(TAG,"WriteScanDocData: saving image to => " + filename);

		int buffersize = 4*1024;
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(filename);
			byte[] buf = new byte[buffersize];
			// Copies in 4 KB chunks until read returns -1, writing only len bytes of each read
			// because a read may fill the buffer only partly. inStream is not closed here, so it
			// stays with the caller.
			while(true) {
				int len = inStream.read(buf);
				if (len == -1) {
					break;
				}
				outStream.write(buf, 0, len);
			}
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
			Log.i(TAG,"WriteScanDocData: FileNotFoundException - cannot open file for writing");
			// On either exception null is returned in place of the path, though a partly written
			// file may remain on disk.
			filename = null;
		} catch (IOException e) {
			Log.i(TAG,"WriteScanDocData: IOException - failed to write to file.");
			filename = null;
		} finally {
			// Closes the stream on the exception paths; on success it was already closed, and
			// closing a closed FileOutputStream has no effect.
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					Log.i(TAG,"WriteScanDocData: IOException - failed to close file.");
				}
			}
		}
		return filename;
	}
}
