/*
 * Delivers MsgPost commands to a caller-supplied callback on the thread of a given Looper.
 * register must run before sendPost, since mHandler starts null. sendPost then puts the command
 * into Message.obj and both arguments into a Bundle under "arg1" and "arg2".
 */
package org.calnolin.scan.library.discovery.wifi.direct;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class MsgPostOffice extends HandlerThread {

    private Handler mHandler = null;

	public MsgPostOffice(final String name) {
		super(name);
	}
	
	interface PostOfficeHandler{
		public void HandleMessage(Message mesg);
	}

	synchronized public void register(final Looper looper,
									  final PostOfficeHandler handlerPO) {

		mHandler = new Handler(looper){
			@Override
			public void handleMessage(Message mesg) {
				handlerPO.HandleMessage(mesg);
			}
		};
	}

	/**
	 * send the message to the looper thread for processing.
	 * @param msgPost the Message to process.
	 */
	public synchronized void sendPost(final MsgPost msgPost) {
		
		Bundle b = new Bundle();
		b.putString("arg1", msgPost.getArg1());
		b.putString("arg2", msgPost.getArg2());
		
		Message m = new Message();
		m.obj = msgPost.getMessage();
		m.setData(b);

		mHandler.sendMessage(m);
	}
}
